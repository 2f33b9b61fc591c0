// Stand-in for net.minecraft.world.inventory.tooltip.TooltipComponent, the part the mod calls (see README: stubs/).
package net.minecraft.world.inventory.tooltip;

/** Extra content of an item tooltip. */
public interface TooltipComponent {
}
