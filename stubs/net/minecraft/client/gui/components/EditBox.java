// Stand-in for net.minecraft.client.gui.components.EditBox, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text box. It holds its value (at most maxLength characters, 32 until set), tells the
 * responder each time the value changes, and draws its value, or its hint while empty.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (v.equals(value)) return;
        value = v;
        if (responder != null) responder.accept(value);
    }

    /** Adds text at the end, as typing does; what does not fit in maxLength is cut. */
    public void insertText(String text) {
        // Always appends in this stub; Minecraft's EditBox inserts at the cursor, replacing any
        // selection.
        setValue(value + text);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setHint(Component hint) { this.hint = hint; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return active && isMouseOver(mouseX, mouseY);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!value.isEmpty()) g.drawString(font, value, getX() + 4, getY() + 4, 0xFFE0E0E0);
        else if (hint != null && !isFocused()) g.drawString(font, hint, getX() + 4, getY() + 4, 0xFF707070);
    }
}
