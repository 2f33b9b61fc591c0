/*
 * Shows a board of players whose objectives the local player may vote on, one card per target,
 * ordered by distance from the player. init asks the server for the eligible list. Every render
 * re-reads ClientRankData, re-sorts it, stores the result in displayTargets and records hit boxes
 * that index into that same list. A card's Voir button opens PeerValidateObjectiveScreen with this
 * screen as parent. The header shows either the time left on the vote cooldown or that voting is
 * available.
 */
package com.solvinix.client;

import com.solvinix.config.GradeDefinition;
import com.solvinix.network.RequestEligibleTargetsPacket;
import com.solvinix.promotion.PeerValidationService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Peer validation board: one card per eligible target, sorted by distance.
 * The "Voir" button of a card opens the per-objective validate/refuse screen.
 */
public class PeerValidationScreen extends Screen {

    /**
     * Fixed card height; unlike the objective screen, cards do not grow with their text.
     */
    private static final int ROW_H = 34;

    private int scrollOffset = 0;
    private int totalContentHeight = 0;
    private int scrollableTop = 50;
    /**
     * Snapshot taken at the last render; hit indices point into it, and mouseClicked reads this
     * same list.
     */
    private List<PeerValidationService.EligibleTarget> displayTargets = new ArrayList<>();

    /**
     * index is the target's position in displayTargets at the moment the hit was recorded.
     */
    private record Hit(int x1, int y1, int x2, int y2, int index) {}
    private final List<Hit> hits = new ArrayList<>();

    public PeerValidationScreen() {
        super(Component.literal("Aider un joueur"));
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    protected void init() {
        super.init();
        PacketDistributor.sendToServer(new RequestEligibleTargetsPacket());
    }
    public void refreshFromClientData() {}

    /** Distance (blocks) to a target, or Double.MAX_VALUE in another dimension. */
    private static double distanceTo(PeerValidationService.EligibleTarget t, LocalPlayer p, String dim) {
        // Targets in another dimension compare as Double.MAX_VALUE, so they sort after every
        // target in the player's own dimension.
        if (!dim.equals(t.dim())) return Double.MAX_VALUE;
        double dx = p.getX() - t.x(), dy = p.getY() - t.y(), dz = p.getZ() - t.z();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** The work plan, closest first (other dimension last). Computed fresh each render so it tracks movement. */
    private List<PeerValidationService.EligibleTarget> computeSortedTargets() {
        // Sorts a copy, leaving the list returned by ClientRankData in its received order.
        List<PeerValidationService.EligibleTarget> list = new ArrayList<>(ClientRankData.getEligibleTargets());
        LocalPlayer p = Minecraft.getInstance().player;
        // Without a local player the list keeps its received order.
        if (p != null) {
            String dim = p.level().dimension().location().toString();
            // List.sort is stable, so targets at equal distance, including all of those in other
            // dimensions, keep their received order.
            list.sort(Comparator.comparingDouble(t -> distanceTo(t, p, dim)));
        }
        return list;
    }

    /** "a 42m" or "autre dim" for the card. */
    private String distanceLabel(PeerValidationService.EligibleTarget t) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return "";
        String dim = p.level().dimension().location().toString();
        double d = distanceTo(t, p, dim);
        // The cast truncates, so 42.9 blocks shows as "a 42m".
        return d == Double.MAX_VALUE ? "autre dim" : "a " + (int) d + "m";
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        hits.clear();
        g.fill(0, 0, width, height, 0xFF17130E);
        Hud.frame(g, 2, 2, width - 2, height - 2, 0xFF3A352D);

        int centerX = width / 2;
        int panelW = Math.min(440, width - 40);
        int left = centerX - panelW / 2;
        int right = left + panelW;

        // Title
        String title = "AIDER UN JOUEUR";
        g.drawString(font, title, centerX - font.width(title) / 2, 8, 0xFFC9A227, true);

        // Vote quota, driven by the cooldown expiry timestamp
        long expiry = ClientRankData.getValidatorCooldownExpiry();
        long nowMs = System.currentTimeMillis();
        String cd;
        int cdc;
        // An expiry of 0, or one already passed, counts as no cooldown. For example, 5,400,000 ms
        // left gives 1 hour and 1,800,000 ms, shown as "1h30".
        if (expiry != 0 && expiry > nowMs) {
            long rem = expiry - nowMs;
            cd = String.format("Quota atteint, reset dans %dh%02d", rem / 3_600_000, (rem % 3_600_000) / 60_000);
            cdc = 0xFFFFAA00;
        } else {
            cd = "Disponible : vous pouvez voter";
            cdc = 0xFF6FE36F;
        }
        g.drawString(font, cd, centerX - font.width(cd) / 2, 22, cdc, false);

        String sub = "Rendez-vous sur le chantier (presence requise) puis validez";
        g.drawString(font, sub, centerX - font.width(sub) / 2, 34, 0xFFB6AC9A, false);

        // List (scrollable)
        scrollableTop = 50;
        int scrollableBottom = height - 14;
        int visible = scrollableBottom - scrollableTop;
        g.enableScissor(left - 4, scrollableTop, right + 12, scrollableBottom);
        int y = scrollableTop - scrollOffset;

        // Live plan, sorted by distance so the board reorders as you move
        displayTargets = computeSortedTargets();
        List<GradeDefinition> grades = ClientRankData.getGrades();

        if (displayTargets.isEmpty()) {
            String e = "Aucun joueur eligible pour le moment";
            // The empty message is placed relative to y, so it shifts with the scroll offset.
            g.drawString(font, e, centerX - font.width(e) / 2, y + 20, 0xFF766B5B, false);
        } else {
            int idx = 0;
            for (PeerValidationService.EligibleTarget t : displayTargets) {
                Hud.bevel(g, left, y, right, y + ROW_H - 2, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
                g.fill(left, y, left + 3, y + ROW_H - 2, 0xFFB87333);

                g.drawString(font, t.name(), left + 8, y + 5, 0xFFEDE6D8, false);
                String gt = "Grade ?";
                int gc = 0xFFB6AC9A;
                if (t.gradeIndex() >= 0 && t.gradeIndex() < grades.size()) {
                    GradeDefinition gd = grades.get(t.gradeIndex());
                    gt = gd.displayName();
                    // ORs in an opaque alpha byte so the grade colour is always drawn fully
                    // visible.
                    gc = 0xFF000000 | gd.color();
                }
                g.drawString(font, gt, left + 8, y + 18, gc, false);

                String dist = distanceLabel(t);
                // Distance and objective count are right-aligned to a column 74 px from the right
                // edge, just left of the Voir button, which starts 64 px from the edge.
                g.drawString(font, dist, right - 74 - font.width(dist), y + 5, 0xFF55FFFF, false);
                // 0 or 1 gives "objectif", and 2 or more gives "objectifs".
                String pend = t.pendingObjectiveIds().size() + " objectif" + (t.pendingObjectiveIds().size() > 1 ? "s" : "");
                g.drawString(font, pend, right - 74 - font.width(pend), y + 18, 0xFFFFAA00, false);

                int bw = 58, bh = 18;
                int bx = right - bw - 6;
                int by = y + 7;
                boolean hov = mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + bh;
                int fillC = 0xFFB87333;
                Hud.bevel(g, bx, by, bx + bw, by + bh, hov ? fillC : Hud.darken(fillC, 0.25f),
                        Hud.lighten(fillC, 0.25f), Hud.darken(fillC, 0.4f));
                String vl = "Voir";
                g.drawString(font, vl, bx + bw / 2 - font.width(vl) / 2, by + 5, 0xFF1A1206, false);

                // Only visible buttons get hit boxes, clipped vertically to the band so
                // scissored-off parts ignore clicks.
                if (by + bh > scrollableTop && by < scrollableBottom) {
                    hits.add(new Hit(bx, Math.max(by, scrollableTop), bx + bw, Math.min(by + bh, scrollableBottom), idx));
                }
                y += ROW_H;
                idx++;
            }
        }

        // Equals the number of targets × 34; with no targets it is 0, so no scrollbar is drawn.
        totalContentHeight = (y + scrollOffset) - scrollableTop;
        g.disableScissor();

        if (totalContentHeight > visible) {
            // Same thumb formula as the objective screen: ten cards give a total of 340, and with
            // visible 200 the thumb is max(20, 40000 / 340) = 117 px.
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
                // The bounds check drops any hit whose index falls outside the current
                // displayTargets.
                if (h.index() >= 0 && h.index() < displayTargets.size()) {
                    // Passes this instance as parent, so returning restores the board with its
                    // scroll offset still in place.
                    minecraft.setScreen(new PeerValidateObjectiveScreen(displayTargets.get(h.index()), this));
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel notch moves 14 px; wheel up (positive sy) scrolls toward the top.
        int amt = (int)(-sy * 14);
        int visible = height - 14 - scrollableTop;
        // Uses the content height from the last render; content shorter than the band gives maxS 0
        // and pins the offset at 0.
        int maxS = Math.max(0, totalContentHeight - visible);
        scrollOffset = Math.max(0, Math.min(maxS, scrollOffset + amt));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape (GLFW 256) closes through Screen's onClose, whereas the objective screen returns
        // to this board.
        if (keyCode == 256) { onClose(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
