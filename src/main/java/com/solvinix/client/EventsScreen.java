/*
 * Draws and drives a client-side event calendar screen. It has filter tabs, a scrollable list of
 * event cards, community goal cards, and the player's badges with an honor roll. The constructor
 * asks the server for the event list. Until ClientRankData.getEvents() returns non-null, render
 * shows a loading line. Every frame, render clears the hits list and rebuilds it from the
 * clickable rectangles it draws, and mouseClicked tests the click against that list from the last
 * frame. The view, expanded, pendingDelete and scrollOffset fields carry UI state between frames.
 * Clicks change them and the next render reflects them. Staff players also get buttons that open
 * other screens or send action packets to the server.
 */
package com.solvinix.client;

import com.solvinix.data.EventBadges;
import com.solvinix.data.StaffRank;
import com.solvinix.network.DeleteEventPacket;
import com.solvinix.network.EventVotePacket;
import com.solvinix.network.ForceHappeningPacket;
import com.solvinix.network.RequestEventsPacket;
import com.solvinix.network.VisitEventPacket;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Écran du calendrier des événements.
 *
 * Affiche la liste des événements (à venir / en cours / terminés / tous), les objectifs
 * communautaires et les badges du joueur. Le staff dispose en plus de boutons de création,
 * de téléportation, de suppression, de happening forcé et d'accès aux rallyes.
 * Chaque carte : panneau sombre, ligne d'accent colorée à gauche, texte clair hiérarchisé.
 */
public class EventsScreen extends Screen {

    /**
     * ARGB accent colors for state lines, difficulty buttons and vote buttons; the top byte is
     * alpha and 0xFF makes them opaque.
     */
    private static final int AMBER = 0xFFE0A845;
    private static final int GREEN = 0xFF6FE36F;
    private static final int BLUE  = 0xFF6FB6E3;
    private static final int RED   = 0xFFE36F6F;
    private static final int PURPLE = 0xFFC08BE8;
    private static final int ORANGE = 0xFFE8A04A;

    /** Difficultés votables. */
    private static final String[] DIFF_IDS    = { "facile", "normal", "difficile", "cauchemar" };
    /**
     * Parallel to DIFF_IDS: the same index picks the id sent in a vote, its full label, its short
     * label and its accent color. diffIndex returns an index into all four.
     */
    private static final String[] DIFF_LABELS = { "Facile", "Normal", "Difficile", "Cauchemar" };
    /**
     * Short labels are used when a full label plus its prefix and vote count is too wide for a
     * difficulty button.
     */
    private static final String[] DIFF_SHORT  = { "Fac.", "Norm.", "Diff.", "Cauch." };
    /**
     * Filled from the color constants above in the same order as DIFF_IDS, so index 3
     * ("cauchemar") is drawn in RED.
     */
    private static final int[] DIFF_COLORS = { GREEN, AMBER, ORANGE, RED };

    /** Difficulté survolée (-1 = aucune) — pilote la ligne d'infos sous les boutons. */
    private int hoveredDiff = -1;

    /**
     * Each value equals the position of its label in VIEW_LABELS, because render turns the clicked
     * tab index i into the action "view"+i and mouseClicked stores it directly in view.
     */
    private static final int VIEW_UPCOMING = 0, VIEW_ACTIVE = 1, VIEW_PAST = 2, VIEW_ALL = 3, VIEW_GOALS = 4, VIEW_BADGES = 5;
    private static final String[] VIEW_LABELS = { "A venir", "En cours", "Termines", "Tous", "🎯 Objectifs", "🏅 Badges" };

    /**
     * The screen opens on the in-progress filter, and the value persists only as long as this
     * screen instance.
     */
    private int view = VIEW_ACTIVE;
    /**
     * Only one card can be expanded at a time, because clicking Details on another card replaces
     * this id.
     */
    private java.util.UUID expanded = null;        // carte dépliée (affiche la description complète)
    /**
     * Holds the card whose delete button was clicked once; a second click on the same card sends
     * the delete.
     */
    private java.util.UUID pendingDelete = null;   // carte en attente de confirmation de suppression

    /**
     * Recomputed at the start of each render and read by all the card and helper methods, so those
     * methods depend on render having set them first.
     */
    private int left, right;

    // Zone de contenu défilante (molette).
    private int scrollOffset = 0;
    /**
     * Full height of the list content in pixels, measured during render and used by the scrollbar
     * and by mouseScrolled to clamp the offset.
     */
    private int totalContentHeight = 0;
    /**
     * Initial value only; render overwrites it with the y just below the filter tabs before any
     * card is drawn.
     */
    private int scrollableTop = 60;
    private int scrollableBottom = 0;

    /**
     * Clickable rectangle with inclusive edges, an action string and the event id for card
     * buttons. Header buttons and tabs carry a null event.
     */
    private record Hit(int x1, int y1, int x2, int y2, String action, java.util.UUID event) {}
    /**
     * Rebuilt every frame, so clicks are tested against the layout of the most recent render,
     * including its scroll offset.
     */
    private final List<Hit> hits = new ArrayList<>();

    public EventsScreen() {
        super(Component.literal("Calendrier"));
        // Requests the event list at construction; the reply is read through
        // ClientRankData.getEvents() and render shows "(chargement...)" while that is null.
        PacketDistributor.sendToServer(new RequestEventsPacket());
    }

    /**
     * Returning false keeps the game running while the calendar is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Left empty because render paints its own opaque full-screen fill first.
     */
    @Override public void renderBackground(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Cleared before drawing so stale rectangles from the previous frame cannot catch clicks.
        hits.clear();
        g.fill(0, 0, this.width, this.height, 0xFF17130E);
        Hud.frame(g, 2, 2, this.width - 2, this.height - 2, 0xFF3A352D);
        Hud.renderTabs(this, g, this.font, mouseX, mouseY, 6);

        int cx = this.width / 2;
        // The content column is at most 400 px wide with a 20 px margin on each side; on a 300 px
        // screen w = min(400, 260) = 260.
        int w = Math.min(400, this.width - 40);
        left = cx - w / 2;
        right = left + w;
        int y = 26;

        String title = "CALENDRIER DES EVENEMENTS";
        g.drawString(this.font, title, cx - this.font.width(title) / 2, y, 0xFFC9A227, true);
        y += 14;

        // Bouton « + Créer » (staff uniquement) aligné à droite, sous le titre.
        if (ClientRankData.getOwnStaffRank() != StaffRank.NONE) {
            // The three staff buttons are placed right to left: create at the right edge,
            // happening 4 px to its left, rallies 4 px further left, all 14 px tall on the same
            // row.
            int cyy = y;
            String cb = "+ Creer (staff)";
            int cw = this.font.width(cb) + 10;
            int cx2 = right - cw;
            boolean hov = mouseX >= cx2 && mouseX <= cx2 + cw && mouseY >= cyy && mouseY <= cyy + 14;
            Hud.bevel(g, cx2, cyy, cx2 + cw, cyy + 14, hov ? 0xFF2E6E2E : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
            g.drawString(this.font, cb, cx2 + 5, cyy + 3, hov ? 0xFFEFFFE0 : 0xFFC9A227, false);
            hits.add(new Hit(cx2, cyy, cx2 + cw, cyy + 14, "create", null));

            // « ⚡ Happening » : demande au serveur de forcer un happening.
            String hb = "⚡ Happening";
            int hw = this.font.width(hb) + 10;
            int hx = cx2 - hw - 4;
            boolean hhov = mouseX >= hx && mouseX <= hx + hw && mouseY >= cyy && mouseY <= cyy + 14;
            Hud.bevel(g, hx, cyy, hx + hw, cyy + 14, hhov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
            if (hhov) Hud.frame(g, hx, cyy, hx + hw, cyy + 14, 0xFFB87333);
            g.drawString(this.font, hb, hx + 5, cyy + 3, hhov ? 0xFFEDE6D8 : 0xFFB87333, false);
            hits.add(new Hit(hx, cyy, hx + hw, cyy + 14, "happening", null));

            // « 🏁 Rallyes » : ouvre l'écran des parcours de rallye.
            String rb = "🏁 Rallyes";
            int rw = this.font.width(rb) + 10;
            int rx = hx - rw - 4;
            boolean rhov = mouseX >= rx && mouseX <= rx + rw && mouseY >= cyy && mouseY <= cyy + 14;
            Hud.bevel(g, rx, cyy, rx + rw, cyy + 14, rhov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
            if (rhov) Hud.frame(g, rx, cyy, rx + rw, cyy + 14, 0xFFB87333);
            g.drawString(this.font, rb, rx + 5, cyy + 3, rhov ? 0xFFEDE6D8 : 0xFFB87333, false);
            hits.add(new Hit(rx, cyy, rx + rw, cyy + 14, "rallyes", null));
            // The content below moves down only when the staff row was drawn.
            y += 18;
        }

        // Prochain happening auto (datetime + relatif). 0 = aucun prévu.
        com.solvinix.network.EventsListResponsePacket hdr = ClientRankData.getEvents();
        if (hdr != null && hdr.nextHappeningAt() > 0) {
            // A scheduled time that has already passed is shown as imminent instead of as a past
            // relative time.
            long n0 = hdr.nextHappeningAt(), now0 = System.currentTimeMillis();
            String s = n0 <= now0
                    ? "⚡ Prochain happening : imminent (en attente de joueurs)"
                    : "⚡ Prochain happening auto : " + absFmt(n0) + "  (" + relative(n0 - now0) + ")";
            g.drawString(this.font, s, cx - this.font.width(s) / 2, y, 0xFFB87333, false);
            y += 12;
        }

        // Onglets de filtre.
        int n = VIEW_LABELS.length;
        // Splits the width evenly between the six tabs with 4 px gaps; with w = 400, sw = (400 -
        // 20) / 6 = 63, so tab i starts at left + i * 67.
        int sw = (w - (n - 1) * 4) / n;
        for (int i = 0; i < n; i++) {
            int sx = left + i * (sw + 4);
            boolean sel = (i == view);
            boolean hov = mouseX >= sx && mouseX <= sx + sw && mouseY >= y && mouseY <= y + 16;
            Hud.bevel(g, sx, y, sx + sw, y + 16, sel ? 0xFF2A241C : 0xFF1E1813, sel ? 0xFF3D3428 : 0xFF3A352D, 0xFF0E0A06);
            if (sel) Hud.frame(g, sx, y, sx + sw, y + 16, 0xFFC9A227);
            else if (hov) Hud.frame(g, sx, y, sx + sw, y + 16, 0xFFB87333);
            int tc = sel ? 0xFFC9A227 : (hov ? 0xFFEDE6D8 : 0xFFB6AC9A);
            g.drawString(this.font, VIEW_LABELS[i], sx + sw / 2 - this.font.width(VIEW_LABELS[i]) / 2, y + 4, tc, false);
            hits.add(new Hit(sx, y, sx + sw, y + 16, "view" + i, null));
        }
        y += 22;

        // The scroll area starts below everything drawn so far, so it shrinks when the staff row
        // or the happening line is present.
        scrollableTop = y;
        scrollableBottom = this.height - 16;
        int visible = scrollableBottom - scrollableTop;

        com.solvinix.network.EventsListResponsePacket data = ClientRankData.getEvents();
        // Returns before enableScissor, so no scissor is left open on the loading path.
        if (data == null) {
            g.drawString(this.font, "(chargement...)", left, y + 4, 0xFF766B5B, false);
            Hud.renderHint(this, g, this.font);
            super.render(g, mouseX, mouseY, pt);
            return;
        }

        // Zone de contenu défilante (scissor)
        g.enableScissor(left - 4, scrollableTop, right + 4, scrollableBottom);
        // Content is laid out from the top of the region shifted up by the scroll offset, so
        // scrolled-off cards get negative relative positions.
        int yy = scrollableTop - scrollOffset;
        if (view == VIEW_BADGES) {
            Map<String, Integer> badges = ClientRankData.getOwnEventBadges();
            // The header total is the sum of all badge counts; for {a:2, b:3} it shows 5.
            int total = 0; for (int c : badges.values()) total += c;
            g.drawString(this.font, "Participations aux evenements : " + total, left + 2, yy + 2, 0xFFC9A227, false);
            yy += 14;
            if (badges.isEmpty()) g.drawString(this.font, "Aucun badge. Participe/gagne des evenements pour en collecter !", left + 2, yy + 4, 0xFF766B5B, false);
            for (Map.Entry<String, Integer> en : badges.entrySet()) {
                int h = 28;
                // Only badge cards that overlap the visible region are drawn, but yy still
                // advances for every card so the measured content height stays correct.
                if (yy + h > scrollableTop && yy < scrollableBottom) renderBadgeCard(g, en.getKey(), en.getValue(), yy);
                yy += h + 3;
            }
            // Tableau d'honneur : les dernières victoires.
            java.util.List<com.solvinix.network.MonumentsSyncPacket.HonorView> honors = com.solvinix.client.fx.EventZoneClient.honors();
            // The honor list comes from EventZoneClient instead of the events packet, so it is
            // drawn even if it is empty while events are loaded.
            yy += 6;
            if (yy + 12 > scrollableTop && yy < scrollableBottom) {
                g.drawString(this.font, "🏆 Tableau d'honneur — dernieres victoires", left + 2, yy + 2, 0xFFC9A227, false);
            }
            yy += 14;
            if (honors.isEmpty()) {
                if (yy + 12 > scrollableTop && yy < scrollableBottom) g.drawString(this.font, "Aucune victoire enregistree pour l'instant.", left + 2, yy + 4, 0xFF766B5B, false);
                yy += 14;
            }
            for (com.solvinix.network.MonumentsSyncPacket.HonorView hv : honors) {
                int h = 22;
                if (yy + h > scrollableTop && yy < scrollableBottom) renderHonorRow(g, hv, yy);
                yy += h + 2;
            }
        } else if (view == VIEW_GOALS) {
            List<com.solvinix.network.EventsListResponsePacket.GoalView> gl = data.goals();
            if (gl.isEmpty()) g.drawString(this.font, "Aucun objectif communautaire en cours.", left + 2, yy + 4, 0xFF766B5B, false);
            for (com.solvinix.network.EventsListResponsePacket.GoalView gv : gl) {
                int h = 56;
                if (yy + h > scrollableTop && yy < scrollableBottom) renderGoalCard(g, gv, yy);
                yy += h + 3;
            }
        } else {
            List<com.solvinix.network.EventsListResponsePacket.EventView> list = filtered(data);
            if (list.isEmpty()) g.drawString(this.font, "Aucun evenement dans cette categorie.", left + 2, yy + 4, 0xFF766B5B, false);
            for (com.solvinix.network.EventsListResponsePacket.EventView e : list) {
                // The taller expanded height is used only when the card is expanded and has a
                // description, which is the same condition under which renderCard draws the
                // description.
                int h = e.id().equals(expanded) && !e.description().isEmpty() ? cardHeight(e) : baseHeight(e);
                // Cards outside the region are skipped, and hit rectangles are added only for
                // drawn cards, so hidden cards cannot be clicked.
                boolean vis = (yy + h > scrollableTop) && (yy < scrollableBottom);
                if (vis) renderCard(g, e, yy, h, mouseX, mouseY);
                yy += h + 3;
            }
        }
        // Adding scrollOffset back cancels the shift applied at the start, giving the content
        // height independent of scroll position.
        totalContentHeight = (yy + scrollOffset) - scrollableTop;
        g.disableScissor();

        // Barre de défilement (droite)
        if (totalContentHeight > visible) {
            // The bar height is proportional to the visible fraction with a 20 px minimum. For
            // visible 200 and content 500, barH = 80, maxS = 300, and an offset of 150 puts the
            // bar 60 px below the top of the region.
            int barH = Math.max(20, visible * visible / totalContentHeight);
            int maxS = totalContentHeight - visible;
            // maxS is positive here because this branch runs only when the content is taller than
            // the visible area.
            int sbY = scrollableTop + (int) ((float) scrollOffset / maxS * (visible - barH));
            Hud.bevel(g, right + 6, sbY, right + 10, sbY + barH, 0xFFB87333, Hud.lighten(0xFFB87333, 0.3f), Hud.darken(0xFFB87333, 0.3f));
        }

        Hud.renderHint(this, g, this.font);
        super.render(g, mouseX, mouseY, pt);
    }

    /** Hauteur d'une carte repliée : ligne d'infos + 2 boutons d'action (+ bloc de vote si votable). */
    private int baseHeight(com.solvinix.network.EventsListResponsePacket.EventView e) {
        // The collapsed card fits three text lines and two 14 px buttons at yy+4 and yy+22. A
        // votable card adds the vote block, which starts at yy+42.
        return e.votable() ? 84 : 40;
    }

    /** Hauteur d'une carte dépliée : corps + description wrappée (+ récompense) (+ ligne difficulté si happening non-normal). */
    private int cardHeight(com.solvinix.network.EventsListResponsePacket.EventView e) {
        // The wrap width must match the one used when drawing the description in renderCard, or
        // the measured line count and the drawn lines would differ.
        int textX = left + 44;
        int wrapW = right - textX - 6;
        int lines = this.font.split(Component.literal(e.description()), wrapW).size();
        boolean hasReward = !e.rewardLabel().isEmpty() && !"(aucune)".equals(e.rewardLabel());
        // Ligne « Difficulté » en plus si c'est un happening non votable au modificateur non-normal.
        boolean hasDiff = e.type() == 1 && !e.votable() && !"normal".equals(e.difficulty());
        // Example: a non-votable card with three description lines and a reward gives 40 + 30 + 10
        // + 0 + 6 = 86.
        return baseHeight(e) + lines * 10 + (hasReward ? 10 : 0) + (hasDiff ? 10 : 0) + 6;
    }

    /** Index d'une difficulté (Normal par défaut). */
    private static int diffIndex(String id) {
        // Any id not in DIFF_IDS, including an empty or null one, falls back to index 1, the
        // normal difficulty.
        for (int i = 0; i < DIFF_IDS.length; i++) if (DIFF_IDS[i].equals(id)) return i;
        return 1;
    }

    /** Boutons de vote : choix d'alternative (si dispo) + 4 boutons de difficulté + info contextuelle. */
    private void renderVoteBlock(GuiGraphics g, com.solvinix.network.EventsListResponsePacket.EventView e, int yy, int mx, int my) {
        // With w = 400 the inner width is 384, so the two alternative buttons are (384 - 4) / 2 =
        // 190 px and the four difficulty buttons are (384 - 12) / 4 = 93 px.
        int x0 = left + 8, x1 = right - 8, w = x1 - x0;
        int y = yy + 42;
        // Reset for each votable card so the info line reflects hovering on this card's buttons
        // only.
        hoveredDiff = -1;

        // ── Ligne 1 : alternative (A / B), seulement si une alternative existe ──
        if (!e.altTitle().isEmpty()) {
            // myVote 0 and 1 mark the current choice with a check on A or B. Any other value
            // leaves both buttons unmarked.
            int bw = (w - 4) / 2;
            voteBtn(g, x0, y, bw, (e.myVote() == 0 ? "✔ " : "") + "[A] " + e.title() + " (" + e.votesA() + ")",
                    BLUE, e.myVote() == 0, mx, my);
            hits.add(new Hit(x0, y, x0 + bw, y + 14, "vote:a", e.id()));
            voteBtn(g, x0 + bw + 4, y, bw, (e.myVote() == 1 ? "✔ " : "") + "[B] " + e.altTitle() + " (" + e.votesB() + ")",
                    PURPLE, e.myVote() == 1, mx, my);
            hits.add(new Hit(x0 + bw + 4, y, x0 + bw + 4 + bw, y + 14, "vote:b", e.id()));
        } else {
            g.drawString(this.font, "🗳 Pas d'alternative pour cet evenement — vote la difficulte :",
                    x0, y + 3, 0xFF766B5B, false);
        }
        y += 16;

        // ── Ligne 2 : 4 boutons de difficulté + vote majoritaire (▶) ──
        int total = 0; for (int c : e.diffCounts()) total += c;
        // The leading difficulty is taken from e.difficulty(), not computed from diffCounts. The ▶
        // marker is added only when at least one difficulty vote exists.
        int leader = diffIndex(e.difficulty());
        int bw = (w - 12) / 4;
        for (int i = 0; i < 4; i++) {
            int bx = x0 + i * (bw + 4);
            boolean hov = inBtn(mx, my, bx, y, bw, 14);
            if (hov) hoveredDiff = i;
            boolean mine = DIFF_IDS[i].equals(e.myDiff());
            String prefix = (mine ? "✔ " : "") + ((total > 0 && i == leader) ? "▶ " : "");
            String label = prefix + DIFF_LABELS[i] + " " + e.diffCounts()[i];
            // When the full label exceeds the button width minus padding, it switches to the short
            // label. voteBtn can still truncate it with an ellipsis.
            if (this.font.width(label) > bw - 6) label = prefix + DIFF_SHORT[i] + " " + e.diffCounts()[i];
            voteBtn(g, bx, y, bw, label, DIFF_COLORS[i], mine, mx, my);
            hits.add(new Hit(bx, y, bx + bw, y + 14, "vote:" + DIFF_IDS[i], e.id()));
        }
        y += 16;

        // ── Ligne 3 : info de la difficulté survolée (ou du vote du joueur / de celle en tête) ──
        int shown = hoveredDiff >= 0 ? hoveredDiff : (!e.myDiff().isEmpty() ? diffIndex(e.myDiff()) : leader);
        String info = "ℹ " + DIFF_LABELS[shown] + " : " + e.diffInfos()[shown]
                + (total > 0 && shown == leader ? "  (en tete, " + e.diffCounts()[leader] + "/" + total + " voix)" : "");
        g.drawString(this.font, fit(info, w), x0, y + 1, hoveredDiff >= 0 ? 0xFFEDE6D8 : 0xFF766B5B, false);
    }

    /** Bouton de vote : surligné si sélectionné (ou survolé), cadre de la couleur d'accent. */
    private void voteBtn(GuiGraphics g, int x, int y, int w, String label, int accent, boolean selected, int mx, int my) {
        // The hover check goes through inBtn, so buttons scrolled partly outside the region do not
        // highlight.
        boolean hov = inBtn(mx, my, x, y, w, 14);
        Hud.bevel(g, x, y, x + w, y + 14, (selected || hov) ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        if (selected || hov) Hud.frame(g, x, y, x + w, y + 14, accent);
        String l = fit(label, w - 6);
        g.drawString(this.font, l, x + w / 2 - this.font.width(l) / 2, y + 3, selected ? 0xFFEDE6D8 : accent, false);
    }

    /** Tronque une ligne pour tenir dans maxW (ellipse si besoin). */
    private String fit(String s, int maxW) {
        // The string is returned unchanged when it fits. Otherwise it is cut to leave room for the
        // ellipsis, with maxW clamped at zero so a tiny width gives just "…".
        if (this.font.width(s) <= maxW) return s;
        String cut = this.font.plainSubstrByWidth(s, Math.max(0, maxW - this.font.width("…")));
        return cut.stripTrailing() + "…";
    }

    /** Carte d'événement : cadre, vignette (photo ou icône), accent d'état, boutons d'action. */
    private void renderCard(GuiGraphics g, com.solvinix.network.EventsListResponsePacket.EventView e, int yy, int h, int mouseX, int mouseY) {
        // The left 3 px of the card are overdrawn with the state color to form the accent strip.
        Hud.bevel(g, left, yy, right, yy + h, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        int accent = stateColor(e.state());
        g.fill(left, yy, left + 3, yy + h, accent);

        // Vignette 32×32 (slot sombre à bordure fine).
        int boxX = left + 6, boxY = yy + 4, boxS = 32;
        // The 32 px box leaves a 1 px border around a 30 px image, and the 16 px item icon is
        // centered with an 8 px offset.
        Hud.bevel(g, boxX, boxY, boxX + boxS, boxY + boxS, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);

        // La photo de l'événement (si dispo), sinon l'icône d'objet.
        net.minecraft.resources.ResourceLocation tex = e.hasPhoto() ? EventImages.get(e.id()) : null;
        // The texture is looked up only when the event reports a photo; if EventImages returns
        // null, the item icon is drawn instead.
        if (tex != null) {
            // Texture source de 768×432.
            g.blit(tex, boxX + 1, boxY + 1, boxS - 2, boxS - 2, 0f, 0f, 768, 432, 768, 432);
        } else {
            // The pose push/pop confines the translation to this item so the text drawn later is
            // not shifted.
            ItemStack stack = iconStack(e.iconItem());
            g.pose().pushPose();
            g.pose().translate(boxX + boxS / 2.0 - 8, boxY + boxS / 2.0 - 8, 0);
            g.renderItem(stack, 0, 0);
            g.pose().popPose();
        }

        // Text starts 44 px from the card edge, after the image box, and stops 6 px before the 66
        // px button column at right - 70.
        int textX = left + 44;
        int btnX = right - 70;
        int textRight = btnX - 6;

        // Ligne 1 : [kind] titre (titre tronqué à la largeur dispo)
        String badge = e.type() == 1 ? "[Happening] "
                : (e.kind() != null && !e.kind().isEmpty() ? "[" + e.kind() + "] " : "[Event] ");
        // The type 1 badge text and color are distinct from the kind or "[Event]" fallback used
        // for every other type.
        g.drawString(this.font, badge, textX, yy + 4, e.type() == 1 ? BLUE : AMBER, false);
        int tx = textX + this.font.width(badge);
        String t = this.font.plainSubstrByWidth(e.title(), textRight - tx);
        g.drawString(this.font, t, tx, yy + 4, 0xFFEDE6D8, false);

        // Ligne 2 : état coloré.
        g.drawString(this.font, statusLine(e), textX, yy + 15, accent, false);

        // Ligne 3 : lieu / annonce.
        g.drawString(this.font, locationLine(e), textX, yy + 26, 0xFF766B5B, false);

        // Boutons d'action à droite : « Teleporter » (staff) en haut, « Details » (+ « 🗑 » pour le staff) dessous.
        boolean staff = ClientRankData.getOwnStaffRank() != StaffRank.NONE;
        // Pas d'action de téléportation quand le lieu reste caché (happening en attente de lancement,
        // ou kind sans position : global / bloodmoon).
        boolean announcedHappening = e.type() == 1 && e.state() == 0;
        // Global and bloodmoon happenings have no single place, so they get neither the teleport
        // button nor coordinates in locationLine.
        boolean global = e.type() == 1 && ("global".equals(e.kind()) || "bloodmoon".equals(e.kind()));
        boolean located = !announcedHappening && !global;
        // Announced happenings show a placeholder with no hit, so non-staff and staff alike cannot
        // teleport before launch.
        if (announcedHappening) {
            drawBtn(g, btnX, yy + 4, 66, "⏳ A venir", 0xFF766B5B, false);
        } else if (staff && located) {
            boolean tHov = inBtn(mouseX, mouseY, btnX, yy + 4, 66, 14);
            drawBtn(g, btnX, yy + 4, 66, "➜ Teleporter", 0xFFB87333, tHov);
            hits.add(new Hit(btnX, yy + 4, btnX + 66, yy + 18, "tp", e.id()));
        }
        // Ligne du bas : « Détails » + « 🗑 » pour le staff, sinon « Détails » seul.
        boolean expandedNow = e.id().equals(expanded);
        if (staff) {
            int dw = 44;
            boolean dHov = inBtn(mouseX, mouseY, btnX, yy + 22, dw, 14);
            drawBtn(g, btnX, yy + 22, dw, expandedNow ? "Reduire" : "Details", 0xFFC9A227, dHov);
            hits.add(new Hit(btnX, yy + 22, btnX + dw, yy + 36, "details", e.id()));

            // For staff the 66 px bottom row splits into a 44 px details button, a 2 px gap and a
            // 20 px delete button.
            int delX = btnX + dw + 2, delW = 66 - dw - 2;
            boolean del = e.id().equals(pendingDelete);
            boolean delHov = inBtn(mouseX, mouseY, delX, yy + 22, delW, 14);
            drawBtn(g, delX, yy + 22, delW, del ? "OK?" : "🗑", RED, delHov);
            hits.add(new Hit(delX, yy + 22, delX + delW, yy + 36, "delete", e.id()));
        } else {
            boolean dHov = inBtn(mouseX, mouseY, btnX, yy + 22, 66, 14);
            drawBtn(g, btnX, yy + 22, 66, expandedNow ? "Reduire" : "Details", 0xFFC9A227, dHov);
            hits.add(new Hit(btnX, yy + 22, btnX + 66, yy + 36, "details", e.id()));
        }

        // Boutons de vote (votable) : alternative A/B + 4 difficultés + info contextuelle.
        if (e.votable()) renderVoteBlock(g, e, yy, mouseX, mouseY);

        // Détails dépliés : description wrappée + récompense + difficulté (happening).
        if (expandedNow && !e.description().isEmpty()) {
            // The description starts right below the collapsed content, including the vote block
            // on votable cards.
            int dy = yy + baseHeight(e);
            int wrapW = textRight - textX;
            for (net.minecraft.util.FormattedCharSequence line : this.font.split(Component.literal(e.description()), right - textX - 6)) {
                g.drawString(this.font, line, textX, dy, 0xFFB6AC9A, false);
                dy += 10;
            }
            if (!e.rewardLabel().isEmpty() && !"(aucune)".equals(e.rewardLabel())) {
                g.drawString(this.font, "🎁 Recompense : " + e.rewardLabel(), textX, dy, GREEN, false);
                dy += 10;
            }
            // Difficulté appliquée (happening non votable, non-normal) et sa description.
            if (e.type() == 1 && !e.votable() && !"normal".equals(e.difficulty())) {
                // This line is counted in cardHeight under the same condition, keeping the drawn
                // text inside the card.
                int di = diffIndex(e.difficulty());
                g.drawString(this.font, this.font.plainSubstrByWidth("🎚 Difficulte " + DIFF_LABELS[di]
                        + " : " + e.diffInfos()[di], right - textX - 6), textX, dy, DIFF_COLORS[di], false);
            }
        }
    }

    /** Libellés des métriques d'objectif (indexés par GoalView.metric()). */
    private static final String[] METRIC_LABELS = { "Stat", "Votes", "Events", "Reputation" };

    /** Carte « objectif communautaire » : barre de progression globale + jalons + contribution perso. */
    private void renderGoalCard(GuiGraphics g, com.solvinix.network.EventsListResponsePacket.GoalView gv, int yy) {
        // Must stay equal to the 56 px spacing used for goals in render.
        int h = 56;
        Hud.bevel(g, left, yy, right, yy + h, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        int accent = gv.completed() ? GREEN : 0xFFC9A227;
        g.fill(left, yy, left + 3, yy + h, accent);

        // Ligne 1 : titre + badge métrique.
        g.drawString(this.font, gv.title(), left + 8, yy + 4, 0xFFEDE6D8, false);
        // A metric outside the label array shows "[?]" instead of throwing.
        String badge = "[" + (gv.metric() >= 0 && gv.metric() < METRIC_LABELS.length ? METRIC_LABELS[gv.metric()] : "?") + "]";
        g.drawString(this.font, badge, right - 6 - this.font.width(badge), yy + 4, BLUE, false);

        // Barre de progression globale + jalons (graduations).
        int barX = left + 8, barW = (right - left) - 16, barY = yy + 17;
        // The bar spans the card width minus 8 px on each side, so 384 px when w is 400.
        Hud.bevel(g, barX, barY, barX + barW, barY + 10, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
        int pct = gv.percent();
        // The fill is clamped to the bar. With 384 px and 37 percent, filled = 142, and a percent
        // above 100 still fills only 384.
        int filled = Math.max(0, Math.min(barW, (barW * pct) / 100));
        Hud.glossBar(g, barX, barY, filled, 10, gv.completed() ? GREEN : 0xFFB87333);
        // Graduations de jalons.
        if (gv.milestonePcts() != null) {
            // milestoneReached is read with the same index, so it is expected to be at least as
            // long as milestonePcts.
            for (int i = 0; i < gv.milestonePcts().length; i++) {
                int mp = gv.milestonePcts()[i];
                // Milestones at 0 or 100 percent or beyond are skipped because they would sit on
                // or past the bar edges.
                if (mp <= 0 || mp >= 100) continue;
                int tx = barX + (barW * mp) / 100;
                boolean reached = gv.milestoneReached()[i];
                g.fill(tx, barY - 1, tx + 1, barY + 11, reached ? GREEN : 0xFF766B5B);
            }
        }
        // The caption is centered on the bar with a shadow so it stays readable over both the
        // filled and the empty parts.
        String cap = gv.current() + " / " + gv.target() + "   " + pct + "%";
        g.drawString(this.font, cap, barX + barW / 2 - this.font.width(cap) / 2, barY + 1, 0xFFEDE6D8, true);

        // Ligne 3 : ta contribution + fin (ou « objectif accompli »).
        String foot;
        // A goal whose end time has passed still shows its contribution line, with an "il y a"
        // relative time, until it is marked completed.
        if (gv.completed()) foot = "✔ Objectif accompli !";
        else foot = "Ta contribution : " + gv.ownContribution() + "   •   finit "
                + relative(gv.endAt() - System.currentTimeMillis());
        g.drawString(this.font, foot, left + 8, yy + 31, gv.completed() ? GREEN : 0xFFB6AC9A, false);

        // Description (tronquée à une ligne).
        if (!gv.description().isEmpty()) {
            // The description is cut at the card width without an ellipsis, unlike fit.
            String d = this.font.plainSubstrByWidth(gv.description(), (right - left) - 16);
            g.drawString(this.font, d, left + 8, yy + 43, 0xFF766B5B, false);
        }
    }

    /** Carte « badge collectionné » : icône + nom + compteur de participations. */
    private void renderBadgeCard(GuiGraphics g, String id, int count, int yy) {
        // Must stay equal to the 28 px spacing used for badges in render.
        int h = 28;
        Hud.bevel(g, left, yy, right, yy + h, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        g.fill(left, yy, left + 3, yy + h, 0xFFC9A227);
        EventBadges.Badge b = EventBadges.get(id);
        // The badge icon goes through iconStack, so an unknown item id shows a compass.
        ItemStack stack = iconStack(b.icon());
        g.pose().pushPose();
        g.pose().translate(left + 8, yy + 6, 0);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
        g.drawString(this.font, "✦ " + b.label(), left + 32, yy + 6, 0xFFEDE6D8, false);
        g.drawString(this.font, "Badge d'evenement", left + 32, yy + 17, 0xFF766B5B, false);
        String cnt = "×" + count;
        g.drawString(this.font, cnt, right - 8 - this.font.width(cnt), yy + 10, 0xFFC9A227, true);
    }

    /** Ligne du Tableau d'honneur : victoire + vainqueur + date. */
    private void renderHonorRow(GuiGraphics g, com.solvinix.network.MonumentsSyncPacket.HonorView hv, int yy) {
        // Must stay equal to the 22 px spacing used for honor rows in render.
        int h = 22;
        Hud.bevel(g, left, yy, right, yy + h, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        g.fill(left, yy, left + 3, yy + h, 0xFFFFD24A);
        g.drawString(this.font, "🏆 " + hv.title(), left + 8, yy + 3, 0xFFEDE6D8, false);
        // SimpleDateFormat uses the JVM default time zone, the same zone absFmt uses through
        // ZoneId.systemDefault().
        String when = new java.text.SimpleDateFormat("dd/MM HH:mm").format(new java.util.Date(hv.when()));
        g.drawString(this.font, "par " + hv.name(), left + 8, yy + 12, 0xFF766B5B, false);
        g.drawString(this.font, when, right - 8 - this.font.width(when), yy + 7, 0xFFC9A227, false);
    }

    /**
     * Returns true only when the point is inside the button and also inside the scroll region, so
     * card buttons clipped by the scissor do not react to hover.
     */
    private boolean inBtn(int mx, int my, int x, int y, int w, int hh) {
        return mx >= x && mx <= x + w && my >= y && my <= y + hh && my >= scrollableTop && my <= scrollableBottom;
    }

    /** Bouton HUD (panneau sombre + cadre de couleur d'accent au survol). */
    private void drawBtn(GuiGraphics g, int x, int y, int w, String label, int accent, boolean hov) {
        // Uses the same look as voteBtn but without a selected state; the label is centered and
        // not truncated.
        Hud.bevel(g, x, y, x + w, y + 14, hov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        if (hov) Hud.frame(g, x, y, x + w, y + 14, accent);
        g.drawString(this.font, label, x + w / 2 - this.font.width(label) / 2, y + 3, hov ? 0xFFEDE6D8 : accent, false);
    }

    /** Teinte du liseré / de la ligne d'état selon l'état. */
    private int stateColor(int state) {
        // States 2 and 3 share the muted grey, 1 is green, and 0 and any other value use amber.
        return switch (state) {
            case 1 -> GREEN;
            case 2, 3 -> 0xFF766B5B;
            default -> AMBER;
        };
    }

    /**
     * The state numbers match the filters: 0 upcoming, 1 in progress, 2 resolving, 3 finished.
     */
    private String statusLine(com.solvinix.network.EventsListResponsePacket.EventView e) {
        long now = System.currentTimeMillis();
        return switch (e.state()) {
            case 1 -> "● En cours — finit le " + absFmt(e.endAt()) + " (" + relative(e.endAt() - now) + ")" + diffTag(e);
            case 2 -> "Resolution en cours..." + diffTag(e);
            case 3 -> "Termine" + diffTag(e);
            default -> "○ A venir — le " + absFmt(e.startAt()) + " (" + relative(e.startAt() - now) + ")";
        };
    }

    /** Suffixe difficulté (« · 🎚 Cauchemar ») affiché sur la carte pour les happenings non-normaux. */
    private static String diffTag(com.solvinix.network.EventsListResponsePacket.EventView e) {
        // The tag is added to the status of in-progress, resolving and finished happenings only;
        // the upcoming line does not call it.
        return (e.type() == 1 && !"normal".equals(e.difficulty()))
                ? " · 🎚 " + DIFF_LABELS[diffIndex(e.difficulty())] : "";
    }

    /** Date absolue locale : « 10/08 a 14:00 » (fuseau du joueur). */
    private static String absFmt(long ms) {
        // Formats in the local zone of the client machine, for example "10/08 a 14:00".
        return Instant.ofEpochMilli(ms)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("dd/MM 'a' HH:mm"));
    }

    /**
     * Hidden-location happenings return fixed texts, and all other events show truncated integer
     * coordinates.
     */
    private String locationLine(com.solvinix.network.EventsListResponsePacket.EventView e) {
        // Lieu caché : happening en attente de lancement, ou sans position (global / bloodmoon).
        if (e.type() == 1 && e.state() == 0) return "Lieu : revele au lancement (surprise)";
        if (e.type() == 1 && "global".equals(e.kind())) return "Partout — reste connecte jusqu'a la fin !";
        if (e.type() == 1 && "bloodmoon".equals(e.kind())) return "Partout — survis sans mourir jusqu'a la fin !";
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Keeps the part after the first colon, so "minecraft:the_nether" becomes "the_nether";
        // with no colon, indexOf gives -1 and the whole string is kept.
        String dimName = e.dim().substring(e.dim().indexOf(':') + 1);
        String coords = "📍 " + (int) e.x() + ", " + (int) e.y() + ", " + (int) e.z();
        // A distance is shown only when the player is in the event's dimension, and it is
        // horizontal only, using X and Z.
        if (mc.player != null && mc.player.level().dimension().location().toString().equals(e.dim())) {
            double dx = mc.player.getX() - e.x(), dz = mc.player.getZ() - e.z();
            int dist = (int) Math.sqrt(dx * dx + dz * dz);
            return coords + "  •  a " + dist + "m";
        }
        return coords + "  (" + dimName + ")";
    }

    /**
     * Example: 93,784,000 ms gives s = 93,784, so d = 1, h = 2, m = 3 and the result is "dans 1j
     * 2h". Anything under a minute shows as 1min, and negative deltas read "il y a".
     */
    private String relative(long deltaMs) {
        boolean past = deltaMs < 0;
        long s = Math.abs(deltaMs) / 1000;
        long d = s / 86400, h = (s % 86400) / 3600, m = (s % 3600) / 60;
        String body;
        if (d > 0) body = d + "j " + h + "h";
        else if (h > 0) body = h + "h " + m + "min";
        else body = Math.max(1, m) + "min";
        return past ? "il y a " + body : "dans " + body;
    }

    /**
     * Builds a new list on each call, keeping the server order of events that pass the current
     * view filter.
     */
    private List<com.solvinix.network.EventsListResponsePacket.EventView> filtered(com.solvinix.network.EventsListResponsePacket data) {
        List<com.solvinix.network.EventsListResponsePacket.EventView> out = new ArrayList<>();
        for (com.solvinix.network.EventsListResponsePacket.EventView e : data.events()) {
            // The default branch keeps every event for VIEW_ALL. Render does not call this method
            // for the goals or badges views.
            boolean keep = switch (view) {
                case VIEW_UPCOMING -> e.state() == 0;
                case VIEW_ACTIVE -> e.state() == 1;
                case VIEW_PAST -> e.state() == 2 || e.state() == 3;
                default -> true;
            };
            if (keep) out.add(e);
        }
        return out;
    }

    /**
     * Falls back to a compass when the id does not parse or names no registered item.
     */
    private static ItemStack iconStack(String id) {
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
        if (rl == null) return new ItemStack(net.minecraft.world.item.Items.COMPASS);
        return new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(rl)
                .orElse(net.minecraft.world.item.Items.COMPASS));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // One wheel notch up (sy = 1) gives amt = -16, moving the content back toward the top.
        int amt = (int) (-sy * 16);
        int visible = scrollableBottom - scrollableTop;
        // The offset is clamped between zero and the overflow, so short lists cannot scroll at
        // all.
        int maxS = Math.max(0, totalContentHeight - visible);
        scrollOffset = Math.max(0, Math.min(maxS, scrollOffset + amt));
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Navigation d'onglets (barre commune du HUD).
        int tab = Hud.tabAt(this, mx, my);
        // 6 is the index render passes to Hud.renderTabs, so clicking that tab only consumes the
        // click.
        if (tab >= 0) {
            if (tab != 6) com.solvinix.client.ClientRankData.openHudPage(tab);
            return true;
        }
        // The first matching rectangle wins, in the order render added them: header buttons and
        // tabs before cards.
        for (Hit h : hits) {
            // Les boutons d'événement ne réagissent que dans la zone défilante.
            if (h.event() != null && (my < scrollableTop || my > scrollableBottom)) continue;
            // Edges are inclusive on all sides, matching the hover tests used while drawing.
            if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()) {
                String a = h.action();
                // Switching view resets the scroll so the new list starts at its top.
                if (a.startsWith("view")) { view = Integer.parseInt(a.substring(4)); scrollOffset = 0; }
                else if (a.equals("create")) {
                    if (this.minecraft != null) this.minecraft.setScreen(new EventCreateScreen());
                }
                else if (a.equals("happening")) {
                    // Sends the request without any local feedback; the screen stays open.
                    PacketDistributor.sendToServer(new ForceHappeningPacket());
                }
                else if (a.equals("rallyes")) {
                    if (this.minecraft != null) this.minecraft.setScreen(new RallyCoursesScreen());
                }
                else if (a.equals("tp")) {
                    // The screen is closed right after the visit request is sent.
                    PacketDistributor.sendToServer(new VisitEventPacket(h.event()));
                    this.onClose();
                }
                else if (a.startsWith("vote:")) {
                    // The text after "vote:" is sent as the choice: "a", "b", or one of the
                    // DIFF_IDS.
                    PacketDistributor.sendToServer(new EventVotePacket(h.event(), a.substring(5)));
                }
                else if (a.equals("details")) {
                    // Clicking the expanded card collapses it; clicking another card moves the
                    // expansion there.
                    expanded = h.event().equals(expanded) ? null : h.event();
                }
                else if (a.equals("delete")) {
                    // A second click on the same card confirms and sends the delete, then disarms.
                    if (h.event().equals(pendingDelete)) {
                        PacketDistributor.sendToServer(new DeleteEventPacket(h.event()));
                        pendingDelete = null;
                    } else {
                        // Clicking the delete button of another card moves the confirmation to
                        // that card instead of deleting anything.
                        pendingDelete = h.event();   // premier clic arme la confirmation
                    }
                }
                // Any matched rectangle consumes the click, even one whose action matches no
                // branch.
                return true;
            }
        }
        // Clicks outside every rectangle go to the default screen handling.
        return super.mouseClicked(mx, my, btn);
    }


    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // R : retour à la première page du HUD.
        if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_R) {
            // R opens HUD page 0 and consumes the key, so it does not reach the default handling.
            com.solvinix.client.ClientRankData.openHudPage(0);
            return true;
        }
        // Escape is handled here so it goes through this screen's onClose.
        if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        return super.keyPressed(k, sc, mod);
    }
}
