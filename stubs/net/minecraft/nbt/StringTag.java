// Stand-in for net.minecraft.nbt.StringTag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

public class StringTag {
}
