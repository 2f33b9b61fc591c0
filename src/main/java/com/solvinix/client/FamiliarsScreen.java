/*
 * Draws the familiar page and turns clicks and scrolls into actions. Each render recomputes the
 * layout from ClientRankData and rebuilds `hits`, a list of clickable rectangles that each carry
 * an action and a value. mouseClicked tests the rectangles recorded by the last render:
 * "customize" opens FamiliarCustomizeScreen, and every other action goes to the server as a
 * SetFamiliarPacket. mouseScrolled clamps `scrollOffset` using the list bounds and content height
 * that the last render measured. A familiar counts as unlocked when the player's phase plus the
 * VIP bonus reaches its unlock phase, or the player owns the "familiar:"+id unlock, and in both
 * cases the VIP requirement must also be met.
 */
package com.solvinix.client;

import com.solvinix.data.Cosmetics;
import com.solvinix.data.Familiars;
import com.solvinix.data.VipPerks;
import com.solvinix.data.VipTier;
import com.solvinix.network.SetFamiliarPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Familiers page. Lists every familiar, shows which are unlocked (by phase or a
 * personal unlock, subject to any VIP requirement), lets the player toggle which
 * ones are active, pick a formation, and open per-familiar customization.
 */
public class FamiliarsScreen extends Screen {
    /**
     * Panel edges, recomputed each frame and shared by the list rows and the scrollbar.
     */
    private int left, right;
    /** Scroll state for the familiar list. */
    private int scrollOffset = 0;
    /**
     * List height measured by the last render; before the first render it is 0, so a scroll clamps
     * to offset 0.
     */
    private int totalContentHeight = 0;
    private int scrollableTop = 40;
    private int scrollableBottom = 0;

    /**
     * Edges are inclusive, because mouseClicked compares with <= on every side.
     */
    private record Hit(int x1, int y1, int x2, int y2, String action, String value) {}
    /**
     * Rebuilt on every frame; mouseClicked acts on the first rectangle that contains the click.
     */
    private final List<Hit> hits = new ArrayList<>();

    public FamiliarsScreen() {
        super(Component.literal("Familiers"));
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { /* panels draw their own backdrop */ }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Clearing first stops rectangles from an earlier layout or scroll position from catching
        // clicks.
        hits.clear();
        g.fill(0, 0, width, height, Hud.BG);
        Hud.frame(g, 2, 2, width - 2, height - 2, Hud.STEEL_DARK);
        // 5 is the index of "Familiers" in Hud.TABS, so that tab is drawn as selected.
        Hud.renderTabs(this, g, font, mouseX, mouseY, 5);

        int cx = width / 2;
        // Caps the panel at 360 px and keeps a 20 px margin each side; a 300 px wide screen gives
        // 260.
        int panelW = Math.min(360, width - 40);
        left = cx - panelW / 2;
        right = left + panelW;
        int y = 26;

        String title = "FAMILIERS";
        g.drawString(font, title, cx - font.width(title) / 2, y, Hud.BRASS, true);
        y += 13;

        int phase = ClientRankData.getOwnPhase();
        VipTier vip = ClientRankData.getOwnVipTier();
        // Example: phase 2 with a bonus of 1 counts every familiar whose unlockPhase is 3 or less.
        int effPhase = phase + VipPerks.familiarPhaseBonus(vip);
        boolean active = ClientRankData.isOwnFamiliarActive();
        int unlockedCount = 0;
        // Repeats the unlock test used by the row loop below, so the count stays in step with the
        // rows shown.
        for (Familiars.Familiar f : Familiars.all()) {
            if ((effPhase >= f.unlockPhase() || ClientRankData.hasOwnUnlock("familiar:" + f.id()))
                    && VipPerks.meetsVipRequirement(vip, f.requiresVipTier())) unlockedCount++;
        }
        // Only counts above 1 take the plural, so 0 and 1 both read "familier debloque".
        String sub = unlockedCount + " familier" + (unlockedCount > 1 ? "s" : "")
                + " debloque" + (unlockedCount > 1 ? "s" : "") + "  —  phase " + phase;
        g.drawString(font, sub, cx - font.width(sub) / 2, y, Hud.TEXT_GRAY, false);
        y += 16;

        // Global follow toggle
        int tW = 140, tX = cx - tW / 2, tY = y;
        boolean tHov = mouseX >= tX && mouseX <= tX + tW && mouseY >= tY && mouseY <= tY + 16;
        int tFill = active ? darkGreen() : Hud.PLATE_DARK;
        Hud.bevel(g, tX, tY, tX + tW, tY + 16, tHov ? Hud.lighten(tFill, 0.15f) : tFill,
                Hud.lighten(tFill, 0.25f), Hud.PANEL_LO);
        String tLabel = active ? "✦ Familiers : ACTIFS" : "Familiers : caches";
        g.drawString(font, tLabel, tX + tW / 2 - font.width(tLabel) / 2, tY + 4,
                active ? 0xFF0E1A0E : Hud.TEXT_GRAY, false);
        // The action is the opposite of the current state, so clicking while active asks the
        // server for "off".
        hits.add(new Hit(tX, tY, tX + tW, tY + 16, active ? "off" : "on", ""));
        y += 24;

        // ── Formation picker ──
        g.drawString(font, "FORMATION", left, y, Hud.BRASS, false);
        y += 11;
        String curFormation = ClientRankData.getOwnFormation();
        List<Familiars.Formation> formations = Familiars.formations();
        // Splits the panel between the formations with 4 px gaps; 360 px and 4 formations give
        // (360 - 12) / 4 = 87 px each.
        int fW = (panelW - (formations.size() - 1) * 4) / formations.size();
        for (int i = 0; i < formations.size(); i++) {
            Familiars.Formation fo = formations.get(i);
            int fx = left + i * (fW + 4);
            // No formation shows as selected while familiars are hidden.
            boolean sel = active && fo.id().equals(curFormation);
            boolean hov = mouseX >= fx && mouseX <= fx + fW && mouseY >= y && mouseY <= y + 16;
            Hud.bevel(g, fx, y, fx + fW, y + 16,
                    sel ? Hud.PANEL : Hud.PLATE_DARK, sel ? Hud.PANEL_HI : Hud.STEEL_DARK, Hud.PANEL_LO);
            if (sel) Hud.frame(g, fx, y, fx + fW, y + 16, Hud.BRASS);
            else if (hov) Hud.frame(g, fx, y, fx + fW, y + 16, Hud.COPPER);
            int col = sel ? Hud.BRASS : hov ? Hud.TEXT_WHITE : Hud.TEXT_GRAY;
            // Any id without its own case is labelled "V".
            String lbl = switch (fo.id()) { case "orbit" -> "Orbite"; case "conga" -> "File"; case "halo" -> "Halo"; default -> "V"; };
            g.drawString(font, lbl, fx + fW / 2 - font.width(lbl) / 2, y + 4, col, false);
            hits.add(new Hit(fx, y, fx + fW, y + 16, "formation", fo.id()));
        }
        y += 20;
        // Name of current formation
        String fname = Familiars.formationName(curFormation);
        g.drawString(font, "→ " + fname, left, y, Hud.TEXT_DARK, false);
        y += 14;

        // ── Familiar list header ──
        g.drawString(font, "TES FAMILIERS", left, y, Hud.BRASS, false);
        g.drawString(font, "(clic = activer / desactiver)", left + 90, y, Hud.TEXT_DARK, false);
        y += 12;
        // Set scrollable area for the list
        scrollableTop = y;
        // Stops the list 24 px from the bottom, leaving room for the hint line drawn at height -
        // 12.
        scrollableBottom = height - 24;
        int visible = scrollableBottom - scrollableTop;

        // Clips rows scrolled past either edge, and widens the clip 4 px beyond the panel on each
        // side.
        g.enableScissor(left - 4, scrollableTop, right + 4, scrollableBottom);
        // Rows start `scrollOffset` pixels above the visible top.
        int yy = scrollableTop - scrollOffset;
        for (Familiars.Familiar f : Familiars.all()) {
            boolean vipOk = VipPerks.meetsVipRequirement(vip, f.requiresVipTier());
            // A personal unlock still needs the VIP requirement, because vipOk is joined with AND.
            boolean unlocked = (effPhase >= f.unlockPhase()
                    || ClientRankData.hasOwnUnlock("familiar:" + f.id())) && vipOk;
            // A familiar that is enabled but locked is drawn as disabled.
            boolean enabled = unlocked && ClientRankData.isFamiliarEnabled(f.id());
            boolean inFlight = enabled && active;
            int rh = 18;
            // ORing in the alpha byte makes the familiar's RGB accent opaque.
            int accent = unlocked ? (0xFF000000 | f.accentColor()) : Hud.STEEL_DARK;
            // A row that is only partly inside the list area still counts as visible.
            boolean visibleRow = (yy + rh > scrollableTop && yy < scrollableBottom);
            // The cursor must also be inside the list area, so rows scrolled under the header do
            // not highlight.
            boolean hov = unlocked && visibleRow && mouseX >= left && mouseX <= right
                    && mouseY >= yy && mouseY <= yy + rh
                    && mouseY >= scrollableTop && mouseY <= scrollableBottom;

            Hud.bevel(g, left, yy, right, yy + rh, hov ? Hud.PANEL_HI : Hud.PANEL, Hud.PANEL_HI, Hud.PANEL_LO);
            if (enabled) Hud.frame(g, left, yy, right, yy + rh, Hud.BRASS);
            // checkbox
            int cb = left + 5, cy = yy + 4;
            Hud.bevel(g, cb, cy, cb + 10, cy + 10, Hud.PLATE_DARK, Hud.STEEL_DARK, Hud.PANEL_LO);
            if (enabled) g.drawString(font, "✔", cb + 1, cy + 1, Hud.GREEN, false);

            // colour swatch
            Hud.bevel(g, left + 19, yy + 4, left + 29, yy + rh - 4, accent,
                    Hud.lighten(accent, 0.3f), Hud.darken(accent, 0.3f));

            int nameCol = unlocked ? (enabled ? Hud.TEXT_WHITE : Hud.TEXT_GRAY) : Hud.TEXT_DARK;
            g.drawString(font, f.displayName(), left + 34, yy + 5, nameCol, false);

            // Customize button (only for unlocked familiars)
            int gearRight = right;
            if (unlocked) {
                int gw = 16, gx = right - gw - 2, gy = yy + 2, gh = rh - 4;
                boolean ghov = visibleRow && mouseX >= gx && mouseX <= gx + gw
                        && mouseY >= gy && mouseY <= gy + gh && mouseY >= scrollableTop
                        && mouseY <= scrollableBottom;
                Hud.bevel(g, gx, gy, gx + gw, gy + gh, ghov ? Hud.PANEL_HI : Hud.PLATE_DARK,
                        Hud.lighten(Hud.PLATE_DARK, 0.2f), Hud.PANEL_LO);
                g.drawString(font, "✎", gx + gw / 2 - 2, gy + 2, ghov ? Hud.BRASS : Hud.TEXT_GRAY, false);
                if (visibleRow)
                    hits.add(new Hit(gx, Math.max(gy, scrollableTop), gx + gw, Math.min(gy + gh, scrollableBottom), "customize", f.id()));
                // The status text and the row's toggle rectangle stop 4 px left of the button.
                gearRight = gx - 4;
            }

            // status / unlock label
            String status; int sc;
            // Checked in order: missing VIP first, then locked, then shown in flight, then enabled
            // but hidden, then inactive.
            if (!vipOk)        { status = "★ VIP"; sc = 0xFFFFD700; }
            else if (!unlocked) { status = Cosmetics.isExclusive(f.unlockPhase())
                    ? "🏆 Evenement" : "🔒 Phase " + f.unlockPhase();
                    sc = Hud.TEXT_DARK; }
            else if (inFlight) { status = "✔ en vol"; sc = Hud.GREEN; }
            else if (enabled)  { status = "actif (cache)"; sc = Hud.TEXT_GRAY; }
            else               { status = "inactif"; sc = Hud.TEXT_DARK; }
            g.drawString(font, status, gearRight - font.width(status), yy + 5, sc, false);

            if (unlocked && visibleRow) {
                // Only unlocked, visible rows can be toggled, and the area is clipped like the
                // button's.
                hits.add(new Hit(left, Math.max(yy, scrollableTop), gearRight, Math.min(yy + rh, scrollableBottom), "toggle", f.id()));
            }
            // Each row takes 20 px: 18 for the row plus a 2 px gap.
            yy += rh + 2;
        }
        // Adding back the offset gives the full list height; 6 familiars give 120, counting the
        // last gap.
        totalContentHeight = yy + scrollOffset - scrollableTop;
        g.disableScissor();

        if (totalContentHeight > visible) {
            // The thumb shrinks with the visible share of the list, down to at least 20 px; 100
            // visible of 200 gives 50.
            int barH = Math.max(20, visible * visible / totalContentHeight);
            int maxS = totalContentHeight - visible;
            // maxS is positive here because the content is taller than the view; an offset of 50
            // out of 100 with a 50 px thumb places it 25 px down.
            int sbY = scrollableTop + (int) ((float) scrollOffset / maxS * (visible - barH));
            Hud.bevel(g, right + 6, sbY, right + 10, sbY + barH,
                    Hud.COPPER, Hud.lighten(Hud.COPPER, 0.3f), Hud.darken(Hud.COPPER, 0.3f));
        }

        Hud.renderHint(this, g, font);
        super.render(g, mouseX, mouseY, pt);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel notch moves 14 px, and scrolling up (positive sy) lowers the offset.
        int amt = (int)(-sy * 14);
        int visible = scrollableBottom - scrollableTop;
        // Uses the bounds from the last render, so content shorter than the view pins the offset
        // at 0.
        int maxS = Math.max(0, totalContentHeight - visible);
        scrollOffset = Math.max(0, Math.min(maxS, scrollOffset + amt));
        return true;
    }

    private static int darkGreen() { return 0xFF2E6E2E; }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        int tab = Hud.tabAt(this, mx, my);
        // A click on this page's own tab is consumed without reopening the page.
        if (tab >= 0) { if (tab != 5) ClientRankData.openHudPage(tab); return true; }
        for (Hit h : hits) {
            if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()) {
                if ("customize".equals(h.action())) {
                    if (minecraft != null)
                        minecraft.setScreen(new FamiliarCustomizeScreen(h.value()));
                } else {
                    // Sends "on", "off", "formation" or "toggle" with the hit's value, which is
                    // empty for the global switch.
                    PacketDistributor.sendToServer(new SetFamiliarPacket(h.action(), h.value()));
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // 82 and 256 are the GLFW key codes for R and Escape; R moves on to page 6, the Calendrier
        // tab.
        if (k == 82) { ClientRankData.openHudPage(6); return true; } // R → Calendrier
        if (k == 256) { onClose(); return true; }
        return super.keyPressed(k, sc, mod);
    }
}
