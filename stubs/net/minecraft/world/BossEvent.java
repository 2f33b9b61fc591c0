// Stand-in for net.minecraft.world.BossEvent, the part the mod calls (see README: stubs/).
package net.minecraft.world;

public class BossEvent {
}
