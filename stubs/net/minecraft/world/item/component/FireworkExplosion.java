// Stand-in for net.minecraft.world.item.component.FireworkExplosion, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.component;

public class FireworkExplosion {
}
