// Stand-in for com.mojang.blaze3d.platform.Window, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.platform;

/** The game window: its size in pixels and its GUI scale. */
public class Window {
    private final int width;
    private final int height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
