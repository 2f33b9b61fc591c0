// Stand-in for net.minecraft.util.RandomSource, the part the mod calls (see README: stubs/).
package net.minecraft.util;

public interface RandomSource {
}
