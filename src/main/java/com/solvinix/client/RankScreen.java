/*
 * Draws a full-screen rank page, rebuilding its whole layout from ClientRankData on every frame.
 * The page has a fixed header with a ten-segment phase gauge and the current grade title. Below it
 * is a clipped, scrollable body: a summary toward the next grade, one card per active stat, the
 * next grade's objectives and a preview of later grades. While drawing, render records clickable
 * rectangles in hits, sets scrollableTop and measures totalContentHeight. mouseClicked and
 * mouseScrolled then act on what the latest frame recorded, so input handling depends on render
 * having run first.
 */
package com.solvinix.client;

import com.solvinix.config.GradeDefinition;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.data.StatType;
import com.solvinix.network.RequestVerificationPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Écran des rangs :
 *  • En-tête fixe avec la jauge des 10 paliers et le grade actuel
 *  • Corps défilant (dans un scissor) : résumé vers le prochain grade, cartes d'axes et objectifs
 */
public class RankScreen extends Screen {

    /**
     * Palette entries are full ARGB values with opaque alpha, so they can go straight to fill and
     * drawString.
     */
    private static final int BG = 0xFF17130E;
    private static final int PANEL = 0xFF2A241C;
    private static final int PANEL_HI = 0xFF3D3428;
    private static final int PANEL_LO = 0xFF0E0A06;
    private static final int PLATE_DARK = 0xFF1E1813;
    private static final int BRASS = 0xFFC9A227;
    private static final int COPPER = 0xFFB87333;
    private static final int STEEL_DARK = 0xFF3A352D;
    private static final int TEXT_WHITE = 0xFFEDE6D8;
    private static final int TEXT_GRAY = 0xFFB6AC9A;
    private static final int TEXT_DARK = 0xFF766B5B;

    private static final int BAR_BG = 0xFF0C0905;
    private static final int GREEN = 0xFF6FE36F;

    /**
     * Plain RGB values without alpha, indexed by phase minus one. Every use either ORs in
     * 0xFF000000 or passes through glossBar, which does it itself.
     */
    private static final int[] PHASE_COLORS = {
        0x9A9A9A,
        0x55FF55,
        0x55FFFF,
        0xFFFF55,
        0xFFAA00,
        0x5599FF,
        0xC050E0,
        0xFF66DD,
        0xFF5555,
        0xFFD700,
    };

    /**
     * Number of pixels the body is shifted upward; mouseScrolled keeps it between 0 and the last
     * measured maximum.
     */
    private int scrollOffset = 0;
    /**
     * Height of all scrollable content as measured at the end of the latest render.
     */
    private int totalContentHeight = 0;
    /**
     * 68 holds only until the first render, which sets it to the header bottom plus 8, that is 88
     * with the fixed header sizes.
     */
    private int scrollableTop = 68;
    /**
     * Edges are tested inclusively in mouseClicked. kind selects the action; value carries the
     * objective id for "verify" and is empty for "open_help".
     */
    private record Hit(int x1, int y1, int x2, int y2, String kind, String value) {}
    /**
     * Rebuilt from scratch on every frame by render.
     */
    private final List<Hit> hits = new ArrayList<>();

    public RankScreen() {
        super(Component.literal("Ranks"));
    }

    /** Enregistre une zone cliquable uniquement si elle est dans la zone de défilement visible */
    private void scrollHit(int x1, int y1, int x2, int y2, String kind, String value) {
        // Same bottom edge as render uses, keeping an 18 px footer below the scrolling body.
        int scrollableBottom = this.height - 18;
        // A target is dropped when it lies wholly above the header edge or below the footer, and
        // cut to the band when partly hidden, so buttons scrolled out of the scissor area cannot
        // be clicked through the fixed header.
        if (y2 <= scrollableTop || y1 >= scrollableBottom) return;
        hits.add(new Hit(x1, Math.max(y1, scrollableTop), x2, Math.min(y2, scrollableBottom), kind, value));
    }

    /**
     * Returning false keeps the game world running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    // Désactive le fond par défaut : on dessine notre propre fond opaque.
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    @Override
    protected void init() { super.init(); }

    // ════════════════════════ Utilitaires visuels ════════════════════════

    private static int lighten(int argb, float f) {
        // Moves each colour channel toward 255 by fraction f and keeps alpha. For example, channel
        // 23 with f 0.35 becomes 23 + 232 × 0.35 = 104.2, truncated to 104.
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        r = Math.min(255, (int) (r + (255 - r) * f));
        g = Math.min(255, (int) (g + (255 - g) * f));
        b = Math.min(255, (int) (b + (255 - b) * f));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scales each channel by 1 − f and keeps alpha. For example, channel 200 with f 0.30 becomes
     * 140.
     */
    private static int darken(int argb, float f) {
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        r = (int) (r * (1f - f));
        g = (int) (g * (1f - f));
        b = (int) (b * (1f - f));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Bordure biseautée : plateau + relief clair (haut/gauche) + ombre (bas/droite) */
    private void bevel(GuiGraphics g, int x1, int y1, int x2, int y2, int fill, int hi, int lo) {
        // The plate is filled first so the four 1 px edges overdraw it. Passing a dark hi and a
        // light lo, as the gauge and bar wells do, gives a sunken look instead of a raised one.
        g.fill(x1, y1, x2, y2, fill);
        g.fill(x1,     y1,     x2, y1 + 1,  hi);
        g.fill(x1,     y1,     x1 + 1, y2,  hi);
        g.fill(x1,     y2 - 1, x2, y2,      lo);
        g.fill(x2 - 1, y1,     x2, y2,      lo);
    }

    /** Cadre plat d'1 px */
    private void frame(GuiGraphics g, int x1, int y1, int x2, int y2, int c) {
        g.fill(x1,     y1,     x2, y1 + 1,  c);
        g.fill(x1,     y2 - 1, x2, y2,      c);
        g.fill(x1,     y1,     x1 + 1, y2,  c);
        g.fill(x2 - 1, y1,     x2, y2,      c);
    }

    /**
     * A 2×2 dark square with a single light pixel at its top-left as a highlight.
     */
    private void rivet(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 2, y + 2, 0xFF5A5048);
        g.fill(x, y, x + 1, y + 1, 0xFF9A8E7A);
    }

    private void cornerRivets(GuiGraphics g, int x1, int y1, int x2, int y2) {
        // Rivets sit 2 px inside each corner; the far side uses x2 − 4 and y2 − 4 because a rivet
        // is 2 px wide plus the 2 px margin.
        rivet(g, x1 + 2, y1 + 2); rivet(g, x2 - 4, y1 + 2);
        rivet(g, x1 + 2, y2 - 4); rivet(g, x2 - 4, y2 - 4);
    }

    /** Barre de progression : corps plein + reflet haut + ombre basse */
    private void glossBar(GuiGraphics g, int x, int y, int w, int h, int color) {
        // A zero or negative width draws nothing, for example a stat bar whose value is 0.
        if (w <= 0) return;
        // Alpha is forced opaque so RGB-only phase colours can be passed in directly.
        int base = 0xFF000000 | (color & 0xFFFFFF);
        g.fill(x, y, x + w, y + h, base);
        // The highlight and shadow bands are each a third of the height, at least 1 px: height 6
        // gives 2, height 18 gives 6.
        int band = Math.max(1, h / 3);
        g.fill(x, y, x + w, y + band, lighten(base, 0.35f));
        g.fill(x, y + h - band, x + w, y + h, darken(base, 0.30f));
    }

    /** Fioritures en fonction du palier */
    private static String phaseGem(int phase) {
        // Phases 1–2 get one diamond, 3–4 two, 5–6 three, 7–8 three sparkles and anything higher
        // three stars. Zero or negative phases fall into the first branch.
        if (phase <= 2) return "◆";
        if (phase <= 4) return "◆◆";
        if (phase <= 6) return "◆◆◆";
        if (phase <= 8) return "✦✦✦";
        return "★★★";
    }

    // ════════════════════════ Rendu ════════════════════════

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Clearing first means regions from the previous frame's layout can no longer be clicked
        // once the layout has moved.
        hits.clear();

        // ── Fond + bordure extérieure d'écran ──
        graphics.fill(0, 0, this.width, this.height, BG);
        frame(graphics, 2, 2, this.width - 2, this.height - 2, STEEL_DARK);

        // ── Onglets de page + bouton Aider ──
        Hud.renderTabs(this, graphics, this.font, mouseX, mouseY, 0);
        int abw = 72;
        int abx = this.width - abw - 8;
        int aby = 4;
        Hud.renderTabButton(graphics, this.font, abx, aby, abw, "✋ Aider", mouseX, mouseY);
        // The help button sits in the fixed top strip outside the clipped body, so its hit is
        // added directly rather than through scrollHit.
        hits.add(new Hit(abx, aby, abx + abw, aby + 16, "open_help", ""));

        int centerX = this.width / 2;
        // The panel is at most 400 px wide and keeps at least 20 px on each side in narrow
        // windows.
        int panelWidth = Math.min(400, this.width - 40);
        int panelLeft = centerX - panelWidth / 2;
        int panelRight = panelLeft + panelWidth;

        GradeDefinition currentGrade = ClientRankData.getCurrentGrade();
        GradeDefinition nextGrade = ClientRankData.getNextGrade();

        // ═══════════════ EN-TÊTE FIXE (ne défile pas) ═══════════════
        int top = 24;
        // With top 24 the fixed rows fall at: gauge band 30, title 55, subtitle 68 and header
        // bottom 80.
        int phaseBandY = top + 6;
        int phaseBandH = 18;
        int titleY = phaseBandY + phaseBandH + 7;
        int subtitleY = titleY + 13;
        int headerBottom = subtitleY + 12;

        // Panneau d'en-tête
        bevel(graphics, panelLeft - 6, top, panelRight + 6, headerBottom, PANEL, PANEL_HI, PANEL_LO);
        frame(graphics, panelLeft - 6, top, panelRight + 6, headerBottom, BRASS);
        cornerRivets(graphics, panelLeft - 6, top, panelRight + 6, headerBottom);

        // ── Jauge de progression des 10 paliers ──
        int gaugeLeft = panelLeft + 2;
        int gaugeRight = panelRight - 2;
        int gaugeW = gaugeRight - gaugeLeft;
        bevel(graphics, gaugeLeft - 1, phaseBandY - 1, gaugeRight + 1, phaseBandY + phaseBandH + 1,
                PLATE_DARK, PANEL_LO, PANEL_HI);

        // Segment edges use i × gaugeW / 10, multiplying before dividing, so the ten segments tile
        // the gauge exactly. With gaugeW 396 the edges fall at 0, 39, 79, 118 and so on, ending at
        // 396. The current phase gets a glossy framed segment, earlier phases a dimmed plate,
        // later ones steel. With no current grade, every segment counts as unreached.
        for (int i = 0; i < 10; i++) {
            int px = gaugeLeft + (i * gaugeW / 10);
            int pxNext = gaugeLeft + ((i + 1) * gaugeW / 10);
            boolean isCurrent = currentGrade != null && currentGrade.phase() == i + 1;
            boolean reached = currentGrade != null && currentGrade.phase() >= i + 1;
            int col = PHASE_COLORS[i];

            if (isCurrent) {
                glossBar(graphics, px + 1, phaseBandY, pxNext - px - 2, phaseBandH, col);
                frame(graphics, px, phaseBandY - 1, pxNext, phaseBandY + phaseBandH + 1, lighten(0xFF000000 | col, 0.5f));
            } else if (reached) {
                int dim = darken(0xFF000000 | col, 0.45f);
                bevel(graphics, px + 1, phaseBandY, pxNext - 1, phaseBandY + phaseBandH, dim, lighten(dim, 0.2f), PANEL_LO);
            } else {
                bevel(graphics, px + 1, phaseBandY, pxNext - 1, phaseBandY + phaseBandH, STEEL_DARK, lighten(STEEL_DARK, 0.15f), PANEL_LO);
            }
            String num = String.valueOf(i + 1);
            int tw = font.width(num);
            int tcol = isCurrent ? 0xFF1A1206 : (reached ? TEXT_WHITE : TEXT_DARK);
            graphics.drawString(font, num, (px + pxNext) / 2 - tw / 2, phaseBandY + 5, tcol, false);
        }

        // ── Nom de grade actuel ──
        if (currentGrade != null) {
            int gradeColor = 0xFF000000 | currentGrade.color();
            String gem = phaseGem(currentGrade.phase());
            String title = gem + "  " + currentGrade.displayName() + "  " + gem;
            int tw = font.width(title);
            // The title is drawn twice: a darkened copy offset by 1 px, then the real colour with
            // its own shadow, which thickens the drop shadow.
            graphics.drawString(font, title, centerX - tw / 2 + 1, titleY + 1, darken(gradeColor, 0.6f), false);
            graphics.drawString(font, title, centerX - tw / 2, titleY, gradeColor, true);

            // The index is shown 1-based; index 2 out of 10 grades reads "Grade 3 / 10".
            String subtitle = "Grade " + (ClientRankData.getGradeIndex() + 1) + " / " + ClientRankData.getGrades().size();
            int sw = font.width(subtitle);
            graphics.drawString(font, subtitle, centerX - sw / 2, subtitleY, TEXT_GRAY, false);
        }

        // ═══════════════ ZONE DÉFILANTE (les onglets/en-tête ne défilent pas) ═══════════════
        scrollableTop = headerBottom + 8;
        int scrollableBottom = this.height - 18;
        // The body runs from scrollableTop to 18 px above the screen bottom; a 480 px tall screen
        // gives 480 − 18 − 88 = 374 px.
        int visibleHeight = scrollableBottom - scrollableTop;

        // Everything drawn until disableScissor is clipped to this band, hiding content scrolled
        // above or below it. The band spans the outer panels including their 6 px overhang.
        graphics.enableScissor(panelLeft - 6, scrollableTop, panelRight + 6, scrollableBottom);
        // y starts shifted up by scrollOffset, and each block below advances y by its own height,
        // so y ends at the bottom of the content.
        int y = scrollableTop - scrollOffset;
        StatType[] types = StatType.values();

        // ── Résumé vers le prochain grade ──
        if (nextGrade != null) {
            bevel(graphics, panelLeft - 6, y, panelRight + 6, y + 26, PANEL, PANEL_HI, PANEL_LO);
            graphics.fill(panelLeft - 6, y, panelLeft - 3, y + 26, COPPER);
            String nextLabel = "OBJECTIF : " + nextGrade.displayName();
            graphics.drawString(font, nextLabel, panelLeft + 2, y + 3, 0xFF000000 | nextGrade.color(), false);

            // Only active stats with a positive threshold for the next grade are counted. Three
            // active stats with thresholds 500, 0 and 200 against values 600, any and 150 give
            // "Axes 1/2".
            int axesMet = 0;
            int axesTotal = 0;
            for (StatType t : types) {
                if (!ClientRankData.isStatActive(t)) continue;
                long th = nextGrade.getThreshold(t);
                if (th <= 0) continue;
                axesTotal++;
                if (ClientRankData.getStat(t) >= th) axesMet++;
            }
            List<ObjectiveDefinition> nextObjs = ClientRankData.getObjectivesForGrade(nextGrade.id());
            int objDone = 0;
            for (ObjectiveDefinition o : nextObjs) {
                if (ClientRankData.isObjectiveValidated(o.id())) objDone++;
            }
            // Ready requires every counted axis and every objective to be met. With no thresholds
            // and no objectives, both counts are 0/0 and the line still reads ready.
            boolean allReady = axesMet == axesTotal && objDone == nextObjs.size();
            String summary = "Axes " + axesMet + "/" + axesTotal + "    Objectifs " + objDone + "/" + nextObjs.size()
                    + (allReady ? "    PRET A MONTER" : "");
            graphics.drawString(font, summary, panelLeft + 2, y + 15,
                    allReady ? GREEN : TEXT_GRAY, false);
            y += 32;
        } else {
            bevel(graphics, panelLeft - 6, y, panelRight + 6, y + 18, PANEL, PANEL_HI, PANEL_LO);
            String maxed = "★ GRADE MAXIMUM ATTEINT ★";
            graphics.drawString(font, maxed, centerX - font.width(maxed) / 2, y + 5, BRASS, true);
            y += 24;
        }

        // ═══════════════ CARTES D'AXES ═══════════════
        int statHeight = 24;
        // One card per active stat, stepping 24 px while drawing 22, which leaves a 2 px gap
        // between cards.
        for (StatType type : types) {
            if (!ClientRankData.isStatActive(type)) continue;
            long value = ClientRankData.getStat(type);
            // Without a next grade the threshold is 0, so every card counts as met and its bar is
            // drawn full and green.
            long threshold = nextGrade != null ? nextGrade.getThreshold(type) : 0;
            boolean met = threshold <= 0 || value >= threshold;

            bevel(graphics, panelLeft, y, panelRight, y + statHeight - 2, PANEL, PANEL_HI, PANEL_LO);

            graphics.drawString(font, type.getDisplayName(), panelLeft + 6, y + 3,
                    met ? GREEN : TEXT_GRAY, false);

            String valueStr;
            if (threshold > 0) {
                // Integer percent computed in long and capped at 100: 750 of 1000 gives 75, and
                // 2500 of 1000 gives 250, shown as 100.
                long pct = Math.min(100, value * 100 / threshold);
                valueStr = (met ? "✔ " : "") + String.format("%,d / %,d (%d%%)", value, threshold, pct);
            } else {
                valueStr = String.format("%,d", value);
            }
            int vw = font.width(valueStr);
            graphics.drawString(font, valueStr, panelRight - vw - 6, y + 3,
                    met ? GREEN : TEXT_WHITE, false);

            // Barre de progression
            int barY = y + 14;
            int barH = 6;
            int barX = panelLeft + 6;
            int barW = panelWidth - 12;
            bevel(graphics, barX, barY, barX + barW, barY + barH, BAR_BG, PANEL_LO, PANEL_HI);

            if (threshold > 0) {
                // The fill is the bar width times capped progress; at full panel width barW is
                // 388, so 75 % fills 291 px. Unmet bars take the colour of the current grade's
                // phase.
                float progress = Math.min(1.0f, (float) value / threshold);
                int filled = (int) (barW * progress);
                int fillCol = met ? GREEN : getPhaseColor(currentGrade);
                glossBar(graphics, barX, barY, filled, barH, fillCol);
            } else {
                glossBar(graphics, barX, barY, barW, barH, GREEN);
            }

            y += statHeight;
        }

        // ═══════════════ OBJECTIFS (prochain grade + prévisualisation des grades suivants) ═══════════════
        if (nextGrade != null) {
            List<ObjectiveDefinition> objectives = ClientRankData.getObjectivesForGrade(nextGrade.id());
            if (!objectives.isEmpty()) {
                y += 8;
                bevel(graphics, panelLeft - 6, y, panelRight + 6, y + 16, STEEL_DARK, lighten(STEEL_DARK, 0.2f), PANEL_LO);
                String objTitle = "⚒ OBJECTIFS — " + nextGrade.displayName();
                graphics.drawString(font, objTitle, centerX - font.width(objTitle) / 2, y + 4, BRASS, true);
                y += 22;

                for (ObjectiveDefinition obj : objectives) {
                    boolean validated = ClientRankData.isObjectiveValidated(obj.id());
                    boolean submitted = ClientRankData.isOwnObjectiveSubmitted(obj.id());
                    long remaining = ClientRankData.getOwnSubmissionRemaining(obj.id());
                    boolean activeTimer = remaining > 0;

                    int textLeft = panelLeft + 18;
                    // 74 px is kept free for the 66 px button and its margins; validated rows have
                    // no button, so their text may use the full width.
                    int actionW = validated ? 0 : 74;
                    int wrapW = (panelRight - 6) - actionW - textLeft;
                    List<FormattedCharSequence> nameLines = font.split(Component.literal(obj.displayName()), wrapW);
                    List<FormattedCharSequence> descLines = font.split(Component.literal(obj.description()), wrapW);
                    int lineH = 10;
                    // Row height follows the wrapped line count with a minimum of 26. One name
                    // line plus one description line gives 28; a name line alone gives 26.
                    int rh = Math.max(26, 8 + (nameLines.size() + descLines.size()) * lineH);

                    bevel(graphics, panelLeft, y, panelRight, y + rh - 2, PANEL, PANEL_HI, PANEL_LO);
                    // The left stripe shows state: green when validated, brass when the player's
                    // own submission is pending, red otherwise.
                    graphics.fill(panelLeft, y, panelLeft + 3, y + rh - 2,
                            validated ? GREEN : (submitted ? BRASS : 0xFFCC4444));

                    graphics.drawString(font, validated ? "✔" : (submitted ? "⏳" : "✘"),
                            panelLeft + 7, y + 4,
                            validated ? GREEN : (submitted ? BRASS : 0xFFFF6666), false);

                    int ty = y + 4;
                    for (FormattedCharSequence line : nameLines) {
                        graphics.drawString(font, line, textLeft, ty, validated ? GREEN : TEXT_WHITE, false);
                        ty += lineH;
                    }
                    for (FormattedCharSequence line : descLines) {
                        graphics.drawString(font, line, textLeft, ty, TEXT_DARK, false);
                        ty += lineH;
                    }

                    if (!validated) {
                        int bw = 66, bh = 16;
                        int bx = panelRight - bw - 4;
                        // Centres the button in the drawn part of the row; with rh 28 the button
                        // top is y + 5.
                        int by = y + (rh - 2 - bh) / 2;
                        // While the player's own submission has seconds remaining, a grey
                        // countdown is drawn and no hit is registered, so it cannot be clicked.
                        if (activeTimer) {
                            bevel(graphics, bx, by, bx + bw, by + bh, STEEL_DARK, lighten(STEEL_DARK, 0.15f), PANEL_LO);
                            String bl = "⏳ " + remaining + "s";
                            graphics.drawString(font, bl, bx + bw / 2 - font.width(bl) / 2, by + 4, TEXT_GRAY, false);
                        } else {
                            boolean hov = mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + bh;
                            bevel(graphics, bx, by, bx + bw, by + bh,
                                    hov ? COPPER : darken(COPPER, 0.25f), lighten(COPPER, 0.25f), darken(COPPER, 0.4f));
                            String bl = "Appeler";
                            graphics.drawString(font, bl, bx + bw / 2 - font.width(bl) / 2, by + 4, 0xFF1A1206, false);
                            // Registered through scrollHit so the button is clickable only where
                            // it is visible inside the scrolling band.
                            scrollHit(bx, by, bx + bw, by + bh, "verify", obj.id());
                        }
                    }
                    y += rh;
                }
            }

            // Prévisualisation des objectifs des grades suivants
            List<GradeDefinition> grades = ClientRankData.getGrades();
            int gi = ClientRankData.getGradeIndex();
            // The preview skips gi + 1, the next grade already listed above, and covers up to
            // three grades after it, stopping at the end of the list. gi 3 with ten grades gives
            // indices 5, 6 and 7.
            int from = gi + 2;
            int to = Math.min(grades.size(), gi + 5);
            boolean shownHeader = false;
            for (int gIdx = from; gIdx < to; gIdx++) {
                List<ObjectiveDefinition> ups = ClientRankData.getObjectivesForGrade(grades.get(gIdx).id());
                if (ups.isEmpty()) continue;
                // The section header is drawn once, before the first previewed grade that has
                // objectives; grades without objectives are skipped.
                if (!shownHeader) {
                    y += 10;
                    bevel(graphics, panelLeft - 6, y, panelRight + 6, y + 16, STEEL_DARK, lighten(STEEL_DARK, 0.2f), PANEL_LO);
                    String t = "⏳ A PREPARER (grades suivants)";
                    graphics.drawString(font, t, centerX - font.width(t) / 2, y + 4, COPPER, true);
                    y += 22;
                    shownHeader = true;
                }
                GradeDefinition gd = grades.get(gIdx);
                graphics.drawString(font, gd.displayName(), panelLeft + 2, y, 0xFF000000 | gd.color(), false);
                y += 12;
                for (ObjectiveDefinition obj : ups) {
                    boolean validated = ClientRankData.isObjectiveValidated(obj.id());
                    graphics.drawString(font, (validated ? "✔ " : "• ") + obj.displayName(),
                            panelLeft + 10, y, validated ? GREEN : TEXT_GRAY, false);
                    y += 11;
                }
                y += 4;
            }
        }

        // y started at scrollableTop − scrollOffset, so adding the offset back gives the content
        // height regardless of the current scroll position.
        totalContentHeight = y + scrollOffset - scrollableTop;
        // Clipping must end here so the scrollbar, which sits right of the clipped band, is drawn.
        graphics.disableScissor();

        // ── Scrollbar ──
        if (totalContentHeight > visibleHeight) {
            // Thumb size is proportional to the visible share, at least 20 px. Visible 300 of 600
            // gives 150; maxScroll 300 at offset 150 puts the thumb top at scrollableTop + 75. The
            // surrounding check keeps maxScroll positive, so the division is never by zero.
            int barH = Math.max(20, visibleHeight * visibleHeight / totalContentHeight);
            int maxScroll = totalContentHeight - visibleHeight;
            int sbY = scrollableTop + (int) ((float) scrollOffset / maxScroll * (visibleHeight - barH));
            graphics.fill(panelRight + 8, scrollableTop, panelRight + 10, scrollableBottom, PLATE_DARK);
            bevel(graphics, panelRight + 7, sbY, panelRight + 11, sbY + barH,
                    COPPER, lighten(COPPER, 0.3f), darken(COPPER, 0.3f));
        }

        Hud.renderHint(this, graphics, this.font);
        // Runs last so whatever it draws sits above the custom panels; the empty renderBackground
        // override keeps it from painting over them.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Maps phases 1 to 10 to an opaque phase colour. A null grade or an out-of-range phase gets
     * the grey used for phase 1.
     */
    private int getPhaseColor(GradeDefinition grade) {
        if (grade == null) return 0xFF9A9A9A;
        int phase = grade.phase();
        if (phase >= 1 && phase <= PHASE_COLORS.length) return 0xFF000000 | PHASE_COLORS[phase - 1];
        return 0xFF9A9A9A;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A wheel step up, with positive scrollY, gives a negative amount and moves toward the
        // top; each notch is 12 px.
        int scrollAmount = (int)(-scrollY * 12);
        int visibleHeight = (this.height - 18) - scrollableTop;
        // Uses the scrollableTop and content height from the latest render; when the content fits,
        // the maximum is 0 and the offset stays at 0.
        int maxScroll = Math.max(0, totalContentHeight - visibleHeight);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset + scrollAmount));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tabs are checked before hits. Index 0, the index this screen passes to renderTabs,
        // consumes the click without opening anything.
        int tab = Hud.tabAt(this, mouseX, mouseY);
        if (tab >= 0) { if (tab != 0) ClientRankData.openHudPage(tab); return true; }
        // Hits are tested in the order they were added, and the first match consumes the click.
        // "open_help" opens the peer validation screen; "verify" sends the server a request naming
        // the objective id.
        for (Hit h : hits) {
            if (mouseX >= h.x1() && mouseX <= h.x2() && mouseY >= h.y1() && mouseY <= h.y2()) {
                if (h.kind().equals("open_help")) {
                    ClientRankData.openPeerValidationScreen();
                } else if (h.kind().equals("verify")) {
                    PacketDistributor.sendToServer(new RequestVerificationPacket(h.value()));
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // R ouvre la page HUD 1, Échap ferme
        if (keyCode == 82) { ClientRankData.openHudPage(1); return true; }
        if (keyCode == 256) { this.onClose(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
