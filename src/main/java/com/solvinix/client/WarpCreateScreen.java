/*
 * Builds the client screen for a new warp: two text fields for name and description, an optional
 * photo taken through PhotoCaptureScreen, and a create button. Every render repaints the whole
 * panel and rebuilds the hits list of clickable rectangles, and mouseClicked tests the pointer
 * against the rectangles of the last frame. Field text is copied into nameVal and descVal before
 * leaving for the photo screen, so init can refill the rebuilt boxes on return. On create, one
 * UUID made on the client ties the CreateWarpPacket to an optional photo upload, then the screen
 * returns to WarpsScreen.
 */
package com.solvinix.client;

import com.solvinix.network.CreateWarpPacket;
import com.solvinix.network.UploadWarpPhotoPacket;
import com.solvinix.network.WarpsListResponsePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Écran de création d'un warp : nom + description + photo (optionnelle) +
 * bouton « Créer le warp ici » qui capture la position actuelle du joueur.
 */
public class WarpCreateScreen extends Screen {

    /**
     * Clickable rectangle with inclusive corners and the action keyword that mouseClicked switches
     * on; only "back", "photo" and "create" are produced here.
     */
    private record Hit(int x1, int y1, int x2, int y2, String action) {}

    /**
     * Filled by render and read by mouseClicked, so clicks always match what was last drawn; a
     * button not drawn as clickable in a frame, such as create with a blank name, cannot be
     * clicked.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Panel bounds set in init and reused by render for every horizontal position.
     */
    private int left, right, panelW;

    private EditBox nameBox;
    private EditBox descBox;

    /**
     * Held outside the boxes because init builds new EditBox instances each time the screen is
     * shown again, for example when coming back from the photo screen.
     */
    private String nameVal = "";
    private String descVal = "";
    /**
     * Raw PNG bytes from the capture callback; preview is their texture for display and stays null
     * if decoding failed, in which case the box shows the no-photo text while the bytes are still
     * uploaded.
     */
    private byte[] photo = null;
    private ResourceLocation preview = null;

    public WarpCreateScreen() {
        super(Component.literal("Creer un warp"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty because render paints its own opaque full-screen fill.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) { }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        // The panel is at most 360 wide with at least 20 pixels of margin on each side; a width of
        // 320 gives panelW 280, left 20 and right 300.
        panelW = Math.min(360, this.width - 40);
        left = centerX - panelW / 2;
        right = left + panelW;

        nameBox = new EditBox(this.font, left + 4, 56, panelW - 8, 16, Component.literal("Nom"));
        nameBox.setMaxLength(24);
        nameBox.setValue(nameVal);
        nameBox.setHint(Component.literal("Nom du warp..."));
        this.addRenderableWidget(nameBox);

        descBox = new EditBox(this.font, left + 4, 92, panelW - 8, 16, Component.literal("Description"));
        descBox.setMaxLength(100);
        descBox.setValue(descVal);
        descBox.setHint(Component.literal("Description (optionnel)..."));
        this.addRenderableWidget(descBox);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Cleared first so rectangles from an older layout or state do not stay clickable.
        hits.clear();
        g.fill(0, 0, this.width, this.height, 0xFF17130E);
        Hud.frame(g, 2, 2, this.width - 2, this.height - 2, 0xFF3A352D);

        int centerX = this.width / 2;
        String TITLE = "CREER UN WARP";
        g.drawString(this.font, TITLE, centerX - this.font.width(TITLE) / 2, 16, 0xFFC9A227, true);

        // Bouton retour
        String back = "‹ Retour";
        boolean backHov = mouseX >= left && mouseX <= left + this.font.width(back) + 4 && mouseY >= 28 && mouseY <= 38;
        g.drawString(this.font, back, left, 29, backHov ? 0xFFEDE6D8 : 0xFFB6AC9A, false);
        // The hit box matches the hover test above: from left to the text width plus 4, rows 28 to
        // 38.
        hits.add(new Hit(left, 28, left + this.font.width(back) + 4, 38, "back"));

        g.drawString(this.font, "NOM", left + 4, 46, 0xFFC9A227, false);
        g.drawString(this.font, "DESCRIPTION", left + 4, 82, 0xFFC9A227, false);

        // --- Photo ---
        int y = 116;
        g.drawString(this.font, "PHOTO", left + 4, y, 0xFFC9A227, false);
        y += 12;
        int boxW = 192, boxH = 108; // 16:9
        int boxX = left + 4, boxY = y;
        Hud.bevel(g, boxX, boxY, boxX + boxW, boxY + boxH, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
        if (preview != null) {
            // The whole THUMB_W by THUMB_H texture is scaled into the 190 by 106 area inside the
            // box border.
            g.blit(preview, boxX + 1, boxY + 1, boxW - 2, boxH - 2, 0, 0, WarpPhoto.THUMB_W, WarpPhoto.THUMB_H,
                    WarpPhoto.THUMB_W, WarpPhoto.THUMB_H);
        } else {
            String none = "Aucune photo";
            g.drawString(this.font, none, boxX + boxW / 2 - this.font.width(none) / 2, boxY + boxH / 2 - 8, 0xFF766B5B, false);
            String hint2 = "(l'item en main servira d'icone)";
            g.drawString(this.font, hint2, boxX + boxW / 2 - this.font.width(hint2) / 2, boxY + boxH / 2 + 2, 0xFF766B5B, false);
        }
        // bouton prendre photo à droite de l'encadré
        int pbX = boxX + boxW + 10, pbW = right - pbX, pbY = boxY;
        // The button runs from 10 pixels right of the photo box to the panel edge; with panelW 360
        // that is 360 - 206 = 154 pixels wide.
        boolean pHov = mouseX >= pbX && mouseX <= pbX + pbW && mouseY >= pbY && mouseY <= pbY + 16;
        Hud.bevel(g, pbX, pbY, pbX + pbW, pbY + 16, pHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        if (pHov) Hud.frame(g, pbX, pbY, pbX + pbW, pbY + 16, 0xFFB87333);
        String pl = "📷 Prendre une photo";
        g.drawString(this.font, pl, pbX + pbW / 2 - this.font.width(pl) / 2, pbY + 4, pHov ? 0xFFEDE6D8 : 0xFFB6AC9A, false);
        hits.add(new Hit(pbX, pbY, pbX + pbW, pbY + 16, "photo"));
        // A second button with the same "photo" action appears only once a preview exists, 4
        // pixels below the first.
        if (preview != null) {
            String retake = "Reprendre";
            int rbY = pbY + 16 + 4;
            boolean rHov = mouseX >= pbX && mouseX <= pbX + pbW && mouseY >= rbY && mouseY <= rbY + 16;
            Hud.bevel(g, pbX, rbY, pbX + pbW, rbY + 16, rHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
            g.drawString(this.font, retake, pbX + pbW / 2 - this.font.width(retake) / 2, rbY + 4, rHov ? 0xFFEDE6D8 : 0xFFB6AC9A, false);
            hits.add(new Hit(pbX, rbY, pbX + pbW, rbY + 16, "photo"));
        }

        // --- Position info + Create ---
        y = boxY + boxH + 10;
        // Slot counts come from the warp list held by ClientRankData; the line is skipped while
        // none is known, but y still advances so the create button keeps its place.
        WarpsListResponsePacket info = ClientRankData.getWarps();
        if (info != null) {
            String slots = "Emplacements : " + info.ownWarpCount() + "/" + info.warpSlots()
                    + "   •   Position actuelle capturee a la creation.";
            g.drawString(this.font, slots, left + 4, y, 0xFF766B5B, false);
        }
        y += 16;

        int cw = 160, cx = centerX - cw / 2;
        // A name counts only if it has non-space text; doCreate repeats the same trim check.
        boolean nameOk = nameBox != null && !nameBox.getValue().trim().isEmpty();
        boolean cHov = nameOk && mouseX >= cx && mouseX <= cx + cw && mouseY >= y && mouseY <= y + 16;
        int cfill = nameOk ? 0xFF2E6E2E : 0xFF1E1813;
        Hud.bevel(g, cx, y, cx + cw, y + 16, cHov ? Hud.lighten(cfill, 0.15f) : cfill, Hud.lighten(cfill, 0.25f), 0xFF0E0A06);
        String cl = "✔ Creer le warp ici";
        g.drawString(this.font, cl, cx + cw / 2 - this.font.width(cl) / 2, y + 4, nameOk ? 0xFFEFFFE0 : 0xFF766B5B, false);
        if (nameOk) hits.add(new Hit(cx, y, cx + cw, y + 16, "create"));

        Hud.renderHint(this, g, this.font);
        // Called last so the EditBox widgets are drawn over the custom panel.
        super.render(g, mouseX, mouseY, pt);
    }

    private void saveFields() {
        if (nameBox != null) nameVal = nameBox.getValue();
        if (descBox != null) descVal = descBox.getValue();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // The first rectangle holding the point handles the click and consumes it; outside all of
        // them the click goes to super so the text boxes can take focus.
        for (Hit h : hits) {
            if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()) {
                switch (h.action()) {
                    case "back" -> { if (minecraft != null) minecraft.setScreen(new WarpsScreen()); }
                    case "photo" -> {
                        saveFields();
                        // The callback stores the PNG bytes and their decoded preview on this same
                        // screen instance.
                        if (minecraft != null) minecraft.setScreen(new PhotoCaptureScreen(this, png -> {
                            photo = png;
                            preview = WarpImages.registerPreview(png);
                        }));
                    }
                    case "create" -> doCreate();
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    private void doCreate() {
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) return;
        String desc = descBox.getValue().trim();
        // Made on the client so the create packet and the photo upload name the same new warp.
        UUID id = UUID.randomUUID();
        // 1) créer le warp (position actuelle capturée côté serveur)
        PacketDistributor.sendToServer(new CreateWarpPacket(id, name, desc));
        // 2) envoyer la photo si prise
        if (photo != null && photo.length > 0) {
            // Sent after the create packet, under the same id; an empty array is treated as no
            // photo.
            PacketDistributor.sendToServer(new UploadWarpPhotoPacket(id, photo));
            WarpImages.receive(id, photo); // mise en cache locale immédiate
        }
        // Returns to WarpsScreen whether or not a photo was sent.
        if (minecraft != null) minecraft.setScreen(new WarpsScreen());
    }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // 256 is the GLFW code for Escape; it leads back to WarpsScreen and consumes the key.
        if (k == 256) {
            if (minecraft != null) minecraft.setScreen(new WarpsScreen());
            return true;
        }
        return super.keyPressed(k, sc, mod);
    }
}
