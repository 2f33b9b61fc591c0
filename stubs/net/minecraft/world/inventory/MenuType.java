// Stand-in for net.minecraft.world.inventory.MenuType, the part the mod calls (see README: stubs/).
package net.minecraft.world.inventory;

/** A kind of menu, by name. */
public final class MenuType<T extends AbstractContainerMenu> {
    /**
     * Only two kinds here.
     */
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("generic_9x3");
    public static final MenuType<ChestMenu> GENERIC_9x5 = new MenuType<>("generic_9x5");

    private final String name;

    private MenuType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
