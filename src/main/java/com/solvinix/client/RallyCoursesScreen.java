/*
 * Draws a staff editor for rally courses from the latest server snapshot in ClientRankData and
 * turns clicks into edit or launch packets. Each render pass clears and rebuilds the list of
 * clickable rectangles, and mouseClicked tests a click against the rectangles from the last frame,
 * so click handling depends on a frame having been drawn. The expanded course, armed deletions,
 * duration and reward live only in this screen instance. Course edits are only sent to the server
 * and are not applied locally, so the list changes once an updated snapshot arrives. Render
 * measures the content height that mouseScrolled then uses to clamp the scroll offset.
 */
package com.solvinix.client;

import com.solvinix.network.EditRallyCoursePacket;
import com.solvinix.network.RallyCoursesResponsePacket;
import com.solvinix.network.RequestRallyCoursesPacket;
import com.solvinix.network.StartRallyPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Staff-only rally-course editor.
 *
 * <p>One scrollable list of courses: each header row has expand and delete
 * buttons and, when expanded, shows the course parameters, its waypoints in
 * order with per-row up / down / teleport / remove buttons, and the launch
 * buttons. "Add" places a new waypoint at the player's current position.</p>
 *
 * <p>Reads {@link ClientRankData#getRallyCourses()}, requested via
 * {@link RequestRallyCoursesPacket} when the screen opens.</p>
 */
public class RallyCoursesScreen extends Screen {

    private static final int GREEN = 0xFF6FE36F;
    private static final int RED = 0xFFE36F6F;
    private static final int BLUE = 0xFF6FB6E3;

    /**
     * Set in init: the panel is at most 400 px wide and keeps at least 20 px margin on each side.
     */
    private int left, right, panelW;
    private EditBox nameBox;
    /**
     * Keeps the typed name across a resize, because init rebuilds the EditBox.
     */
    private String nameVal = "";

    /**
     * Id of the single expanded course; null means every course is collapsed.
     */
    private UUID expanded = null;
    /** Course / waypoint armed for deletion; a second click confirms. */
    private UUID pendingDelete = null;
    /**
     * Waypoint row index armed for deletion, or -1; only the index is stored, not its course.
     */
    private int pendingDeleteWp = -1;

    /** Launch-style parameters, edited in place on the expanded course row. */
    private int durationMinutes = 20;
    /**
     * Defaults; the steppers change both in steps of 5, duration within 5–1440 and reward within
     * 0–500.
     */
    private int repReward = 15;

    /** Vertical scroll across the stacked courses + waypoints. */
    private int scrollOffset = 0;
    /**
     * Full height of the scrollable content measured at the last render, independent of the
     * current scroll offset.
     */
    private int totalContentHeight = 0;
    /**
     * Overwritten by render every frame (72 and height - 16); these initial values only apply
     * before the first frame.
     */
    private int scrollableTop = 60;
    private int scrollableBottom = 0;

    /**
     * Clickable rectangle with inclusive bounds; action is dispatched by handleAction, course is
     * null for header buttons and index is -1 except on waypoint rows.
     */
    private record Hit(int x1, int y1, int x2, int y2, String action, UUID course, int index) {}
    private final List<Hit> hits = new ArrayList<>();

    public RallyCoursesScreen() {
        super(Component.literal("Rallyes"));
        // Asks for fresh course data as soon as the screen is built; while the snapshot is still
        // null, render shows a loading line.
        PacketDistributor.sendToServer(new RequestRallyCoursesPacket());
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty because render paints its own opaque full-screen fill.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        // Example: width 300 gives panelW 260, left 20, right 280.
        panelW = Math.min(400, this.width - 40);
        left = centerX - panelW / 2;
        right = left + panelW;

        // The width leaves 78 px on the right for the 66 px create button and a gap.
        nameBox = new EditBox(this.font, left + 4, 42, panelW - 78, 14, Component.literal("Nom"));
        nameBox.setMaxLength(40);
        // Restores text saved by resize.
        nameBox.setValue(nameVal);
        nameBox.setHint(Component.literal("Nom du nouveau parcours..."));
        addRenderableWidget(nameBox);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Cleared first so only rectangles drawn in this frame can be clicked.
        hits.clear();
        g.fill(0, 0, this.width, this.height, 0xFF17130E);
        Hud.frame(g, 2, 2, this.width - 2, this.height - 2, 0xFF3A352D);

        int centerX = this.width / 2;
        String title = "🏁 RALLYES — PARCOURS (STAFF)";
        g.drawString(this.font, title, centerX - this.font.width(title) / 2, 14, 0xFFC9A227, true);
        String back = "‹ Retour";
        boolean backHov = mouseX >= left && mouseX <= left + this.font.width(back) + 4 && mouseY >= 26 && mouseY <= 36;
        g.drawString(this.font, back, left, 27, backHov ? 0xFFEDE6D8 : 0xFFB6AC9A, false);
        // Header hits carry a null course, so mouseClicked accepts them even outside the scroll
        // region.
        hits.add(new Hit(left, 26, left + this.font.width(back) + 4, 36, "back", null, -1));

        // Create button on the name row.
        int cbW = 66;
        int cbX = right - cbW;
        int cbY = 41;
        // A blank or whitespace-only name disables the button, and no hit is recorded, so clicks
        // on it do nothing.
        boolean canCreate = nameBox != null && !nameBox.getValue().trim().isEmpty();
        boolean cHov = canCreate && mouseX >= cbX && mouseX <= cbX + cbW && mouseY >= cbY && mouseY <= cbY + 16;
        int cfill = canCreate ? 0xFF2E6E2E : 0xFF1E1813;
        Hud.bevel(g, cbX, cbY, cbX + cbW, cbY + 16, cHov ? Hud.lighten(cfill, 0.15f) : cfill,
                Hud.lighten(cfill, 0.25f), 0xFF0E0A06);
        g.drawString(this.font, "➕ Creer", cbX + cbW / 2 - this.font.width("➕ Creer") / 2, cbY + 4,
                canCreate ? 0xFFEFFFE0 : 0xFF766B5B, false);
        if (canCreate) hits.add(new Hit(cbX, cbY, cbX + cbW, cbY + 16, "create", null, -1));

        // Editor explanation: the course is created in the creator's current
        // dimension, and its points are added on site.
        String help = "Le parcours est cree dans TA dimension ; ajoute ensuite ses points sur place.";
        g.drawString(this.font, this.font.plainSubstrByWidth(help, panelW), left + 4, 60, 0xFF766B5B, false);

        scrollableTop = 72;
        scrollableBottom = this.height - 16;
        int visible = scrollableBottom - scrollableTop;

        RallyCoursesResponsePacket data = ClientRankData.getRallyCourses();
        // With no snapshot yet, only the header and widgets are drawn and the hit list holds just
        // back and possibly create.
        if (data == null) {
            g.drawString(this.font, "(chargement...)", left, scrollableTop + 4, 0xFF766B5B, false);
            super.render(g, mouseX, mouseY, pt);
            return;
        }

        // Clips the course rows to the scroll region; the scrollbar is drawn after the clip is
        // removed.
        g.enableScissor(left - 4, scrollableTop, right + 12, scrollableBottom);
        // Rows start above the region's top by the scroll offset.
        int yy = scrollableTop - scrollOffset;
        if (data.courses().isEmpty()) {
            g.drawString(this.font, "Aucun parcours. Nomme et cree ton premier rallye ci-dessus !", left + 2, yy + 4, 0xFF766B5B, false);
            yy += 16;
        }
        for (RallyCoursesResponsePacket.CourseView c : data.courses()) {
            // Collapsed rows are 32 px tall.
            int h = c.id().equals(expanded) ? expandedHeight(c) : 32;
            // Rows entirely outside the region are not drawn and so record no hits.
            if (yy + h > scrollableTop && yy < scrollableBottom) renderCourse(g, c, yy, h, mouseX, mouseY);
            yy += h + 3;
        }
        // Adding scrollOffset back removes the scroll shift; two collapsed courses give 32 + 3 +
        // 32 + 3 = 70.
        totalContentHeight = (yy + scrollOffset) - scrollableTop;
        g.disableScissor();

        if (totalContentHeight > visible) {
            // Thumb height is proportional to the visible share, at least 20 px. Example: visible
            // 200, total 400 gives barH 100, maxS 200; scrollOffset 100 puts the thumb 0.5 × 100 =
            // 50 px below the top.
            int barH = Math.max(20, visible * visible / totalContentHeight);
            int maxS = totalContentHeight - visible;
            int sbY = scrollableTop + (int) ((float) scrollOffset / maxS * (visible - barH));
            Hud.bevel(g, right + 6, sbY, right + 10, sbY + barH, 0xFFB87333,
                    Hud.lighten(0xFFB87333, 0.3f), Hud.darken(0xFFB87333, 0.3f));
        }

        // Called last so the name box draws over the custom content.
        super.render(g, mouseX, mouseY, pt);
    }

    private int expandedHeight(RallyCoursesResponsePacket.CourseView c) {
        // 32 header, 72 for three 18 px stepper rows plus the 18 px add row, 13 per waypoint row,
        // 22 for the launch row with its 4 px gap, 6 padding; three waypoints give 171.
        return 32 + 72 + c.waypoints().size() * 13 + 22 + 6;
    }

    private void renderCourse(GuiGraphics g, RallyCoursesResponsePacket.CourseView c, int yy, int h, int mouseX, int mouseY) {
        boolean open = c.id().equals(expanded);
        Hud.bevel(g, left, yy, right, yy + h, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        // Side stripe is green once the course has the two points needed to launch, gold
        // otherwise.
        g.fill(left, yy, left + 3, yy + h, c.waypoints().size() >= 2 ? GREEN : 0xFFC9A227);

        // Course header: name + meta line on the left, two buttons on the right.
        String dimName = c.dim().substring(c.dim().indexOf(':') + 1);
        g.drawString(this.font, this.font.plainSubstrByWidth("🏁 " + c.name(), panelW - 160),
                left + 8, yy + 5, 0xFFEDE6D8, false);
        String meta = c.waypoints().size() + " point(s) • rayon " + (int) c.radius() + " • " + dimName;
        g.drawString(this.font, this.font.plainSubstrByWidth(meta, panelW - 160),
                left + 8, yy + 18, 0xFF766B5B, false);

        // The 52 px open button ends 24 px before the edge, leaving room for the 16 px delete
        // button at right - 20.
        int bw = 52, bx = right - bw - 24, by = yy + 5;
        boolean oHov = inRow(mouseX, mouseY, bx, by, bw);
        drawBtn(g, bx, by, bw, open ? "Reduire" : "Ouvrir", 0xFFC9A227, oHov);
        hits.add(new Hit(bx, by, bx + bw, by + 14, "open", c.id(), -1));

        int dx = right - 20;
        // An armed course shows "?" to ask for the confirming second click.
        boolean armed = c.id().equals(pendingDelete);
        boolean dHov = inRow(mouseX, mouseY, dx, by, 16);
        drawBtn(g, dx, by, 16, armed ? "?" : "🗑", RED, dHov);
        hits.add(new Hit(dx, by, dx + 16, by + 14, "delcourse", c.id(), -1));

        // A collapsed course stops here, so only its two header buttons are clickable.
        if (!open) return;

        int y = yy + 32;

        // Course-level parameters as steppers. Radius is pushed live (own
        // action), duration + reward are carried into the launch as local
        // editor-session state.
        y = stepper(g, mouseX, mouseY, y, "Rayon des points (blocs)", "" + (int) c.radius(), "rad-", "rad+", c.id());
        // Duration and reward are shared by every course in this screen, not stored per course.
        y = stepper(g, mouseX, mouseY, y, "Duree du rallye", durationMinutes + " min", "dur-", "dur+", c.id());
        y = stepper(g, mouseX, mouseY, y, "Recompense reputation", "+" + repReward, "rep-", "rep+", c.id());

        // Add-waypoint button (full width).
        int aw = panelW - 8;
        int ax = left + 4;
        boolean aHov = inRow(mouseX, mouseY, ax, y, aw);
        Hud.bevel(g, ax, y, ax + aw, y + 14, aHov ? 0xFF2E6E2E : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        // The index passed equals n - 1, so the label is "Depart" for an empty course and
        // "Arrivee" otherwise: a new point is appended as the finish.
        String al = "➕ Ajouter un point a MA position ("
                + ordinalLabel(c.waypoints().size(), c.waypoints().size() + 1) + ")";
        g.drawString(this.font, al, ax + aw / 2 - this.font.width(al) / 2, y + 3, aHov ? 0xFFEFFFE0 : GREEN, false);
        hits.add(new Hit(ax, y, ax + aw, y + 14, "addwp", c.id(), -1));
        y += 18;

        // Waypoint rows in plan order; the first is the start, the last the
        // finish (2+ are needed to launch).
        int n = c.waypoints().size();
        for (int i = 0; i < n; i++) {
            double[] wp = c.waypoints().get(i);
            // Coordinates are x, y, z from the array, truncated to whole blocks.
            String lbl = (i + 1) + ". " + ordinalLabel(i, n) + "  —  "
                    + (int) wp[0] + ", " + (int) wp[1] + ", " + (int) wp[2];
            // First row green, last row blue, middle rows grey; with a single waypoint the
            // first-row check wins.
            g.drawString(this.font, this.font.plainSubstrByWidth(lbl, panelW - 84),
                    left + 10, y + 2, i == 0 ? GREEN : (i == n - 1 ? BLUE : 0xFFB6AC9A), false);

            // Four 16 px buttons at an 18 px pitch: the last spans right - 20 to right - 4.
            int ix = right - 74;
            ix = wpBtn(g, mouseX, mouseY, ix, y, "↑", "Monter", "wpup", c.id(), i);
            ix = wpBtn(g, mouseX, mouseY, ix, y, "↓", "Descendre", "wpdown", c.id(), i);
            ix = wpBtn(g, mouseX, mouseY, ix, y, "➜", "Se teleporter", "wptp", c.id(), i);
            // Shows "?" on the row whose index is armed.
            wpBtn(g, mouseX, mouseY, ix, y, (pendingDeleteWp == i) ? "?" : "🗑", "Supprimer", "wpdel", c.id(), i);
            y += 13;
        }

        // Launch row — two buttons: immediate start and "programmer...".
        y += 4;
        // Launching needs at least a start and a finish.
        boolean launchable = n >= 2;
        // Two equal buttons with a 4 px gap; panelW 400 gives lw 194.
        int lw = (panelW - 12) / 2;
        int lx = left + 4;
        int lfill = launchable ? 0xFF2E6E2E : 0xFF1E1813;
        boolean lHov = launchable && inRow(mouseX, mouseY, lx, y, lw);
        Hud.bevel(g, lx, y, lx + lw, y + 16,
                lHov ? Hud.lighten(lfill, 0.15f) : lfill, Hud.lighten(lfill, 0.25f), 0xFF0E0A06);
        String ll = "▶ Lancer maintenant";
        g.drawString(this.font, ll, lx + lw / 2 - this.font.width(ll) / 2, y + 4,
                launchable ? 0xFFEFFFE0 : 0xFF766B5B, false);
        // No hit is recorded while the course is not launchable, so the greyed button ignores
        // clicks.
        if (launchable) hits.add(new Hit(lx, y, lx + lw, y + 16, "launch", c.id(), -1));

        int sx = lx + lw + 4;
        boolean sHov = launchable && inRow(mouseX, mouseY, sx, y, lw);
        Hud.bevel(g, sx, y, sx + lw, y + 16,
                sHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        if (sHov) Hud.frame(g, sx, y, sx + lw, y + 16, 0xFFB87333);
        String sl = "📅 Programmer...";
        g.drawString(this.font, sl, sx + lw / 2 - this.font.width(sl) / 2, y + 4,
                launchable ? 0xFFC9A227 : 0xFF766B5B, false);
        if (launchable) hits.add(new Hit(sx, y, sx + lw, y + 16, "schedule", c.id(), -1));

        if (!launchable) {
            g.drawString(this.font, "(2 points minimum : un depart et une arrivee)", left + 8, y + 18, 0xFF766B5B, false);
        }
    }

    /** Start / intermediate / finish labelling for the waypoint at index {@code idx}. */
    private static String ordinalLabel(int idx, int n) {
        // The first check wins, so a one-point course labels index 0 "Depart". Example n = 4: 0
        // Depart, 1 Point 2, 2 Point 3, 3 Arrivee.
        if (idx <= 0) return "Depart";
        if (idx >= n - 1) return "Arrivee";
        return "Point " + (idx + 1);
    }

    private int wpBtn(GuiGraphics g, int mouseX, int mouseY, int x, int y, String label, String tip,
                      String action, UUID course, int idx) {
        // Hover also requires the pointer inside the scroll region, so rows clipped out of view do
        // not highlight.
        boolean hov = mouseX >= x && mouseX <= x + 16 && mouseY >= y && mouseY <= y + 12
                && mouseY >= scrollableTop && mouseY <= scrollableBottom;
        Hud.bevel(g, x, y, x + 16, y + 12, hov ? 0xFF3D3428 : 0xFF1E1813,
                Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        g.drawString(this.font, label, x + 8 - this.font.width(label) / 2, y + 2,
                hov ? 0xFFEDE6D8 : ("wpdel".equals(action) ? RED : 0xFFC9A227), false);
        if (hov) g.renderTooltip(this.font, Component.literal(tip), mouseX, mouseY);
        // Returns the x of the next button, 18 px further right.
        hits.add(new Hit(x, y, x + 16, y + 12, action, course, idx));
        return x + 18;
    }

    /**
     * A labelled minus/value/plus stepper row. Returns the next row's y.
     * Used for the course-level parameters.
     */
    private int stepper(GuiGraphics g, int mouseX, int mouseY, int y, String label, String value,
                        String dec, String inc, UUID course) {
        g.drawString(this.font, label, left + 8, y + 3, 0xFFB6AC9A, false);
        int bw = 16;
        int incX = right - 8 - bw;
        // The + button sits 8 px from the right edge, with a 44 px value box between it and the -
        // button.
        int decX = incX - bw - 44;
        // Value box between the buttons.
        Hud.bevel(g, decX + bw, y, incX, y + 13, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
        g.drawString(this.font, value, (decX + bw + incX) / 2 - this.font.width(value) / 2, y + 3, 0xFFEDE6D8, false);

        boolean dHov = mouseX >= decX && mouseX <= decX + bw && mouseY >= y && mouseY <= y + 13
                && mouseY >= scrollableTop && mouseY <= scrollableBottom;
        Hud.bevel(g, decX, y, decX + bw, y + 13, dHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        g.drawString(this.font, "-", decX + 8 - this.font.width("-") / 2, y + 3, dHov ? 0xFFEDE6D8 : 0xFFC9A227, false);
        hits.add(new Hit(decX, y, decX + bw, y + 13, dec, course, -1));

        boolean iHov = mouseX >= incX && mouseX <= incX + bw && mouseY >= y && mouseY <= y + 13
                && mouseY >= scrollableTop && mouseY <= scrollableBottom;
        Hud.bevel(g, incX, y, incX + bw, y + 13, iHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        g.drawString(this.font, "+", incX + 8 - this.font.width("+") / 2, y + 3, iHov ? 0xFFEDE6D8 : 0xFFC9A227, false);
        hits.add(new Hit(incX, y, incX + bw, y + 13, inc, course, -1));

        // Stepper rows are 18 px apart, matching expandedHeight.
        return y + 18;
    }

    private boolean inRow(int mx, int my, int x, int y, int w) {
        // Tests a 16 px tall area; like the other hover checks, it ignores points outside the
        // scroll region.
        return mx >= x && mx <= x + w && my >= y && my <= y + 16
                && my >= scrollableTop && my <= scrollableBottom;
    }

    private void drawBtn(GuiGraphics g, int x, int y, int w, String label, int accent, boolean hov) {
        Hud.bevel(g, x, y, x + w, y + 14, hov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        if (hov) Hud.frame(g, x, y, x + w, y + 14, accent);
        // Hovered labels turn light; otherwise they use the accent colour.
        g.drawString(this.font, label, x + w / 2 - this.font.width(label) / 2, y + 3, hov ? 0xFFEDE6D8 : accent, false);
    }

    /** Finds a course by id in the latest snapshot, or null. */
    private RallyCoursesResponsePacket.CourseView courseById(UUID id) {
        RallyCoursesResponsePacket d = ClientRankData.getRallyCourses();
        if (d == null || id == null) return null;
        // Linear scan of the current snapshot; returns null for an unknown id or when no snapshot
        // exists.
        for (RallyCoursesResponsePacket.CourseView c : d.courses()) if (c.id().equals(id)) return c;
        return null;
    }

    @Override
    public void resize(Minecraft mc, int w, int h) {
        // Saved before super.resize, which runs init again and replaces the EditBox.
        if (nameBox != null) nameVal = nameBox.getValue();
        super.resize(mc, w, h);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // One wheel notch moves 16 px; scrolling up (positive sy) lowers the offset.
        int amt = (int) (-sy * 16);
        int visible = scrollableBottom - scrollableTop;
        // Never negative, so content shorter than the region stays at offset 0.
        int maxS = Math.max(0, totalContentHeight - visible);
        scrollOffset = Math.max(0, Math.min(maxS, scrollOffset + amt));
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        for (Hit h : hits) {
            // Hits tied to a course are skipped outside the scroll region, because rows clipped by
            // the scissor may still have rectangles there.
            if (h.course() != null && (my < scrollableTop || my > scrollableBottom)) continue;
            // Bounds are inclusive and the first matching hit in draw order handles the click.
            if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()) {
                handleAction(h);
                return true;
            }
        }
        // Unmatched clicks reach the widgets, so the name box can take focus.
        return super.mouseClicked(mx, my, btn);
    }

    private void handleAction(Hit h) {
        // Null for the header actions; only the radius steppers use it.
        RallyCoursesResponsePacket.CourseView c = courseById(h.course());
        switch (h.action()) {
            case "back" -> { if (minecraft != null) minecraft.setScreen(new EventsScreen()); }
            case "create" -> {
                String name = nameBox.getValue().trim();
                if (name.isEmpty()) return;
                // The first argument selects the edit: this screen sends 0 create, 2 delete
                // course, 3 add waypoint, 4 remove, 5 and 6 move, 7 teleport, 8 radius; creation
                // uses a newly generated id.
                PacketDistributor.sendToServer(new EditRallyCoursePacket(
                        0, UUID.randomUUID(), name, -1, 0));
                // Clears both the field and the saved copy after sending.
                nameBox.setValue("");
                nameVal = "";
            }
            // Toggles the course open or closed and disarms any pending deletion so an armed click
            // does not carry across courses.
            case "open" -> { expanded = h.course().equals(expanded) ? null : h.course(); pendingDelete = null; pendingDeleteWp = -1; }
            case "delcourse" -> {
                // Two-step delete: the first click arms the course, a second click on the same
                // course sends the removal; clicking another course's button arms that one
                // instead.
                if (h.course().equals(pendingDelete)) {
                    PacketDistributor.sendToServer(new EditRallyCoursePacket(
                            2, h.course(), "", -1, 0));
                    pendingDelete = null;
                    // Collapses the view when the deleted course was the expanded one.
                    if (h.course().equals(expanded)) expanded = null;
                } else pendingDelete = h.course();
            }
            // Waypoints are added at the player's current position.
            case "addwp" -> PacketDistributor.sendToServer(new EditRallyCoursePacket(
                    3, h.course(), "", -1, 0));
            // Passes the row index of the waypoint to move.
            case "wpup" -> PacketDistributor.sendToServer(new EditRallyCoursePacket(
                    5, h.course(), "", h.index(), 0));
            case "wpdown" -> PacketDistributor.sendToServer(new EditRallyCoursePacket(
                    6, h.course(), "", h.index(), 0));
            case "wptp" -> {
                PacketDistributor.sendToServer(new EditRallyCoursePacket(
                        7, h.course(), "", h.index(), 0));
                // The screen closes right after the teleport request is sent.
                onClose();
            }
            case "wpdel" -> {
                // Same two-step confirmation as course deletion, matched by row index only.
                if (pendingDeleteWp == h.index()) {
                    PacketDistributor.sendToServer(new EditRallyCoursePacket(
                            4, h.course(), "", h.index(), 0));
                    pendingDeleteWp = -1;
                } else pendingDeleteWp = h.index();
            }
            // The new radius is computed from the value in the current snapshot, so it changes on
            // screen only after an updated snapshot arrives.
            case "rad-" -> { if (c != null) sendRadius(c, c.radius() - 5); }
            case "rad+" -> { if (c != null) sendRadius(c, c.radius() + 5); }
            // Five-minute steps between 5 minutes and 1440 (24 hours).
            case "dur-" -> durationMinutes = Math.max(5, durationMinutes - 5);
            case "dur+" -> durationMinutes = Math.min(1440, durationMinutes + 5);
            case "rep-" -> repReward = Math.max(0, repReward - 5);
            case "rep+" -> repReward = Math.min(500, repReward + 5);
            // Immediate launch, or open the date+time picker for a scheduled one.
            case "launch" -> {
                // A start time of 0 is sent for an immediate launch, then the screen returns to
                // the events screen.
                PacketDistributor.sendToServer(new StartRallyPacket(h.course(), 0L,
                        durationMinutes, repReward));
                if (minecraft != null) minecraft.setScreen(new EventsScreen());
            }
            case "schedule" -> {
                // The callback reads durationMinutes and repReward through this screen when it
                // runs, so it uses their values at that moment, not at click time.
                UUID courseId = h.course();
                if (minecraft != null) {
                    // The picker receives this screen and 0; when it calls back with a start time,
                    // a StartRallyPacket is sent for the captured course.
                    minecraft.setScreen(new SchedulePickerScreen(this, 0L, startAt ->
                            PacketDistributor.sendToServer(new StartRallyPacket(
                                    courseId, startAt, durationMinutes, repReward))));
                }
            }
            default -> { }
        }
    }

    private void sendRadius(RallyCoursesResponsePacket.CourseView c, double radius) {
        PacketDistributor.sendToServer(new EditRallyCoursePacket(
                8, c.id(), "", -1,
                Math.max(4.0, Math.min(200.0, radius))));
    }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // 256 is the GLFW code for Escape, which returns to the events screen instead of just
        // closing.
        if (k == 256) { // ESC → back to the events screen
            if (minecraft != null) minecraft.setScreen(new EventsScreen());
            return true;
        }
        return super.keyPressed(k, sc, mod);
    }
}
