// Stand-in for net.minecraft.util.Mth, the part the mod calls (see README: stubs/).
package net.minecraft.util;

public class Mth {
}
