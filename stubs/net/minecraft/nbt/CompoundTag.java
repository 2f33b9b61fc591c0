// Stand-in for net.minecraft.nbt.CompoundTag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

public class CompoundTag {
}
