/*
 * Lets a player fill in a new event (title, description, type, start time, duration, two reward
 * amounts, an optional exclusive cosmetic and an optional photo) and sends it to the server. Each
 * render draws the panel and rebuilds the hits list of clickable rectangles, which mouseClicked
 * then matches to change the screen's fields or to open the schedule or photo child screens.
 * Before a child screen opens, saveFields copies the edit box text into titleVal and descVal so
 * that init can restore it when this screen is shown again. doCreate sends one CreateEventPacket
 * and, if a photo exists, an UploadEventPhotoPacket under the same random id.
 */
package com.solvinix.client;

import com.solvinix.data.Cosmetics;
import com.solvinix.network.CreateEventPacket;
import com.solvinix.network.UploadEventPhotoPacket;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** Création d'un événement : type, date/heure, durée, récompenses, cosmétique exclusif optionnel, photo. */
public class EventCreateScreen extends Screen {

    // [nom, item en main] — chaque type choisit SON symbole
    private static final String[][] TYPES = {
            {"Tournoi", "minecraft:diamond_sword"}, {"Festival", "minecraft:firework_rocket"},
            {"Concours de build", "minecraft:bricks"}, {"Rassemblement", "minecraft:beacon"},
            {"PvP", "minecraft:netherite_sword"}, {"Marche", "minecraft:emerald"}, {"Autre", ""}};
    /**
     * Horizontal bounds of the centred panel, recomputed in init from the screen width; render,
     * stepper and drawStep lay out every row against left and right.
     */
    private int left, right, panelW;
    private EditBox titleBox;
    private EditBox descBox;
    /**
     * Copies of the edit box text that outlive the widgets, which init rebuilds each time the
     * screen is shown again.
     */
    private String titleVal = "";
    private String descVal = "";
    /**
     * Index into TYPES, advanced by one per click and wrapped to zero after the last row.
     */
    private int typeIndex = 0;
    /**
     * Kept between 1 and 720 by the dur+ and dur- steps.
     */
    private int durationHours = 24;
    /**
     * Kept between 0 and 500 in steps of 5; civReward below follows the same rule with a ceiling
     * of 100.
     */
    private int repReward = 15;
    private int civReward = 0;
    private int cosmeticIndex = 0; // 0 = aucun, puis parcourt Cosmetics.exclusives()
    private Long scheduledStart = null;   // null = lancer immédiatement
    /**
     * PNG bytes from the PhotoCaptureScreen callback; uploaded only when non-null and non-empty.
     */
    private byte[] photo = null;
    /**
     * Texture registered from the same bytes for the thumbnail; its presence also switches the
     * photo button label to retake.
     */
    private ResourceLocation preview = null;

    /**
     * Clickable rectangle in screen pixels with inclusive edges, tagged with the action string
     * that mouseClicked switches on.
     */
    private record Hit(int x1, int y1, int x2, int y2, String action) {}
    /**
     * Rebuilt on each render, so clicks always match the layout of the last drawn frame; the first
     * rectangle added that contains the point wins.
     */
    private final List<Hit> hits = new ArrayList<>();

    public EventCreateScreen() { super(Component.literal("Creer un evenement")); }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty so the default background is not drawn; render paints its own full-screen fill
     * instead.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { /* le fond du jeu reste visible */ }

    @Override
    protected void init() {
        super.init();
        int cx = width / 2;
        // The panel is at most 360 wide and keeps 20 pixels of margin per side on narrow screens;
        // for a width of 300, panelW is 260, left 20 and right 280.
        panelW = Math.min(360, width - 40);
        left = cx - panelW / 2;
        right = left + panelW;

        titleBox = new EditBox(font, left + 4, 56, panelW - 8, 16, Component.literal("Titre"));
        titleBox.setMaxLength(48);
        // Restoring the saved text here keeps what the player typed when init runs again after a
        // child screen closes.
        titleBox.setValue(titleVal);
        titleBox.setHint(Component.literal("Titre de l'evenement..."));
        addRenderableWidget(titleBox);

        descBox = new EditBox(font, left + 4, 92, panelW - 8, 16, Component.literal("Description"));
        descBox.setMaxLength(200);
        descBox.setValue(descVal);
        descBox.setHint(Component.literal("Description (optionnel)..."));
        addRenderableWidget(descBox);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Cleared first so rectangles from an earlier frame or an old layout never receive clicks.
        hits.clear();
        g.fill(0, 0, width, height, 0xFF17130E);
        Hud.frame(g, 2, 2, width - 2, height - 2, 0xFF3A352D);

        int cx = width / 2;
        String title = "CREER UN EVENEMENT";
        g.drawString(font, title, cx - font.width(title) / 2, 16, 0xFFC9A227, true);

        String back = "\u2039 Retour";
        boolean backHov = mouseX >= left && mouseX <= left + font.width(back) + 4 && mouseY >= 28 && mouseY <= 38;
        g.drawString(font, back, left, 29, backHov ? 0xFFEDE6D8 : 0xFFB6AC9A, false);
        // The back rectangle matches the hover test above: the text width plus 4 pixels, rows 28
        // to 38.
        hits.add(new Hit(left, 28, left + font.width(back) + 4, 38, "back"));

        // libellés des champs (au-dessus des EditBox)
        g.drawString(font, "TITRE", left + 4, 46, 0xFFC9A227, false);
        g.drawString(font, "DESCRIPTION", left + 4, 82, 0xFFC9A227, false);

        int y = 116;
        // Type (cycle à chaque clic)
        g.drawString(font, "Type", left + 4, y + 4, 0xFFB6AC9A, false);
        // The type button starts 70 pixels into the panel, past the row label, and stretches to
        // the right edge.
        int tbX = left + 70, tbW = right - tbX;
        boolean tHov = mouseX >= tbX && mouseX <= tbX + tbW && mouseY >= y && mouseY <= y + 16;
        Hud.bevel(g, tbX, y, tbX + tbW, y + 16, tHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.20f), 0xFF0E0A06);
        if (tHov) Hud.frame(g, tbX, y, tbX + tbW, y + 16, 0xFFB87333);
        String tl = "\u2039 " + TYPES[typeIndex][0] + " \u203A";
        g.drawString(font, tl, tbX + tbW / 2 - font.width(tl) / 2, y + 4, 0xFFC9A227, false);
        hits.add(new Hit(tbX, y, tbX + tbW, y + 16, "type"));
        y += 20;

        // Date/heure : champ date + « Maintenant » à côté
        g.drawString(font, "Debut", left + 4, y + 4, 0xFFB6AC9A, false);
        final int nowW = 76;
        // The schedule button fills the space between the label column and the Maintenant button,
        // leaving a 4 pixel gap before it.
        int schX = left + 70, schW = right - nowW - 4 - schX;
        String when = scheduledStart == null ? "Maintenant" : fmt(scheduledStart);
        boolean schHov = mouseX >= schX && mouseX <= schX + schW && mouseY >= y && mouseY <= y + 16;
        Hud.bevel(g, schX, y, schX + schW, y + 16, schHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.20f), 0xFF0E0A06);
        if (schHov) Hud.frame(g, schX, y, schX + schW, y + 16, 0xFFB87333);
        String schl = "\ud83d\udcc5 " + when;
        g.drawString(font, schl, schX + schW / 2 - font.width(schl) / 2, y + 4, 0xFFC9A227, false);
        hits.add(new Hit(schX, y, schX + schW, y + 16, "schedule"));
        int nowX = right - nowW;
        boolean nowHov = mouseX >= nowX && mouseX <= nowX + nowW && mouseY >= y && mouseY <= y + 16;
        Hud.bevel(g, nowX, y, nowX + nowW, y + 16, nowHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.20f), 0xFF0E0A06);
        // The Maintenant label turns green while scheduledStart is null, showing that an immediate
        // start is the current choice.
        g.drawString(font, "Maintenant", nowX + nowW / 2 - font.width("Maintenant") / 2, y + 4,
                scheduledStart == null ? 0xFF6FE36F : 0xFFB6AC9A, false);
        hits.add(new Hit(nowX, y, nowX + nowW, y + 16, "now"));
        y += 20;

        // Paramètres (− valeur +)
        y = stepper(g, mouseX, mouseY, y, "Duree", durationHours + " h", "dur-", "dur+");
        y = stepper(g, mouseX, mouseY, y, "Recompense reputation", "+" + repReward, "rep-", "rep+");
        y = stepper(g, mouseX, mouseY, y, "Recompense civisme", "+" + civReward, "civ-", "civ+");
        // The cosmetic row shows "Aucun" for index 0, otherwise the short label of the chosen
        // exclusive.
        y = stepper(g, mouseX, mouseY, y, "Cosmetique exclusif", cosmeticLabel(), "cos-", "cos+");

        // Photo : vignette + prise de vue
        y += 4;
        // The thumbnail box is 96 by 54 on the panel's left; the photo button and the hint line
        // use the space to its right.
        int boxW = 96, boxH = 54, boxX = left + 4, boxY = y;
        Hud.bevel(g, boxX, boxY, boxX + boxW, boxY + boxH, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
        if (preview != null) {
            // Draws the whole texture region of the stated size, scaled into the box inside its
            // one pixel border.
            g.blit(preview, boxX + 1, boxY + 1, boxW - 2, boxH - 2, 0, 0, 768, 432, 768, 432);
        } else {
            String none = "Aucune photo";
            g.drawString(font, none, boxX + boxW / 2 - font.width(none) / 2, boxY + boxH / 2 - 4, 0xFF766B5B, false);
        }
        int pbX = boxX + boxW + 10, pbW = right - pbX;
        boolean pHov = mouseX >= pbX && mouseX <= pbX + pbW && mouseY >= boxY && mouseY <= boxY + 16;
        Hud.bevel(g, pbX, boxY, pbX + pbW, boxY + 16, pHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.20f), 0xFF0E0A06);
        if (pHov) Hud.frame(g, pbX, boxY, pbX + pbW, boxY + 16, 0xFFB87333);
        String pl = preview != null ? "\ud83d\udcf7 Reprendre" : "\ud83d\udcf7 Prendre une photo";
        g.drawString(font, pl, pbX + pbW / 2 - font.width(pl) / 2, boxY + 4, pHov ? 0xFFEDE6D8 : 0xFFB6AC9A, false);
        hits.add(new Hit(pbX, boxY, pbX + pbW, boxY + 16, "photo"));
        g.drawString(font, "(sinon : l'item en main = icone)", pbX, boxY + 16 + 4, 0xFF766B5B, false);

        // Créer (en bas)
        y = boxY + boxH + 8;
        int cw = 200, cxb = cx - cw / 2;
        // Create is enabled only when the trimmed title is non-empty; otherwise it is drawn
        // dimmed.
        boolean ok = titleBox != null && !titleBox.getValue().trim().isEmpty();
        boolean cHov = ok && mouseX >= cxb && mouseX <= cxb + cw && mouseY >= y && mouseY <= y + 16;
        int cfill = ok ? 0xFF2E6E2E : 0xFF1E1813;
        Hud.bevel(g, cxb, y, cxb + cw, y + 16, cHov ? Hud.lighten(cfill, 0.15f) : cfill, Hud.lighten(cfill, 0.25f), 0xFF0E0A06);
        String cl = "\u2714 Creer l'evenement ici";
        g.drawString(font, cl, cx - font.width(cl) / 2, y + 4, ok ? 0xFFEFFFE0 : 0xFF766B5B, false);
        // With no rectangle for a disabled button, a click on it reaches super.mouseClicked
        // instead of doCreate.
        if (ok) hits.add(new Hit(cxb, y, cxb + cw, y + 16, "create"));

        Hud.renderHint(this, g, font);
        // super.render draws the two edit boxes added in init on top of the panel.
        super.render(g, mouseX, mouseY, pt);
    }

    /** Ligne « label [−] valeur [+] » ; renvoie le y suivant. */
    private int stepper(GuiGraphics g, int mouseX, int mouseY, int y, String label, String value, String dec, String inc) {
        g.drawString(font, label, left + 4, y + 4, 0xFFB6AC9A, false);
        int bw = 18;
        // The widest value box is what remains after both 18 pixel buttons and the label plus 10
        // pixels of spacing, but never under 40.
        int maxBox = Math.max(40, right - bw * 2 - ((left + 4 + font.width(label) + 10)));
        // Each pass of the loop below drops two characters and appends an ellipsis, a net loss of
        // one, until the text plus 8 pixels fits or only 3 characters remain.
        String shown = value;
        while (font.width(shown) + 8 > maxBox && shown.length() > 3) shown = shown.substring(0, shown.length() - 2) + "\u2026";
        // The box is the trimmed text width plus 10, clamped between 40 and maxBox, so short
        // values still get a 40 pixel box.
        int box = Math.max(40, Math.min(maxBox, font.width(shown) + 10));
        int incX = right - bw;
        // The row is laid out right to left from the panel edge: the plus button, then the value
        // box, then the minus button in front of it.
        int decX = right - bw - bw - box;
        Hud.bevel(g, decX + bw, y, incX, y + 16, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
        g.drawString(font, shown, (decX + bw + incX) / 2 - font.width(shown) / 2, y + 4, 0xFFEDE6D8, false);
        drawStep(g, mouseX, mouseY, decX, y, bw, "-", dec);
        drawStep(g, mouseX, mouseY, incX, y, bw, "+", inc);
        // Each stepper row is 16 high with a 4 pixel gap, the same advance as the type and start
        // rows.
        return y + 16 + 4;
    }

    private void drawStep(GuiGraphics g, int mouseX, int mouseY, int x, int y, int w, String label, String action) {
        boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + 16;
        Hud.bevel(g, x, y, x + w, y + 16, hov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.20f), 0xFF0E0A06);
        if (hov) Hud.frame(g, x, y, x + w, y + 16, 0xFFB87333);
        g.drawString(font, label, x + w / 2 - font.width(label) / 2, y + 4, hov ? 0xFFEDE6D8 : 0xFFC9A227, false);
        hits.add(new Hit(x, y, x + w, y + 16, action));
    }

    /**
     * Must run before leaving for a child screen, because init recreates both edit boxes from
     * titleVal and descVal on return.
     */
    private void saveFields() {
        if (titleBox != null) titleVal = titleBox.getValue();
        if (descBox != null) descVal = descBox.getValue();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        for (Hit h : hits) {
            // Hits are tested in the order render added them; returning true stops the click from
            // reaching the edit boxes.
            if (mx >= h.x1 && mx <= h.x2 && my >= h.y1 && my <= h.y2) {
                switch (h.action) {
                    case "back" -> close();
                    case "type" -> typeIndex = (typeIndex + 1) % TYPES.length;
                    case "now" -> scheduledStart = null;
                    case "schedule" -> {
                        saveFields();
                        // The picker gets 0 when no start is scheduled; its callback writes the
                        // chosen value straight into scheduledStart.
                        if (minecraft != null) minecraft.setScreen(new SchedulePickerScreen(this, scheduledStart != null ? scheduledStart : 0L, ms -> scheduledStart = ms));
                    }
                    // Steps grow with the value: +1 below 12, +6 below 48 and +24 above, capped at
                    // 720; from 24 one click gives 30, and from 48 it gives 72.
                    case "dur+" -> durationHours = Math.min(720, durationHours + (durationHours < 12 ? 1 : durationHours < 48 ? 6 : 24));
                    // The thresholds use <= so each minus retraces a plus: 72 goes back to 48, 18
                    // to 12 and 12 to 11, with a floor of 1.
                    case "dur-" -> durationHours = Math.max(1, durationHours - (durationHours <= 12 ? 1 : durationHours <= 48 ? 6 : 24));
                    case "rep+" -> repReward = Math.min(500, repReward + 5);
                    case "rep-" -> repReward = Math.max(0, repReward - 5);
                    case "civ+" -> civReward = Math.min(100, civReward + 5);
                    case "civ-" -> civReward = Math.max(0, civReward - 5);
                    // Index 0 means none and 1 to n map to the n exclusives, so the index wraps
                    // over n+1 values.
                    case "cos+" -> cosmeticIndex = (cosmeticIndex + 1) % (Cosmetics.exclusives().size() + 1);
                    // Adding n+1 before the modulo keeps the result non-negative; with 3
                    // exclusives, cos- from 0 gives (0-1+4)%4 = 3, the last exclusive.
                    case "cos-" -> cosmeticIndex = (cosmeticIndex - 1 + Cosmetics.exclusives().size() + 1) % (Cosmetics.exclusives().size() + 1);
                    case "photo" -> {
                        saveFields();
                        // The callback keeps both the raw bytes for upload and a preview texture
                        // for the thumbnail.
                        if (minecraft != null) minecraft.setScreen(new PhotoCaptureScreen(this, png -> {
                            photo = png;
                            preview = EventImages.registerPreview(png);
                        }));
                    }
                    case "create" -> doCreate();
                }
                return true;
            }
        }
        // Clicks outside every rectangle go to the default handling, which is how the edit boxes
        // gain focus.
        return super.mouseClicked(mx, my, btn);
    }

    /** Texte du champ cosmétique selon l'index du sélecteur. */
    private String cosmeticLabel() {
        // Non-positive indexes read as no cosmetic; otherwise the index is shifted down by one
        // into the exclusives list, the same mapping that cosType and cosId use.
        return cosmeticIndex <= 0 ? "Aucun" : Cosmetics.exclusives().get(cosmeticIndex - 1).shortLabel();
    }

    private String cosType() { return cosmeticIndex <= 0 ? "" : Cosmetics.exclusives().get(cosmeticIndex - 1).type(); }

    private String cosId() { return cosmeticIndex <= 0 ? "" : Cosmetics.exclusives().get(cosmeticIndex - 1).id(); }

    /**
     * The title is checked again here even though the button gets no hit rectangle while the title
     * is blank.
     */
    private void doCreate() {
        String t = titleBox.getValue().trim();
        if (t.isEmpty()) return;
        // One fresh id ties the event packet and the photo upload together.
        UUID id = UUID.randomUUID();
        String category = TYPES[typeIndex][0];
        String icon = TYPES[typeIndex][1];
        // With no schedule, startAt is sent as 0, the same value the picker receives.
        long startAt = scheduledStart != null ? scheduledStart : 0L;
        // événement (icône = icône du type) + cosmétique optionnelle, en une seule action
        PacketDistributor.sendToServer(new CreateEventPacket(id, t, descBox.getValue().trim(), category, icon,
                startAt, durationHours, repReward, civReward, cosType(), cosId()), new CustomPacketPayload[0]);
        // An empty array is treated like no photo, and nothing is uploaded.
        if (photo != null && photo.length > 0) {
            PacketDistributor.sendToServer(new UploadEventPhotoPacket(id, photo), new CustomPacketPayload[0]);
            // Also passes the bytes to EventImages under the new id on this client.
            EventImages.receive(id, photo);
        }
        // Returns to the events list right after sending; nothing waits for a server reply.
        close();
    }

    /**
     * Formats epoch milliseconds in the system's default zone as day/month and 24-hour time, with
     * no year.
     */
    private static String fmt(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("dd/MM HH:mm"));
    }

    /**
     * Each exit (the back link, key 256 and a successful create) opens a new EventsScreen rather
     * than going back to any previous screen.
     */
    private void close() { if (minecraft != null) minecraft.setScreen(new EventsScreen()); }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // Key code 256 leaves through close and consumes the key; other keys go to the default
        // handling and the focused edit box.
        if (k == 256) { close(); return true; }
        return super.keyPressed(k, sc, mod);
    }
}
