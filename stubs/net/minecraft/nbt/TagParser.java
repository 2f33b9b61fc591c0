// Stand-in for net.minecraft.nbt.TagParser, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

public class TagParser {
}
