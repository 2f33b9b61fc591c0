// Stand-in for net.minecraft.client.gui.screens.Screen, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.screens;

public class Screen {
}
