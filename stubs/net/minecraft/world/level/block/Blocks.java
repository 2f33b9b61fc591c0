// Stand-in for net.minecraft.world.level.block.Blocks, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * The vanilla blocks the mod names, each registered in BuiltInRegistries.BLOCK under its id, with
 * a block item of the same id in BuiltInRegistries.ITEM (air keeps Items.AIR).
 */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register(new Block(ResourceLocation.withDefaultNamespace("air"), false, false));
    public static final Block STONE = register(new Block(ResourceLocation.withDefaultNamespace("stone"), true, false));

    private static Block register(Block block) {
        if (BuiltInRegistries.ITEM.get(block.id()) == null) BuiltInRegistries.ITEM.register(block.id(), new Item(block.id()));
        return BuiltInRegistries.BLOCK.register(block.id(), block);
    }
}
