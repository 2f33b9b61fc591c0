// Stand-in for net.minecraft.tags.BlockTags, the part the mod calls (see README: stubs/).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    /**
     * These tags start empty here until the host adds blocks; in the game, data packs fill them.
     */
    public static final TagKey<Block> LOGS = new TagKey<>(ResourceLocation.withDefaultNamespace("logs"));
    public static final TagKey<Block> CLIMBABLE = new TagKey<>(ResourceLocation.withDefaultNamespace("climbable"));
    public static final TagKey<Block> LEAVES = new TagKey<>(ResourceLocation.withDefaultNamespace("leaves"));
}
