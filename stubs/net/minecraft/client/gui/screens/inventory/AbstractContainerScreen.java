// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * A screen showing a container menu (here the server's menu itself, client and server being one
 * process). It draws its title, then one line {@code slot N: count item} per filled slot; closing
 * it closes the menu on the server.
 */
public class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;

    public AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() { return menu; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, 8, 6, 0x404040, false);
        for (Slot slot : menu.slots) {
            // Minecraft draws slot backgrounds and item icons, not a text line per slot.
            if (!slot.getItem().isEmpty()) g.drawString(font, "slot " + slot.index + ": " + slot.getItem(), 8, 18 + 9 * slot.index, 0x404040, false);
        }
    }

    @Override
    public void onClose() {
        ServerPlayer sp = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        if (sp != null) sp.closeContainer();
        super.onClose();
    }
}
