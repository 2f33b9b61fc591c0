// Stand-in for net.minecraft.nbt.Tag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

public interface Tag {
}
