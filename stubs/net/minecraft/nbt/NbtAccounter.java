// Stand-in for net.minecraft.nbt.NbtAccounter, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

public class NbtAccounter {
}
