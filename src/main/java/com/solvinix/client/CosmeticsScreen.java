/*
 * Builds a scrollable cosmetics menu that is laid out again from scratch each frame. During a
 * frame, render reads the player's current choices from ClientRankData and draws each section top
 * to bottom. As it draws, it records every clickable rectangle in the hits list. mouseClicked then
 * tests the click against the hits from the last frame and sends the matching kind/value pair to
 * the server as a SetCosmeticPacket. Scroll position and total content height are shared between
 * render and mouseScrolled, so the scroll limit always comes from the previous frame's layout.
 */
package com.solvinix.client;

import com.solvinix.data.Cosmetics;
import com.solvinix.network.SetCosmeticPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Cosmetics screen: effect toggles, aura colors, animated-name palette, trails,
 * ground auras, body shapes, kill effects, movement effects, gems and emblems.
 * Entries unlock with the player's phase; clicking an unlocked entry sends the
 * choice to the server.
 */
public class CosmeticsScreen extends Screen {

    /** One clickable hit zone. */
    private record Hit(int x1, int y1, int x2, int y2, String kind, String value) {}

    /**
     * Cleared and refilled on every render, so clicks only match what the last frame actually
     * drew; registration order is draw order, and the first match wins.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Pixels scrolled down from the top of the content; kept within 0..(totalContentHeight -
     * visible) by mouseScrolled.
     */
    private int scrollOffset = 0;
    /**
     * Height of all content as measured by the last render; zero until the first frame, which
     * means no scrolling is possible before then.
     */
    private int totalContentHeight = 0;
    /**
     * Used by addHit and mouseClicked as the upper clip edge; render overwrites it with 42, so 44
     * only applies before a frame with a player has been drawn.
     */
    private int scrollableTop = 44; // top of the scrollable content area

    /**
     * Aura grid pitch is SW + GAP = 26 px; with a 360 px panel, offsets 0..338 fit, giving 14
     * swatches per row including the grade swatch.
     */
    private static final int SW = 22, SH = 18, GAP = 4; // aura swatch grid
    private static final int PSW = 16, PSH = 14, PGAP = 3; // per-element palette chips

    public CosmeticsScreen() {
        super(Component.literal("Cosmetiques"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // No background to show world
    }

    /**
     * Floors the synced phase at 1, so a missing or zero phase still behaves as phase 1 for every
     * unlock comparison below.
     */
    private int ownPhase() {
        return Math.max(1, ClientRankData.getOwnCosmeticPhase());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Hits must be rebuilt here because row positions move with scrollOffset and with which
        // element is selected (palette sub-rows appear only under the selected one).
        hits.clear();
        g.fill(0, 0, width, height, 0xFF17130E);
        Hud.frame(g, 2, 2, width - 2, height - 2, 0xFF3A352D);
        Hud.renderTabs(this, g, font, mouseX, mouseY, 1);

        int cx = width / 2;
        // Panel is at most 360 px wide but keeps a 20 px margin on each side on narrow screens,
        // e.g. width 300 gives panelW 260.
        int panelW = Math.min(360, width - 40);
        int left = cx - panelW / 2, right = left + panelW;
        String title = "COSMETIQUES";
        g.drawString(font, title, cx - font.width(title) / 2, 26, 0xFFC9A227, true);

        UUID self = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getUUID() : null;
        // Without a local player there is nothing to look up, so only the tabs, title and hint are
        // drawn and no hits are registered.
        if (self == null) {
            Hud.renderHint(this, g, font);
            super.render(g, mouseX, mouseY, pt);
            return;
        }
        int phase = ownPhase();
        scrollableTop = 42;
        int scrollableBottom = height - 18;
        int visible = scrollableBottom - scrollableTop;

        // Scissor for scrollable content
        g.enableScissor(left - 4, scrollableTop, right + 6, scrollableBottom);

        // Content starts above the visible top by the scroll amount; everything below is
        // positioned relative to this running y, and each helper returns the next free y.
        int y = scrollableTop - scrollOffset;

        // ── Effects toggles (unlock at their phases) ──
        y = drawToggle(g, left, right, y, "Halo de prestige", ClientRankData.getPlayerGlow(self),
            "glow", phase < 3 ? "phase 3" : null, mouseX, mouseY);
        y = drawToggle(g, left, right, y, "Effets (trainee + aura de sol + actions)", ClientRankData.getPlayerParticles(self),
            "particles", null, mouseX, mouseY);
        y = drawToggle(g, left, right, y, "Nom anime (arc-en-ciel)", ClientRankData.getPlayerAnimatedName(self),
            "animname", phase < 8 ? "phase 8" : null, mouseX, mouseY);
        y = drawToggle(g, left, right, y, "Aura corps (glow colore)", ClientRankData.getPlayerBodyAura(self),
                       "bodyaura", phase < 5 ? "phase 5" : null, mouseX, mouseY);
        y += 6;

        // ── Aura color palette ──
        y = header(g, left, y, "COULEUR DU HALO & DE L'AURA CORPS", "(couleur par defaut des effets ; Iridescent = arc-en-ciel)");
        // A negative value means no explicit color was chosen, and the "G" grade swatch is ringed
        // in that case.
        int curAura = ClientRankData.getPlayerAura(self);
        // "Grade color" swatch (no explicit color)
        int sx = left;
        Hud.bevel(g, sx, y, sx + SW, y + SH, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        g.drawString(font, "G", sx + SW / 2 - font.width("G") / 2, y + 5, 0xFFEDE6D8, false);
        if (curAura < 0) Hud.frame(g, sx, y, sx + SW, y + SH, 0xFFC9A227);
        addHit(sx, y, sx + SW, y + SH, "aura", "grade");
        sx += SW + GAP;
        for (Cosmetics.AuraColor a : Cosmetics.auras()) {
            // Wraps to a new row when the next swatch would cross the panel's right edge.
            if (sx + SW > right) { sx = left; y += SH + GAP; }
            boolean unlocked = a.phase() <= phase;
            drawColorSwatch(g, sx, y, SW, SH, a, unlocked, unlocked && curAura == a.color(), false);
            // Locked swatches are drawn with their unlock phase but get no hit, so they cannot be
            // clicked.
            if (unlocked) addHit(sx, y, sx + SW, y + SH, "aura", a.id());
            sx += SW + GAP;
        }
        y += SH + 8;

        // ── Animated-name color variations (phase 8) ──
        boolean animUnlocked = phase >= 8;
        y = header(g, left, y, "VARIATIONS DU NOM ANIME" + (animUnlocked ? "" : " (phase 8)"), null);
        int[] palette = ClientRankData.getPlayerAnimatedColors(self);
        // An empty palette is read as full rainbow mode; checking colors turns it into a cycle
        // through just those colors.
        boolean rainbow = palette.length == 0;
        int asx = left;
        // The iridescent swatch = the default cycles every color.
        drawRainbowSwatch(g, asx, y, SW, SH, rainbow && animUnlocked);
        if (animUnlocked) addHit(asx, y, asx + SW, y + SH, "animcolor", "__rgb__");
        asx += SW + GAP;
        for (Cosmetics.AuraColor a : Cosmetics.auras()) {
            if (asx + SW > right) { asx = left; y += SH + GAP; }
            drawColorSwatch(g, asx, y, SW, SH, a, true, false, containsColor(palette, a.color()));
            if (animUnlocked) addHit(asx, y, asx + SW, y + SH, "animcolor", a.id());
            asx += SW + GAP;
        }
        y += SH + 6;
        g.drawString(font, rainbow ? "Mode arc-en-ciel RGB complet (coche des couleurs pour varier)"
                : "Cycle entre " + palette.length + " couleur(s) \u2014 re-coche pour retirer", left, y, 0xFF766B5B, false);
        y += 14;

        // ── Trails ──
        y = header(g, left, y, "TRAINEE", "(suit tes deplacements, s'efface derriere toi)");
        String curTrail = ClientRankData.getPlayerTrail(self);
        for (Cosmetics.Trail tr : Cosmetics.trails()) {
            // "none" and "auto" are always selectable; other trails go through Cosmetics.canSelect
            // with phase and any owned "trail:<id>" unlock.
            boolean free = tr.id().equals("none") || tr.id().equals("auto");
            boolean unlocked = free || Cosmetics.canSelect(tr.phase(), phase, ClientRankData.hasOwnUnlock("trail:" + tr.id()));
            String label = tr.displayName();
            // For "auto", the label shows which trail it currently resolves to at this phase via
            // bestTrail.
            if (tr.id().equals("auto")) label += "  (" + Cosmetics.trailById(Cosmetics.bestTrail(phase)).displayName() + ")";
            boolean selected = tr.id().equals(curTrail);
            y = drawRow(g, left, right, y, label, unlocked, selected, tr.phase(), "trail", tr.id());
            // Palette sub-row under the selected trail.
            if (selected && !tr.id().equals("none")) {
                y = drawPaletteRow(g, left, right, y, phase, "trailcolor",
                                   ClientRankData.getPlayerTrailColors(self),
                                   ClientRankData.getPlayerTrailRainbow(self),
                                   tr.id().equals("etendard") ? "rayures du drapeau" : "degrade le long de la trainee");
                // Rocket trails also take a cadence.
                if (tr.id().equals("artifices") || tr.id().equals("mega_artifices")) {
                    y = drawRateRow(g, left, right, y, ClientRankData.getPlayerFxRate(self));
                }
            }
        }
        y += 6;

        // ── Ground auras ──
        y = header(g, left, y, "AURA DE SOL", "(autour de toi, en permanence)");
        String curGround = ClientRankData.getPlayerGround(self);
        for (Cosmetics.Ground gr : Cosmetics.grounds()) {
            boolean unlocked = Cosmetics.canSelect(gr.phase(), phase, ClientRankData.hasOwnUnlock("ground:" + gr.id()));
            boolean selected = gr.id().equals(curGround);
            y = drawRow(g, left, right, y, gr.displayName(), unlocked, selected, gr.phase(), "ground", gr.id());
            if (selected && !gr.id().equals("none")) {
                y = drawPaletteRow(g, left, right, y, phase, "groundcolor",
                                   ClientRankData.getPlayerGroundColors(self),
                                   ClientRankData.getPlayerGroundRainbow(self),
                                   "une couleur par element (anneaux, orbes, rayons)");
            }
        }
        y += 6;

        // ── Body shapes ──
        y = header(g, left, y, "CORPS", "(porte autour de toi : aureole, bouclier, dome, manteau, cage)");
        String curBody = ClientRankData.getPlayerBody(self);
        for (Cosmetics.Body bd : Cosmetics.bodies()) {
            boolean unlocked = Cosmetics.canSelect(bd.phase(), phase, ClientRankData.hasOwnUnlock("body:" + bd.id()));
            boolean selected = bd.id().equals(curBody);
            y = drawRow(g, left, right, y, bd.displayName(), unlocked, selected, bd.phase(), "body", bd.id());
            if (selected && !bd.id().equals("none")) {
                y = drawPaletteRow(g, left, right, y, phase, "bodycolor",
                                   ClientRankData.getPlayerBodyColors(self),
                                   ClientRankData.getPlayerBodyRainbow(self),
                                   "une couleur par arete / cote / rayon");
            }
        }
        y += 6;

        // ── Kill effects ──
        y = header(g, left, y, "FINISH", "(a chaque kill : monstre, animal, joueur)");
        String curKill = ClientRankData.getPlayerKill(self);
        for (Cosmetics.Kill kl : Cosmetics.kills()) {
            boolean unlocked = Cosmetics.canSelect(kl.phase(), phase, ClientRankData.hasOwnUnlock("kill:" + kl.id()));
            boolean selected = kl.id().equals(curKill);
            y = drawRow(g, left, right, y, kl.displayName(), unlocked, selected, kl.phase(), "kill", kl.id());
            if (selected && !kl.id().equals("none")) {
                y = drawPaletteRow(g, left, right, y, phase, "killcolor",
                                   ClientRankData.getPlayerKillColors(self),
                                   ClientRankData.getPlayerKillRainbow(self),
                                   "couleurs de l'explosion / des ames / du sceau");
            }
        }
        y += 6;

        // ── Action particles ──
        y = header(g, left, y, "MOUVEMENTS", "(saut, atterrissage, sprint, plongeon)");
        String curAction = ClientRankData.getPlayerAction(self);
        for (Cosmetics.Action ac : Cosmetics.actions()) {
            boolean unlocked = Cosmetics.canSelect(ac.phase(), phase, ClientRankData.hasOwnUnlock("action:" + ac.id()));
            boolean selected = ac.id().equals(curAction);
            y = drawRow(g, left, right, y, ac.displayName(), unlocked, selected, ac.phase(), "action", ac.id());
            // Unlike the other sections, any selected action, including its first entry, gets a
            // palette row.
            if (selected) {
                y = drawPaletteRow(g, left, right, y, phase, "actioncolor",
                                   ClientRankData.getPlayerActionColors(self),
                                   ClientRankData.getPlayerActionRainbow(self),
                                   "remplace la couleur signature du style");
            }
        }
        y += 6;

        // ── Gems ──
        y = header(g, left, y, "GEMMES (plaque)", null);
        String curGem = ClientRankData.getPlayerGem(self);
        for (Cosmetics.GemStyle gs : Cosmetics.gems()) {
            // Gems use a plain phase comparison with no unlock lookup, and they have their own row
            // drawing so a preview string can sit before the name.
            boolean unlocked = gs.phase() <= phase;
            int rh = 18;
            Hud.bevel(g, left, y, right, y + rh, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
            if (gs.id().equals(curGem)) g.fill(left, y, left + 3, y + rh, 0xFF6FE36F);
            String preview = Cosmetics.gemString(gs.id(), Math.max(phase, 1));
            g.drawString(font, preview, left + 8, y + 5, unlocked ? 0xFFC9A227 : 0xFF766B5B, false);
            g.drawString(font, gs.displayName(), left + 56, y + 5, unlocked ? 0xFFEDE6D8 : 0xFF766B5B, false);
            if (!unlocked) {
                String lk = "phase " + gs.phase();
                g.drawString(font, lk, right - 8 - font.width(lk), y + 5, 0xFF766B5B, false);
            } else addHit(left, y, right, y + rh, "gem", gs.id());
            y += rh + 3;
        }
        y += 6;

        // ── Emblems ──
        y = header(g, left, y, "EMBLEME (au-dessus du nom)", null);
        String curEmblem = ClientRankData.getPlayerEmblem(self);
        for (Cosmetics.Emblem em : Cosmetics.emblems()) {
            boolean unlocked = em.phase() <= phase;
            // An empty symbol leaves just the display name; otherwise the symbol is prefixed with
            // two spaces.
            String label = em.symbol().isEmpty() ? em.displayName() : em.symbol() + "  " + em.displayName();
            y = drawRow(g, left, right, y, label, unlocked, em.id().equals(curEmblem), em.phase(), "emblem", em.id());
        }

        // Since y began at scrollableTop - scrollOffset, this recovers the full laid-out height no
        // matter how far the view is scrolled; e.g. top 42, offset 100, final y 500 gives 558.
        totalContentHeight = y + scrollOffset - scrollableTop;

        // End scissor
        g.disableScissor();

        // Draw scrollbar if needed
        if (totalContentHeight > visible) {
            // Thumb size is proportional to the visible fraction, with a 20 px minimum; e.g.
            // visible 200 and total 500 give 80.
            int bh = Math.max(20, (visible * visible) / totalContentHeight);
            int maxS = totalContentHeight - visible;
            // Maps offset 0..maxS onto the track; with the numbers above and offset 150, the thumb
            // starts 0.5 × 120 = 60 px below the top. maxS is non-zero here because this branch
            // requires total > visible.
            int sbY = scrollableTop + (int)((float)scrollOffset / maxS * (visible - bh));
            Hud.bevel(g, right + 6, sbY, right + 10, sbY + bh, 0xFFB87333, Hud.lighten(0xFFB87333, 0.3f), Hud.darken(0xFFB87333, 0.3f));
        }

        Hud.renderHint(this, g, font);
        super.render(g, mouseX, mouseY, pt);
    }

    /** Small section header: title + optional faded note. Returns next y. */
    private int header(GuiGraphics g, int left, int y, String title, String sub) {
        // Title and optional note share one line; the note is placed right after the title's
        // measured width.
        g.drawString(font, title, left, y, 0xFFB87333, false);
        if (sub != null) g.drawString(font, sub, left + font.width(title) + 6, y, 0xFF766B5B, false);
        return y + 12;
    }

    /** Cadence steps for the rocket trails; the index is sent as the value. */
    private static final String[] RATE_LABELS = {"Discret", "Calme", "Normal", "Intense", "Deluge"};

    /** A row of small pill buttons picking a firework-sequence rate. */
    private int drawRateRow(GuiGraphics g, int left, int right, int y, int current) {
        // Pills are laid out left to right after the label; the hit value is the pill's index as a
        // string, and the pill matching current gets the bar.
        int rh = 16;
        g.drawString(font, "Cadence des fusees :", left + 8, y + 4, 0xFFB6AC9A, false);
        int x = left + 8 + font.width("Cadence des fusees :") + 8;
        for (int i = 0; i < RATE_LABELS.length; i++) {
            int w = font.width(RATE_LABELS[i]) + 10;
            // Stops adding pills once one would overflow the panel, so on narrow panels the higher
            // cadences are simply not offered.
            if (x + w > right - 4) break;
            boolean on = i == current;
            Hud.bevel(g, x, y, x + w, y + rh, on ? 0xFF3D3428 : 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
            if (on) g.fill(x, y + rh - 2, x + w, y + rh, 0xFF6FE36F);
            g.drawString(font, RATE_LABELS[i], x + 5, y + 4, on ? 0xFFEDE6D8 : 0xFF766B5B, false);
            addHit(x, y, x + w, y + rh, "fxrate", String.valueOf(i));
            x += w + 3;
        }
        return y + rh + 2;
    }

    /**
     * Standard 16 px list row with 2 px spacing: a green edge marks the selection, and locked rows
     * show their requirement on the right and register no hit.
     */
    private int drawRow(GuiGraphics g, int left, int right, int y, String label,
                        boolean unlocked, boolean selected, int lockPhase, String kind, String value) {
        int rh = 16;
        Hud.bevel(g, left, y, right, y + rh, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        if (selected) g.fill(left, y, left + 3, y + rh, 0xFF6FE36F);
        g.drawString(font, label, left + 8, y + 4, unlocked ? 0xFFEDE6D8 : 0xFF766B5B, false);
        if (!unlocked) {
            // Exclusive items show an event badge rather than a phase.
            String lk = Cosmetics.isExclusive(lockPhase) ? "\uD83C\uDFC6 evenement"
                                                         : "phase " + lockPhase;
            g.drawString(font, lk, right - 8 - font.width(lk), y + 4, 0xFF766B5B, false);
        } else addHit(left, y, right, y + rh, kind, value);
        return y + rh + 2;
    }

    /**
     * A palette of color chips under the selected element: the halo-color chip,
     * the aura colors, and a rainbow chip. Returns the next y.
     */
    private int drawPaletteRow(GuiGraphics g, int left, int right, int y, int phase, String kind,
                               int[] colors, boolean rainbow, String hint) {
        // Remembered so the accent bar at the end can span the whole sub-row block, including any
        // wrapped chip lines.
        int rowTop = y;
        int x = left + 10;
        y += 2;
        // "Element color" — fall back to the player's halo color.
        boolean inherit = !rainbow && colors.length == 0;
        Hud.bevel(g, x, y, x + PSW, y + PSH, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        g.drawString(font, "H", x + PSW / 2 - font.width("H") / 2, y + 3, 0xFFEDE6D8, false);
        if (inherit) Hud.frame(g, x, y, x + PSW, y + PSH, 0xFFC9A227);
        addHit(x, y, x + PSW, y + PSH, kind, "__aura__");
        x += PSW + PGAP;
        for (Cosmetics.AuraColor a : Cosmetics.auras()) {
            // Skipping the rainbow aura entry avoids a duplicate, because the animated chip at the
            // end already sends "__rgb__".
            if (a.id().equals("rainbow")) continue; // covered by the dedicated chip below
            // Chips wrap back to the indented left edge with a 3 px row gap.
            if (x + PSW > right - 4) { x = left + 10; y += PSH + 3; }
            boolean unlocked = a.phase() <= phase;
            // Checks are hidden while rainbow is on, so only the rainbow chip shows as active.
            boolean on = !rainbow && containsColor(colors, a.color());
            drawColorSwatch(g, x, y, PSW, PSH, a, unlocked, false, on);
            if (unlocked) addHit(x, y, x + PSW, y + PSH, kind, a.id());
            x += PSW + PGAP;
        }
        // The same wrap test is applied to the rainbow chip, so it can start a line of its own.
        if (x + PSW > right - 4) { x = left + 10; y += PSH + 3; }
        drawRainbowSwatch(g, x, y, PSW, PSH, rainbow);
        addHit(x, y, x + PSW, y + PSH, kind, "__rgb__");
        y += PSH + 3;
        // Status line — says what the element will actually do.
        String state = rainbow ? "Arc-en-ciel" : colors.length == 0
                ? "Couleur du halo" : colors.length + " couleur(s) : " + hint;
        g.drawString(font, state, left + 10, y, 0xFF766B5B, false);
        y += 11;
        // Thin vertical accent from the top of the sub-row to just above the status line's end,
        // which ties the block visually to its element.
        g.fill(left + 3, rowTop, left + 5, y - 2, Hud.darken(0xFFB87333, 0.35f));
        return y + 2;
    }

    /** A color chip: solid fill, selection ring, check mark, or the unlock phase when locked. */
    private void drawColorSwatch(GuiGraphics g, int x, int y, int w, int h,
                                 Cosmetics.AuraColor a, boolean unlocked, boolean selected, boolean checked) {
        // Forces full alpha onto the stored RGB; locked chips use a dark fill and show the phase
        // number in place of the color.
        int col = unlocked ? 0xFF000000 | a.color() : 0xFF1E1813;
        Hud.bevel(g, x, y, x + w, y + h, col, unlocked ? Hud.lighten(col, 0.3f) : 0xFF3A352D, 0xFF0E0A06);
        if (!unlocked) {
            String p = String.valueOf(a.phase());
            g.drawString(font, p, x + w / 2 - font.width(p) / 2, y + (h - 8) / 2, 0xFF766B5B, false);
            return;
        }
        if (selected) Hud.frame(g, x, y, x + w, y + h, 0xFFC9A227);
        if (checked) {
            // A checked chip reuses the selection ring and adds a check mark, so selected and
            // checked both look ringed.
            Hud.frame(g, x, y, x + w, y + h, 0xFFC9A227);
            g.drawString(font, "\u2714", x + w / 2 - font.width("\u2714") / 2, y + (h - 8) / 2, 0xFF103010, false);
        }
    }

    /** Vertical bands of the full hue wheel, animated over time. */
    private void drawRainbowSwatch(GuiGraphics g, int x, int y, int w, int h, boolean active) {
        Hud.bevel(g, x, y, x + w, y + h, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        // Phase offset cycles from 0 to 1 every 3000 ms, which makes the bands scroll.
        float shift = (System.currentTimeMillis() % 3000L) / 3000f;
        // One 1-px column per inner pixel; e.g. w 16 gives 14 columns, with column 7 sampled at
        // 0.5 + shift.
        for (int i = 0; i < w - 2; i++) {
            int rgb = Cosmetics.animatedColor((float) i / (w - 2) + shift, null);
            g.fill(x + 1 + i, y + 1, x + 2 + i, y + h - 1, 0xFF000000 | rgb);
        }
        if (active) Hud.frame(g, x, y, x + w, y + h, 0xFFC9A227);
    }

    private static boolean containsColor(int[] palette, int color) {
        // Masks the candidate to its low 24 bits, so palette entries are expected as bare RGB with
        // no alpha.
        for (int c : palette) if (c == (color & 0xFFFFFF)) return true;
        return false;
    }
    /**
     * Hits register against the VISIBLE content area (between the tab bar and the
     * footer), so a row scrolled behind the bars can't be clicked by mistake.
     */
    private void addHit(int x1, int y1, int x2, int y2, String kind, String value) {
        // Must match the bottom used in render and mouseClicked; the visible band is
        // [scrollableTop, height - 18).
        int scrollableBottom = height - 18;
        // A rectangle is kept if any part overlaps the band, so a partly visible row is still
        // clickable on its visible part.
        if (y2 > scrollableTop && y1 < scrollableBottom) {
            hits.add(new Hit(x1, y1, x2, y2, kind, value));
        }
    }

    private int drawToggle(GuiGraphics g, int left, int right, int y, String label, boolean on,
                           String kind, String lockNote, int mouseX, int mouseY) {
        int h = 18;
        // Hover uses the raw mouse position with inclusive edges, against the row's on-screen y
        // after scrolling.
        boolean hovered = mouseX >= left && mouseX <= right && mouseY >= y && mouseY <= y + h;
        Hud.bevel(g, left, y, right, y + h, 0xFF2A241C, hovered ? Hud.lighten(0xFF2A241C, 0.15f) : 0xFF3D3428, 0xFF0E0A06);
        g.drawString(font, label, left + 8, y + 5, 0xFFEDE6D8, false);
        if (lockNote != null) {
            g.drawString(font, "(" + lockNote + ")", left + 12 + font.width(label), y + 5, 0xFF766B5B, false);
        }
        // Colored state pill on the right so on/off is unmistakable at a glance.
        String state = on ? "ACTIVE" : "COUPE";
        // Pill is 54 px wide and 6 px in from the right edge, with its text centered.
        int pw = 54, px = right - pw - 6;
        int pill = on ? 0xFF6FE36F : 0xFF3A352D;
        Hud.bevel(g, px, y + 3, px + pw, y + h - 3, Hud.darken(pill, 0.15f), Hud.lighten(pill, 0.2f), 0xFF0E0A06);
        g.drawString(font, state, px + pw / 2 - font.width(state) / 2, y + 5,
            on ? 0xFF103010 : 0xFFB6AC9A, false);
        // The hit sends the opposite of the current state, so each click requests a flip; the
        // displayed state only changes once ClientRankData reflects the server's answer.
        addHit(left, y, right, y + h, kind, on ? "off" : "on");
        return y + h + 4;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // One wheel step (sy = 1) scrolls 14 px; positive sy moves toward the top.
        int amt = (int)(-sy * 14);
        int visible = (height - 18) - scrollableTop;
        // Uses the height measured by the previous render; content shorter than the view gives
        // maxS 0, which pins the offset at 0.
        int maxS = Math.max(0, totalContentHeight - visible);
        scrollOffset = Math.max(0, Math.min(maxS, scrollOffset + amt));
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Tabs are checked before the content area, so a click on the tab bar never reaches the
        // hits.
        int tab = Hud.tabAt(this, mx, my);
        if (tab >= 0) {
            // Tab 1 is this screen.
            if (tab != 1) ClientRankData.openHudPage(tab);
            return true;
        }
        // Ignore clicks in the header area and the footer hint.
        if (my < scrollableTop || my > height - 18) return super.mouseClicked(mx, my, btn);
        for (Hit h : hits) {
            // Bounds are inclusive on all sides; rows are spaced at least 2 px apart, so
            // neighbouring rows don't overlap.
            if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()) {
                // Only the request is sent here; the screen shows the new choice once the synced
                // data changes.
                PacketDistributor.sendToServer(new SetCosmeticPacket(h.kind(), h.value()));
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // One key jumps to HUD page 2, another closes the screen; all other keys use the default
        // handling.
        if (k == 82) { ClientRankData.openHudPage(2); return true; }
        if (k == 256) { onClose(); return true; }
        return super.keyPressed(k, sc, mod);
    }
}
