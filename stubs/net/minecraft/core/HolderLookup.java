// Stand-in for net.minecraft.core.HolderLookup, the part the mod calls (see README: stubs/).
package net.minecraft.core;

public interface HolderLookup {
}
