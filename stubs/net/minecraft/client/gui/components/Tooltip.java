// Stand-in for net.minecraft.client.gui.components.Tooltip, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.components;

public class Tooltip {
}
