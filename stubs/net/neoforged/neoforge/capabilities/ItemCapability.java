// Stand-in for net.neoforged.neoforge.capabilities.ItemCapability, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.capabilities;

/** A kind of capability an ItemStack may offer (ItemStack.getCapability). */
public final class ItemCapability<T, C> {
    private final String name;

    ItemCapability(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
