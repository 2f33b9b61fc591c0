// Stand-in for net.minecraft.world.item.Items, the part the mod calls (see README: stubs/).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla items the mod names as constants, each the one BuiltInRegistries.ITEM holds under its id. */
public final class Items {
    private Items() {}

    public static final Item AIR = register("air");
    public static final Item BARRIER = register("barrier");
    public static final Item COMPASS = register("compass");
    public static final Item FIREWORK_ROCKET = register("firework_rocket");

    private static Item register(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(path));
    }
}
