// Stand-in for com.mojang.math.Axis, the part the mod calls (see README: stubs/).
package com.mojang.math;

public interface Axis {
}
