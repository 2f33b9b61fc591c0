/*
 * Lists the pending objectives of one eligible target and lets the player approve or refuse each
 * one. The constructor resolves the target's pending ids against the client's objective catalogue
 * once. Each render then redraws the rows, rebuilds the clickable hit rectangles and recomputes
 * the content height that scrolling clamps against. A click on Valider or Refuser sends one
 * PeerValidatePacket with the target's UUID, the objective id and the approve flag. It then leaves
 * through back(), the same path as the back button and Escape, which also asks the server for the
 * eligible list again.
 */
package com.solvinix.client;

import com.solvinix.config.GradeDefinition;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.network.PeerValidatePacket;
import com.solvinix.network.RequestEligibleTargetsPacket;
import com.solvinix.promotion.PeerValidationService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pending objectives of one eligible target, each with Valider / Refuser buttons.
 */
public class PeerValidateObjectiveScreen extends Screen {

    /**
     * Minimum row height in pixels; a row grows beyond it when its wrapped name and description
     * need more lines.
     */
    private static final int ROW_H = 30;

    private final PeerValidationService.EligibleTarget target;
    private final PeerValidationScreen parent;
    /**
     * Resolved once in the constructor, so the rows shown do not change while this screen stays
     * open.
     */
    private final List<ObjectiveDefinition> pendingObjectives;

    /**
     * Pixels scrolled down from the top of the list, kept between 0 and the overflow measured at
     * the last render.
     */
    private int scrollOffset = 0;
    /**
     * Sum of all row heights from the last render, which mouseScrolled uses to clamp the offset.
     */
    private int totalContentHeight = 0;
    private int scrollableTop = 66;

    /**
     * Clickable rectangle recorded during render: the back button uses the sentinel id "__back__"
     * with approve false, and each objective button carries its objective id and whether it
     * approves.
     */
    private record Hit(int x1, int y1, int x2, int y2, String objectiveId, boolean approve) {}
    private final List<Hit> hits = new ArrayList<>();

    public PeerValidateObjectiveScreen(PeerValidationService.EligibleTarget target, PeerValidationScreen parent) {
        super(Component.literal("Valider un objectif"));
        this.target = target;
        this.parent = parent;
        this.pendingObjectives = resolvePending(target);
    }

    /**
     * Keeps the order of the target's pending ids and takes the first catalogue entry with a
     * matching id; ids with no match in ClientRankData are dropped, and a repeated id yields a
     * repeated row.
     */
    private static List<ObjectiveDefinition> resolvePending(PeerValidationService.EligibleTarget t) {
        List<ObjectiveDefinition> all = ClientRankData.getObjectives();
        List<ObjectiveDefinition> out = new ArrayList<>();
        for (String id : t.pendingObjectiveIds()) {
            for (ObjectiveDefinition obj : all) {
                if (obj.id().equals(id)) { out.add(obj); break; }
            }
        }
        return out;
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    /**
     * Asks the server for the eligible list again before handing the screen back to the parent
     * board.
     */
    private void back() {
        PacketDistributor.sendToServer(new RequestEligibleTargetsPacket());
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Hits are rebuilt from scratch every frame, so mouseClicked only sees the buttons as they
        // were drawn at the last render.
        hits.clear();
        g.fill(0, 0, width, height, 0xFF17130E);
        Hud.frame(g, 2, 2, width - 2, height - 2, 0xFF3A352D);

        int centerX = width / 2;
        int panelW = Math.min(440, width - 40);
        int left = centerX - panelW / 2;
        int right = left + panelW;

        String title = "VALIDER \u2014 " + target.name();
        g.drawString(font, title, centerX - font.width(title) / 2, 8, 0xFFC9A227, true);

        // Current grade header
        List<GradeDefinition> grades = ClientRankData.getGrades();
        // An out-of-range grade index skips the whole header, and the target grade line appears
        // only when a next grade exists.
        if (target.gradeIndex() >= 0 && target.gradeIndex() < grades.size()) {
            GradeDefinition gd = grades.get(target.gradeIndex());
            String gt = "Grade actuel : " + gd.displayName();
            // ORs in an opaque alpha byte so the grade colour is always drawn fully visible.
            g.drawString(font, gt, centerX - font.width(gt) / 2, 22, 0xFF000000 | gd.color(), false);
            int next = target.gradeIndex() + 1;
            if (next < grades.size()) {
                String nt = "Vise : " + grades.get(next).displayName();
                g.drawString(font, nt, centerX - font.width(nt) / 2, 34, 0xFFB6AC9A, false);
            }
        }
        String note = "Vous devez etre sur le chantier pour que le vote compte";
        g.drawString(font, note, centerX - font.width(note) / 2, 48, 0xFF766B5B, false);

        // Retour (top-left)
        {
            int rbx = left, rby = 6, rbw = 70, rbh = 16;
            boolean rhov = mouseX >= rbx && mouseX <= rbx + rbw && mouseY >= rby && mouseY <= rby + rbh;
            int rfill = 0xFF2A241C, rlit = 0xFF3D3428, rshd = 0xFF0E0A06;
            Hud.bevel(g, rbx, rby, rbx + rbw, rby + rbh, rfill,
                    rhov ? Hud.lighten(rfill, 0.20f) : rlit, rshd);
            Hud.frame(g, rbx, rby, rbx + rbw, rby + rbh, rhov ? 0xFFC9A227 : 0xFFB87333);
            g.drawString(font, "< Retour", rbx + rbw / 2 - font.width("< Retour") / 2, rby + 4,
                    rhov ? 0xFFC9A227 : 0xFFB6AC9A, false);
            hits.add(new Hit(rbx, rby, rbx + rbw, rby + rbh, "__back__", false));
        }

        // Objectives list
        scrollableTop = 60;
        int scrollableBottom = height - 14;
        int visible = scrollableBottom - scrollableTop;
        // The scissor clips rows to the band between scrollableTop and the hint line; its right
        // edge reaches past the panel to include the scrollbar column at right + 8 to right + 12.
        g.enableScissor(left - 4, scrollableTop, right + 12, scrollableBottom);
        // Rows start above the band by the scroll offset, so scrolling slides content up rather
        // than skipping whole rows.
        int y = scrollableTop - scrollOffset;

        final int red = 0xFFD24A4A;

        for (ObjectiveDefinition obj : pendingObjectives) {
            int actionW = 124;
            int textLeft = left + 8;
            // Leaves 124 px for the two buttons plus a 6 px margin; with a 440 px panel, wrapW is
            // 440 - 130 - 8 = 302.
            int wrapW = (right - 6 - actionW) - textLeft;
            List<FormattedCharSequence> nameLines = font.split(Component.literal(obj.displayName()), wrapW);
            List<FormattedCharSequence> descLines = font.split(Component.literal(obj.description()), wrapW);
            int lineH = 10;
            // With one name line and three description lines the row is max(30, 8 + 4 * 10) = 48
            // px; short texts stay at 30.
            int rh = Math.max(ROW_H, 8 + (nameLines.size() + descLines.size()) * lineH);

            Hud.bevel(g, left, y, right, y + rh - 2, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
            g.fill(left, y, left + 3, y + rh - 2, 0xFFCC4444);

            int ty = y + 4;
            for (FormattedCharSequence l : nameLines) { g.drawString(font, l, textLeft, ty, 0xFFEDE6D8, false); ty += lineH; }
            for (FormattedCharSequence l : descLines) { g.drawString(font, l, textLeft, ty, 0xFF766B5B, false); ty += lineH; }

            int bw = 56, bh = 16;
            // Centres the 16 px buttons in the row minus its 2 px gap; for a 30 px row that is (28
            // - 16) / 2 = 6.
            int by = y + (rh - 2 - bh) / 2;
            // Refuser sits 4 px from the right edge and Valider sits 4 px left of it, so together
            // they take 120 px of the 124 px action column.
            int b2x = right - bw - 4;
            int b1x = b2x - bw - 4;

            // Valider
            boolean h1 = mouseX >= b1x && mouseX <= b1x + bw && mouseY >= by && mouseY <= by + bh;
            int gf = 0xFF6FE36F;
            Hud.bevel(g, b1x, by, b1x + bw, by + bh, h1 ? gf : Hud.darken(gf, 0.25f),
                    Hud.lighten(gf, 0.25f), Hud.darken(gf, 0.4f));
            g.drawString(font, "Valider", b1x + bw / 2 - font.width("Valider") / 2, by + 4, 0xFF0A2A0A, false);

            // Refuser
            boolean h2 = mouseX >= b2x && mouseX <= b2x + bw && mouseY >= by && mouseY <= by + bh;
            Hud.bevel(g, b2x, by, b2x + bw, by + bh, h2 ? red : Hud.darken(red, 0.25f),
                    Hud.lighten(red, 0.25f), Hud.darken(red, 0.4f));
            g.drawString(font, "Refuser", b2x + bw / 2 - font.width("Refuser") / 2, by + 4, 0xFF2A0A0A, false);

            // Only buttons that overlap the visible band get hit boxes, and their vertical extent
            // is clipped to the band, so clicks on scissored-off parts do nothing.
            if (by + bh > scrollableTop && by < scrollableBottom) {
                hits.add(new Hit(b1x, Math.max(by, scrollableTop), b1x + bw, Math.min(by + bh, scrollableBottom), obj.id(), true));
                hits.add(new Hit(b2x, Math.max(by, scrollableTop), b2x + bw, Math.min(by + bh, scrollableBottom), obj.id(), false));
            }
            y += rh;
        }

        // Adding the offset back turns the final y into the total height of all rows, independent
        // of the current scroll.
        totalContentHeight = (y + scrollOffset) - scrollableTop;
        g.disableScissor();

        if (totalContentHeight > visible) {
            // The thumb height is proportional to the visible share, with a minimum of 20 px. With
            // visible 200 and total 400 it is 100 px; maxS is then 200, and an offset of 100 puts
            // the thumb at scrollableTop + 50. maxS is positive here because this branch requires
            // total > visible.
            int bh = Math.max(20, visible * visible / totalContentHeight);
            int maxS = totalContentHeight - visible;
            int sbY = scrollableTop + (int)((float) scrollOffset / maxS * (visible - bh));
            Hud.bevel(g, right + 8, sbY, right + 12, sbY + bh, 0xFFB87333,
                    Hud.lighten(0xFFB87333, 0.30f), Hud.darken(0xFFB87333, 0.30f));
        }

        String hint = "[Esc] retour";
        g.drawString(font, hint, centerX - font.width(hint) / 2, height - 12, 0xFF766B5B, false);
        super.render(g, mouseX, mouseY, pt);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        for (Hit h : hits) {
            if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()) {
                if (h.objectiveId().equals("__back__")) {
                    back();
                } else {
                    // Sends one vote per click; the screen then leaves at once, so a second vote
                    // requires reopening it from the board.
                    PacketDistributor.sendToServer(new PeerValidatePacket(target.uuid(), h.objectiveId(), h.approve()));
                    back(); // refreshed eligible list arrives asynchronously
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel notch moves 14 px; a positive sy (wheel up) gives a negative amount and
        // scrolls toward the top.
        int amt = (int)(-sy * 14);
        // Uses scrollableTop and totalContentHeight from the last render and clamps the offset to
        // 0..maxS, so content shorter than the band never scrolls.
        int visible = height - 14 - scrollableTop;
        int maxS = Math.max(0, totalContentHeight - visible);
        scrollOffset = Math.max(0, Math.min(maxS, scrollOffset + amt));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's Escape key; it goes through back(), so cancelling also re-requests the
        // eligible list.
        if (keyCode == 256) { back(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
