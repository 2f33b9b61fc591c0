// Stand-in for net.minecraft.nbt.ListTag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

public class ListTag {
}
