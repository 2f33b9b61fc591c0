// Stand-in for net.minecraft.client.gui.components.Renderable, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something a screen draws each frame. */
public interface Renderable {
    void render(GuiGraphics g, int mouseX, int mouseY, float partialTick);
}
