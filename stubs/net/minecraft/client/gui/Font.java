// Stand-in for net.minecraft.client.gui.Font, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui;

public class Font {
}
