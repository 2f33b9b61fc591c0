// Stand-in for net.minecraft.nbt.NbtIo, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

public class NbtIo {
}
