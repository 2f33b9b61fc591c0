package com.solvinix.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Cadrage de la photo de warp, style "appareil photo" : un capteur 16/9 centré, marqué par ses
 * coins, avec quelques instructions hors cadre. Le joueur se met en scène et cadre à sa guise :
 *  - clic gauche : prendre la photo (capture au rendu suivant, puis retour à l'écran précédent),
 *    miniature transmise à l'appelant ;
 *  - clic droit maintenu : faire tourner la caméra pour viser où l'on veut ;
 *  - Échap : annuler.
 */
public class PhotoCaptureScreen extends Screen {

    private final Screen returnTo;
    /** Reçoit la miniature PNG une fois la photo prise (ou rien si annulé / échec). */
    private final Consumer<byte[]> onCapture;
    private boolean capturePending = false;

    public PhotoCaptureScreen(Screen returnTo, Consumer<byte[]> onCapture) {
        super(Component.literal("Prendre une photo"));
        this.returnTo = returnTo;
        this.onCapture = onCapture;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // On the capture frame, nothing is drawn, so the corner marks and text stay out of the
        // thumbnail. returnTo is shown before the callback runs. A null result means the callback
        // is never called.
        if (capturePending) {
            // Frame de capture : miniature prise sans dessiner le cadre, puis retour à l'écran précédent.
            capturePending = false;
            byte[] png = WarpPhoto.captureThumbnail();
            Minecraft.getInstance().setScreen(returnTo);
            if (png != null) onCapture.accept(png);
            return;
        }
        // Capteur 16/9 ajusté à l'écran, grand quand même.
        int boxW = Math.min(width - 40, (height * 16 / 9) - 40);
        int boxH = boxW * 9 / 16;
        int x1 = width / 2 - boxW / 2, y1 = height / 2 - boxH / 2;
        int x2 = x1 + boxW, y2 = y1 + boxH;
        // Seuls les coins : le cadrage compte, le reste de la scène doit rester lisible.
        int c = 0xFFFFFFFF, len = 16, t = 2;
        g.fill(x1, y1, x1 + len, y1 + t, c); g.fill(x1, y1, x1 + t, y1 + len, c);
        g.fill(x2 - len, y1, x2, y1 + t, c); g.fill(x2 - t, y1, x2, y1 + len, c);
        g.fill(x1, y2 - t, x1 + len, y2, c); g.fill(x1, y2 - len, x1 + t, y2, c);
        g.fill(x2 - len, y2 - t, x2, y2, c); g.fill(x2 - t, y2 - len, x2, y2, c);
        // Instructions discrètes hors cadre.
        String title = "📷 Cadre ta photo de warp";
        g.drawCenteredString(font, title, width / 2, y1 - 16, 0xFFFFE08A);
        String hint = "Clic gauche : photo    Clic droit maintenu : tourner la vue    Echap : annuler";
        g.drawCenteredString(font, hint, width / 2, y2 + 8, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            // Only flags here. The actual capture happens in the next render.
            capturePending = true; // capture au prochain rendu
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY) {
        // Clic droit maintenu : rotation de la vue (facteur échelle GUI pour matcher la souris).
        if (button == 1) {
            LocalPlayer p = Minecraft.getInstance().player;
            if (p != null) {
                double scale = Minecraft.getInstance().getWindow().getGuiScale();
                // The drag deltas are in GUI units. Multiplying by the GUI scale turns them into
                // the raw pixel deltas turn expects: at scale 2, 5 units become 10.
                p.turn(dragX * scale, dragY * scale);
            }
            return true;
        }
        return super.mouseDragged(mx, my, button, dragX, dragY);
    }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // Returns without calling onCapture.
        if (k == 256) { Minecraft.getInstance().setScreen(returnTo); return true; } // Échap : annuler
        return super.keyPressed(k, sc, mod);
    }
}
