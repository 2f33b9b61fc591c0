// Stand-in for net.minecraft.tags.BlockTags, the part the mod calls (see README: stubs/).
package net.minecraft.tags;

public class BlockTags {
}
