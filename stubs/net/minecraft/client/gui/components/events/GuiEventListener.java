// Stand-in for net.minecraft.client.gui.components.events.GuiEventListener, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse and key input. Defaults take nothing. */
public interface GuiEventListener {

    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    default void setFocused(boolean focused) {}

    default boolean isFocused() { return false; }
}
