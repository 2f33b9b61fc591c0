// Stand-in for net.minecraft.world.item.component.Fireworks, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.component;

public class Fireworks {
}
