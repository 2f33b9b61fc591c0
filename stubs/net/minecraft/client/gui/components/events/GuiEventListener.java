// Stand-in for net.minecraft.client.gui.components.events.GuiEventListener, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
