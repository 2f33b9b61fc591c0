// Stand-in for net.minecraft.nbt.NbtUtils, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

public class NbtUtils {
}
