// Stand-in for net.minecraft.nbt.IntArrayTag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

public class IntArrayTag {
}
