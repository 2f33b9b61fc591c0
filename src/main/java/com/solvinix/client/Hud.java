package com.solvinix.client;

import com.solvinix.data.StaffRank;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Shared visual language for the player-facing HUD screens: palette, beveled
 * panels and accents, plus a single tab bar that lets the player switch between
 * the pages.
 */
public final class Hud {
    private Hud() {}

    /** Panel backdrop (full-screen fill behind page content). */
    public static final int BG = 0xFF17130E;
    /** Card fill + bevel colours. */
    public static final int PANEL = 0xFF2A241C;
    public static final int PANEL_HI = 0xFF3D3428;
    public static final int PANEL_LO = 0xFF0E0A06;
    /** Dark fill used for inactive items / recessed wells. */
    public static final int PLATE_DARK = 0xFF1E1813;
    /** Brass accent (active / selected). */
    public static final int BRASS = 0xFFC9A227;
    /** Copper accent (borders, subtle). */
    public static final int COPPER = 0xFFB87333;
    public static final int STEEL_DARK = 0xFF3A352D;
    public static final int TEXT_WHITE = 0xFFEDE6D8;
    public static final int TEXT_GRAY = 0xFFB6AC9A;
    public static final int TEXT_DARK = 0xFF766B5B;
    /** Dark progress-bar well. */
    public static final int BAR_BG = 0xFF0C0905;
    /** Success green. */
    public static final int GREEN = 0xFF6FE36F;

    /** Lighten/darken helpers. */
    public static int lighten(int argb, float f) {
        // Alpha is kept unchanged; each colour channel moves toward 255 by fraction f.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int gg = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // E.g. r = 100 with f = 0.25 gives 100 + 155 * 0.25 = 138.
        r = Math.min(255, (int) (r + (255 - r) * f));
        gg = Math.min(255, (int) (gg + (255 - gg) * f));
        b = Math.min(255, (int) (b + (255 - b) * f));
        return (a << 24) | (r << 16) | (gg << 8) | b;
    }

    public static int darken(int argb, float f) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int gg = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Each channel is scaled by (1 - f) and truncated; f = 0.3 turns 200 into 140. f outside
        // 0..1 is not clamped.
        return (a << 24) | ((int) (r * (1.0f - f)) << 16) | ((int) (gg * (1.0f - f)) << 8) | (int) (b * (1.0f - f));
    }

    /** 3D "machined metal" plate: fill + light top/left edge + dark bottom/right edge. */
    public static void bevel(GuiGraphics g, int x1, int y1, int x2, int y2,
                              int fill, int hi, int lo) {
        // Highlight edges are drawn before shadow edges, so the top-right and bottom-left corner
        // pixels end up dark.
        g.fill(x1, y1, x2, y2, fill);
        g.fill(x1, y1, x2, y1 + 1, hi);
        g.fill(x1, y1, x1 + 1, y2, hi);
        g.fill(x1, y2 - 1, x2, y2, lo);
        g.fill(x2 - 1, y1, x2, y2, lo);
    }

    /** 1-px frame outline (no fill). */
    public static void frame(GuiGraphics g, int x1, int y1, int x2, int y2, int c) {
        g.fill(x1, y1, x2, y1 + 1, c);
        g.fill(x1, y2 - 1, x2, y2, c);
        g.fill(x1, y1, x1 + 1, y2, c);
        g.fill(x2 - 1, y1, x2, y2, c);
    }

    /** Glossy progress bar: coloured fill with a light top band and a dark bottom band. */
    public static void glossBar(GuiGraphics g, int x, int y, int w, int h, int color) {
        if (w <= 0) return;
        // The input's alpha is discarded and the bar is always drawn opaque.
        int base = 0xFF000000 | (color & 0xFFFFFF);
        g.fill(x, y, x + w, y + h, base);
        // Each band is a third of the height, at least 1 px; with h below 3 the bands overlap and
        // the dark band is drawn last.
        int band = Math.max(1, h / 3);
        g.fill(x, y, x + w, y + band, lighten(base, 0.35f));
        g.fill(x, y + h - band, x + w, y + h, darken(base, 0.30f));
    }

    // ── Navigation tabs ──
    public static final String[] TABS = {"Carnet", "Cosmetiques", "Classement", "Reputation", "Warps", "Familiers", "Calendrier"};
    /**
     * Pages are addressed by their index in TABS; the staff tab, when present, takes the index
     * right after the last entry.
     */
    public static final int TAB_TOP = 4, TAB_H = 16, TAB_GAP = 4;
    public static final String STAFF_TAB = "🛡 Staff";

    /** Only get the extra "Staff" tab once they actually hold a staff rank. */
    public static boolean hasStaffTab() {
        return ClientRankData.getOwnStaffRank() != StaffRank.NONE;
    }

    private static int tabCount() {
        return TABS.length + (hasStaffTab() ? 1 : 0);
    }

    private static String tabLabel(int i) {
        return i < TABS.length ? TABS[i] : STAFF_TAB;
    }

    public static int tabWidth(Screen s) {
        int n = tabCount();
        // Tabs share the width minus 96 px and the gaps, at most 100 px each; e.g. width 500 with
        // 7 tabs gives (500 - 96 - 24) / 7 = 54.
        return Math.min(100, (s.width - 96 - (n - 1) * TAB_GAP) / n);
    }

    public static int tabX(Screen s, int idx) {
        return 8 + idx * (tabWidth(s) + TAB_GAP);
    }

    /**
     * Draws the nav tab bar. {@code active} is the current page index.
     */
    public static void renderTabs(Screen s, GuiGraphics g, Font font,
                                   int mouseX, int mouseY, int active) {
        int w = tabWidth(s);
        int n = tabCount();
        for (int i = 0; i < n; i++) {
            int x = tabX(s, i);
            // Any index past the fixed tabs is the staff tab, which gets its own purple frame and
            // text.
            boolean staffTab = i >= TABS.length;
            boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= TAB_TOP && mouseY <= TAB_TOP + TAB_H;
            boolean sel = (i == active);
            bevel(g, x, TAB_TOP, x + w, TAB_TOP + TAB_H,
                    sel ? PANEL : PLATE_DARK, sel ? PANEL_HI : STEEL_DARK, PANEL_LO);
            if (sel) {
                frame(g, x, TAB_TOP, x + w, TAB_TOP + TAB_H, BRASS);
            } else if (hovered) {
                frame(g, x, TAB_TOP, x + w, TAB_TOP + TAB_H, staffTab ? 0xFFAA00AA : COPPER);
            } else if (staffTab) {
                frame(g, x, TAB_TOP, x + w, TAB_TOP + TAB_H, 0xFF5A2A5A);
            }
            int tcol = (sel ? BRASS : (hovered ? TEXT_WHITE : (staffTab ? 0xFFD58CFF : TEXT_GRAY)));
            String label = tabLabel(i);
            int tw = font.width(label);
            g.drawString(font, label, x + w / 2 - tw / 2, TAB_TOP + 4, tcol, false);
        }
    }

    /**
     * Draws a centered card-style button, highlighted when hovered. Returns whether
     * the cursor is inside, so callers can record a click hit.
     */
    public static boolean renderTabButton(GuiGraphics g, Font font,
                                           int x, int y, int w, String label, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + 16;
        bevel(g, x, y, x + w, y + 16,
                hovered ? PANEL : PLATE_DARK,
                hovered ? PANEL_HI : STEEL_DARK, PANEL_LO);
        if (hovered) frame(g, x, y, x + w, y + 16, COPPER);
        g.drawString(font, label, x + w / 2 - font.width(label) / 2, y + 4,
                hovered ? TEXT_WHITE : TEXT_GRAY, false);
        return hovered;
    }

    /** Returns the tab index at (mx, my) or -1. */
    public static int tabAt(Screen s, double mx, double my) {
        int w = tabWidth(s);
        int n = tabCount();
        for (int i = 0; i < n; i++) {
            int x = tabX(s, i);
            // Uses the same geometry as renderTabs, so a click lands on exactly the tab drawn
            // there.
            if (mx >= x && mx <= x + w && my >= TAB_TOP && my <= TAB_TOP + TAB_H) return i;
        }
        return -1;
    }

    /** Bottom hint line — page cycle + close. */
    public static void renderHint(Screen s, GuiGraphics g, Font font) {
        String hint = "[R] page suivante    [Esc] fermer";
        g.drawString(font, hint, s.width / 2 - font.width(hint) / 2, s.height - 12, TEXT_DARK, false);
    }
}
