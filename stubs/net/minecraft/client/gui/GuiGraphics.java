// Stand-in for net.minecraft.client.gui.GuiGraphics, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * The GUI drawing surface. It records the text drawn on it, in order; shapes, textures and items
 * are accepted and dropped.
 */
public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final List<String> text = new ArrayList<>();
    private final List<int[]> at = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** host: the text drawn so far, one entry per draw call. */
    public List<String> drawnText() {
        return Collections.unmodifiableList(text);
    }

    /** host: where the i-th text was drawn: x, y and its width. */
    public int[] drawnAt(int i) {
        return at.get(i);
    }

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public PoseStack pose() { return pose; }

    private int record(Font font, String s, int x, int y) {
        text.add(s);
        at.add(new int[]{x, y, font.width(s)});
        return x + font.width(s);
    }

    public int drawString(Font font, String s, int x, int y, int color) {
        return record(font, s, x, y);
    }

    public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
        return record(font, s, x, y);
    }

    public int drawString(Font font, Component s, int x, int y, int color) {
        return record(font, s.getString(), x, y);
    }

    public int drawString(Font font, Component s, int x, int y, int color, boolean shadow) {
        return record(font, s.getString(), x, y);
    }

    public int drawString(Font font, FormattedCharSequence s, int x, int y, int color) {
        return record(font, s.getString(), x, y);
    }

    public int drawString(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) {
        return record(font, s.getString(), x, y);
    }

    public void drawCenteredString(Font font, String s, int centerX, int y, int color) {
        record(font, s, centerX - font.width(s) / 2, y);
    }

    public void renderTooltip(Font font, Component line, int mouseX, int mouseY) {
        record(font, line.getString(), mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        for (Component line : lines) record(font, line.getString(), mouseX, mouseY);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}

    public void renderItem(ItemStack stack, int x, int y) {}

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}
}
