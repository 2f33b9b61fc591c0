/*
 * Builds the client screen that edits an existing warp, keyed by the id of the WarpView it was
 * opened with. The constructor copies the current name and description into nameVal and descVal,
 * which init puts into freshly built text boxes, and asks WarpImages for the current photo. Render
 * repaints the panel and rebuilds the clickable hits list that mouseClicked reads. Saving sends an
 * EditWarpPacket under the same id and, when a new photo was taken, an upload packet plus a local
 * cache refresh; no position is sent.
 */
package com.solvinix.client;

import com.solvinix.network.EditWarpPacket;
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
 * Écran de modification d'un warp :
 * nom + description + changer la photo. Préremplit sans recapturer la position.
 */
public class WarpEditScreen extends Screen {

    /**
     * Clickable rectangle with inclusive edges; the actions produced here are "back", "photo" and
     * "save".
     */
    private record Hit(int x1, int y1, int x2, int y2, String action) {}

    private final List<Hit> hits = new ArrayList<>();
    /**
     * Id of the edited warp, used for the edit packet, the photo upload and every cache lookup.
     */
    private final UUID warpId;

    private int left, right, panelW;

    private EditBox nameBox;
    private EditBox descBox;

    private String nameVal;
    private String descVal;
    private byte[] photo = null;          // nouvelle photo (optionnelle)
    private ResourceLocation preview;     // aperçu (nouvelle OU existante)

    public WarpEditScreen(WarpsListResponsePacket.WarpView w) {
        super(Component.literal("Modifier le warp"));
        this.warpId = w.id();
        this.nameVal = w.name();
        this.descVal = w.description();
        // WarpImages.get returns the cached texture or null, and on a first miss sends one request
        // to the server.
        this.preview = w.hasPhoto() ? WarpImages.get(w.id()) : null; // demande la photo existante
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) { }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        panelW = Math.min(360, this.width - 40);
        left = centerX - panelW / 2;
        right = left + panelW;

        nameBox = new EditBox(this.font, left + 4, 56, panelW - 8, 16, Component.literal("Nom"));
        nameBox.setMaxLength(24);
        // No hint on this box, since it starts filled with the current name.
        nameBox.setValue(nameVal);
        this.addRenderableWidget(nameBox);

        descBox = new EditBox(this.font, left + 4, 92, panelW - 8, 16, Component.literal("Description"));
        descBox.setMaxLength(100);
        descBox.setValue(descVal);
        descBox.setHint(Component.literal("Description (optionnel)..."));
        this.addRenderableWidget(descBox);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Cleared each frame so only what this frame draws is clickable.
        hits.clear();
        g.fill(0, 0, this.width, this.height, 0xFF17130E);
        Hud.frame(g, 2, 2, this.width - 2, this.height - 2, 0xFF3A352D);

        int centerX = this.width / 2;
        String TITLE = "MODIFIER LE WARP";
        g.drawString(this.font, TITLE, centerX - this.font.width(TITLE) / 2, 16, 0xFFC9A227, true);

        String back = "‹ Retour";
        boolean backHov = mouseX >= left && mouseX <= left + this.font.width(back) + 4 && mouseY >= 28 && mouseY <= 38;
        g.drawString(this.font, back, left, 29, backHov ? 0xFFEDE6D8 : 0xFFB6AC9A, false);
        hits.add(new Hit(left, 28, left + this.font.width(back) + 4, 38, "back"));

        g.drawString(this.font, "NOM", left + 4, 46, 0xFFC9A227, false);
        g.drawString(this.font, "DESCRIPTION", left + 4, 82, 0xFFC9A227, false);

        int y = 116;
        g.drawString(this.font, "PHOTO", left + 4, y, 0xFFC9A227, false);
        y += 12;
        int boxW = 192, boxH = 108; // 16:9
        int boxX = left + 4, boxY = y;
        Hud.bevel(g, boxX, boxY, boxX + boxW, boxY + boxH, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
        // A preview is used first; with no new photo, WarpImages.get is asked every frame so an
        // existing photo arriving after the constructor still appears, and its requested set stops
        // repeat requests; a new photo that could not be decoded shows the no-photo text.
        ResourceLocation tex = preview != null ? preview : (photo == null ? WarpImages.get(warpId) : null);
        if (tex != null) {
            g.blit(tex, boxX + 1, boxY + 1, boxW - 2, boxH - 2, 0, 0, WarpPhoto.THUMB_W, WarpPhoto.THUMB_H,
                    WarpPhoto.THUMB_W, WarpPhoto.THUMB_H);
        } else {
            String none = "Aucune photo";
            g.drawString(this.font, none, boxX + boxW / 2 - this.font.width(none) / 2, boxY + boxH / 2 - 4, 0xFF766B5B, false);
        }
        int pbX = boxX + boxW + 10, pbW = right - pbX, pbY = boxY;
        boolean pHov = mouseX >= pbX && mouseX <= pbX + pbW && mouseY >= pbY && mouseY <= pbY + 16;
        Hud.bevel(g, pbX, pbY, pbX + pbW, pbY + 16, pHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        if (pHov) Hud.frame(g, pbX, pbY, pbX + pbW, pbY + 16, 0xFFB87333);
        // The label shows whether a new photo is already waiting to be saved.
        String pl = photo != null ? "📷 Reprendre" : "📷 Changer la photo";
        g.drawString(this.font, pl, pbX + pbW / 2 - this.font.width(pl) / 2, pbY + 4, pHov ? 0xFFEDE6D8 : 0xFFB6AC9A, false);
        hits.add(new Hit(pbX, pbY, pbX + pbW, pbY + 16, "photo"));

        // The save button sits 12 pixels below the photo box, with no slot line in between.
        y = boxY + boxH + 12;

        int cw = 160, cx = centerX - cw / 2;
        // A blank name disables the save button and its hit box; doSave checks again.
        boolean nameOk = nameBox != null && !nameBox.getValue().trim().isEmpty();
        boolean cHov = nameOk && mouseX >= cx && mouseX <= cx + cw && mouseY >= y && mouseY <= y + 16;
        int cfill = nameOk ? 0xFF2E6E2E : 0xFF1E1813;
        Hud.bevel(g, cx, y, cx + cw, y + 16, cHov ? Hud.lighten(cfill, 0.15f) : cfill, Hud.lighten(cfill, 0.25f), 0xFF0E0A06);
        String cl = "✔ Enregistrer";
        g.drawString(this.font, cl, cx + cw / 2 - this.font.width(cl) / 2, y + 4, nameOk ? 0xFFEFFFE0 : 0xFF766B5B, false);
        if (nameOk) hits.add(new Hit(cx, y, cx + cw, y + 16, "save"));

        Hud.renderHint(this, g, this.font);
        super.render(g, mouseX, mouseY, pt);
    }

    private void saveFields() {
        if (nameBox != null) nameVal = nameBox.getValue();
        if (descBox != null) descVal = descBox.getValue();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        for (Hit h : hits) {
            if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()) {
                switch (h.action()) {
                    case "back" -> { if (minecraft != null) minecraft.setScreen(new WarpsScreen()); }
                    case "photo" -> {
                        // Field text is kept because init rebuilds both boxes when this screen is
                        // shown again.
                        saveFields();
                        // The callback replaces photo and preview; previews all share the
                        // warp_preview location in WarpImages, so a new capture registers over the
                        // last one.
                        if (minecraft != null) minecraft.setScreen(new PhotoCaptureScreen(this, png -> {
                            photo = png;
                            preview = WarpImages.registerPreview(png);
                        }));
                    }
                    case "save" -> doSave();
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    private void doSave() {
        String name = nameBox.getValue().trim();
        if (name.isEmpty()) return;
        // The description is trimmed and may be empty; this packet carries no position.
        PacketDistributor.sendToServer(new EditWarpPacket(warpId, name, descBox.getValue().trim()));
        if (photo != null && photo.length > 0) {
            PacketDistributor.sendToServer(new UploadWarpPhotoPacket(warpId, photo));
            // Invalidating first means that if the new bytes fail to decode in receive, the old
            // texture entry is already gone instead of still being shown.
            WarpImages.invalidate(warpId);
            WarpImages.receive(warpId, photo);
        }
        if (minecraft != null) minecraft.setScreen(new WarpsScreen());
    }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // 256 is the GLFW code for Escape; it returns to WarpsScreen without saving.
        if (k == 256) {
            if (minecraft != null) minecraft.setScreen(new WarpsScreen());
            return true;
        }
        return super.keyPressed(k, sc, mod);
    }
}
