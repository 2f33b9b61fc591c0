/*
 * Renders a scrollable, read-only summary of the player's validation standing: reputation,
 * behaviour score, tiers, daily point and like budgets, vote costs and rules. Each frame, render
 * draws a fixed title, then clips to a scroll region and calls the section renderers in a fixed
 * order. Each renderer takes the current y and returns the next, so that order sets the layout.
 * The final y becomes totalContentHeight, which mouseScrolled uses to clamp scrollOffset, so
 * scroll limits always reflect the previous frame. Until ClientRankData has a validation packet,
 * only a loading line is drawn, and tab clicks and keys hand off to other HUD pages through
 * ClientRankData.openHudPage.
 */
package com.solvinix.client;

import com.solvinix.data.Civisme;
import com.solvinix.data.Reputation;
import com.solvinix.network.SyncValidationInfoPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * « Reputation & validation » — vue personnelle du système de validation :
 * la réputation de l'utilisateur, son comportement (civisme), les paliers et
 * leurs déblocables, son budget de points et de likes, le coût d'un vote selon
 * l'écart de phase et les règles. Les valeurs viennent de
 * {@link SyncValidationInfoPacket} et de {@link ClientRankData}.
 */
public class ReputationScreen extends Screen {

    // ─ Palette ─
    private static final int RED    = 0xFFE36F6F;
    private static final int AMBER  = 0xFFE3C56F;
    private static final int HEART  = 0xFFE36FA5;

    /**
     * Pixels the content is shifted upward; mouseScrolled keeps it within 0 to totalContentHeight
     * minus the visible height.
     */
    private int scrollOffset = 0;
    /**
     * Measured during each render from where the last section ended; it stays 0 before the first
     * frame, so scrolling does nothing until something has been drawn.
     */
    private int totalContentHeight = 0;
    /**
     * The value 40 only matters before the first frame; render overwrites it with the y below the
     * title and subtitle, which is 26 + 14 + 14 = 54.
     */
    private int scrollableTop = 40;
    /**
     * These are recomputed at the start of every render, and every section helper reads them, so
     * the helpers are only valid when called from render.
     */
    private int panelLeft, panelRight;

    public ReputationScreen() { super(Component.literal("Reputation")); }

    /** Le jeu n'est pas mis en pause pendant l'affichage. */
    @Override public boolean isPauseScreen() { return false; }

    // Pas d'arrière-plan global flou : on dessine notre propre fond.
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // The opaque full-screen fill stands in for the background that the empty renderBackground
        // override skips.
        g.fill(0, 0, this.width, this.height, 0xFF17130E);
        Hud.frame(g, 2, 2, this.width - 2, this.height - 2, 0xFF3A352D);

        // Index 3 marks this screen's tab as the active one; mouseClicked uses the same index to
        // ignore clicks on it.
        Hud.renderTabs(this, g, this.font, mouseX, mouseY, 3);

        int cx = this.width / 2;
        // The panel is capped at 380 px, with at least 20 px of margin on each side; for example,
        // a screen 300 wide gives pw 260 and panelLeft 20.
        int pw = Math.min(380, this.width - 40);
        panelLeft = cx - pw / 2;
        panelRight = panelLeft + pw;

        int y = 26;
        String title = "REPUTATION & VALIDATION";
        g.drawString(font, title, cx - font.width(title) / 2, y, 0xFFC9A227, true);
        y += 14;
        String sub = "Comment tu valides les objectifs des autres";
        g.drawString(font, sub, cx - font.width(sub) / 2, y, 0xFFB6AC9A, false);
        y += 14;

        // ── Zone scrollable ──
        scrollableTop = y;
        // The bottom 18 px are kept outside the scroll area for the hint drawn by Hud.renderHint.
        int scrollableBottom = this.height - 18;
        int visible = scrollableBottom - scrollableTop;

        // The clip is widened by 4 px on each side because section headers are drawn from
        // panelLeft - 4 to panelRight + 4.
        g.enableScissor(panelLeft - 4, scrollableTop, panelRight + 4, scrollableBottom);
        // Content starts above the clip top by the scroll offset, so scrolled-away rows are drawn
        // but clipped.
        int yy = scrollableTop - scrollOffset;

        SyncValidationInfoPacket info = ClientRankData.getValidationInfo();
        if (info == null) {
            g.drawString(font, "(chargement...)", panelLeft, yy, 0xFF766B5B, false);
            yy += 14;
        } else {
            yy = renderReputation(g, yy, info);
            yy = renderCivisme(g, yy);          // jauge de comportement (séparée)
            yy = renderTiers(g, yy, info);      // paliers + jauge + deblocables
            yy = renderPoints(g, yy, info);
            yy = renderLikesGiven(g, yy, info);
            yy = renderCosts(g, yy, info);
            yy = renderRules(g, yy, info);
            yy = renderHowTo(g, yy);
        }
        // Adding scrollOffset back and subtracting the start gives a height that does not depend
        // on scrolling; for example, offset 30 starts at 24, and ending at 600 gives 576.
        totalContentHeight = yy + scrollOffset - scrollableTop;
        g.disableScissor();

        // ── Scrollbar ──
        if (totalContentHeight > visible) {
            // The thumb length is the visible fraction of the track, with a minimum of 20 px;
            // visible 200 and total 800 give 50.
            int bh = Math.max(20, visible * visible / totalContentHeight);
            int maxS = totalContentHeight - visible;
            // maxS is positive here because total exceeds visible; the offset is mapped linearly
            // onto the track space left beside the thumb.
            int sbY = scrollableTop + (int)((float) scrollOffset / maxS * (visible - bh));
            Hud.bevel(g, panelRight + 6, sbY, panelRight + 10, sbY + bh,
                    0xFFB87333, Hud.lighten(0xFFB87333, 0.3f), Hud.darken(0xFFB87333, 0.3f));
        }

        Hud.renderHint(this, g, this.font);
        // Widgets from the base Screen are drawn last, on top of the custom content.
        super.render(g, mouseX, mouseY, pt);
    }

    // ─────────────────── Sections ───────────────────

    /** En-tête de section façon bevel. */
    private int sectionHeader(GuiGraphics g, int yy, String label) {
        // The header spans 4 px past the panel on each side, matching the widened scissor.
        Hud.bevel(g, panelLeft - 4, yy, panelRight + 4, yy + 14,
                0xFF3A352D, Hud.lighten(0xFF3A352D, 0.2f), 0xFF0E0A06);
        g.drawString(font, label, panelLeft, yy + 3, 0xFFC9A227, false);
        // Advances by the 14 px header plus a 4 px gap.
        return yy + 18;
    }

    /** Barre 3D remplie à filledFrac%, avec un libellé centré (clair, ombré). */
    private void barWithCaption(GuiGraphics g, int x, int y, int w, int filledFrac, int color, String caption) {
        Hud.bevel(g, x, y, x + w, y + 10, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
        // The percentage is turned into pixels with integer division and clamped to the bar width,
        // so values below 0 or above 100 are safe; w 380 at 37% gives 140.
        int filled = Math.max(0, Math.min(w, w * filledFrac / 100));
        Hud.glossBar(g, x, y, filled, 10, color);
        int tw = font.width(caption);
        g.drawString(font, caption, x + w / 2 - tw / 2, y + 1, 0xFFEDE6D8, true);
    }

    /** Texte multi-lignes (wrap) de couleur donnée. Retourne le nouveau y. */
    private int wrapped(GuiGraphics g, int yy, String text, int color, int indent) {
        // The wrap width ends 4 px before the panel's right edge and shrinks by the indent.
        int wrapW = panelRight - 4 - (panelLeft + indent);
        for (FormattedCharSequence line : font.split(Component.literal(text), wrapW)) {
            g.drawString(font, line, panelLeft + indent, yy, color, false);
            // Each wrapped line takes a fixed 10 px row.
            yy += 10;
        }
        return yy;
    }

    private int renderReputation(GuiGraphics g, int yy, SyncValidationInfoPacket info) {
        yy = sectionHeader(g, yy, "\u2756 MA REPUTATION");

        boolean ok = info.reputation() >= info.reputationThreshold();
        // Green means at least 30 above the threshold, amber means at or just above it, and red
        // means below it; with threshold 50, 85 is green, 60 amber and 40 red.
        int col = info.reputation() >= info.reputationThreshold() + 30 ? 0xFF6FE36F
                : (ok ? AMBER : RED);
        // Clamping to at least 1 avoids division by zero in the bar percentage when the server
        // sends 0.
        int maxRep = Math.max(1, info.maxReputation());
        barWithCaption(g, panelLeft, yy, panelRight - panelLeft,
                info.reputation() * 100 / maxRep, col, info.reputation() + " / " + maxRep);
        yy += 14;

        // The staff case is checked first, so staff see the unrestricted message whatever their
        // reputation.
        if (info.isStaff()) {
            yy = wrapped(g, yy, "\u2714 Staff : tu valides sans contrainte (pas de cout, pas de quota).", 0xFF6FE36F, 2);
        } else if (ok) {
            yy = wrapped(g, yy, "\u2714 Tu peux valider les objectifs des autres joueurs.", 0xFF6FE36F, 2);
        } else {
            yy = wrapped(g, yy, "\u2718 Reputation trop basse : vote bloque sous " + info.reputationThreshold()
                    + ". Aide d'autres joueurs proprement pour la remonter.", RED, 2);
        }
        // Pertes
        yy = wrapped(g, yy, "Tu perds de la reputation si : le staff annule une validation que tu as donnee (-"
                + info.reputationPenalty() + "), OU si tu appelles un objectif que la communaute refuse (-"
                + info.rejectionPenalty() + "). N'appelle et ne valide que ce qui est vraiment fait.", 0xFF766B5B, 2);
        // Regeneration : jusqu'a 100 automatiquement, au-dela sur merite (votes justes, activite, warps)
        yy = wrapped(g, yy, "Jusqu'a 100 (valeur de depart) elle se regenere seule : +" + info.repRegen()
                + "/jour de connexion"
                + (info.repRegenBelow() > info.repRegen()
                   ? " (+" + info.repRegenBelow() + "/jour tant que tu es sous " + info.reputationThreshold()
                     + ", pour te debloquer)" : "") + ".", 0xFF6FE36F, 2);
        // maxRep here is the clamped value, so it shows 1 rather than 0 if the packet sends 0.
        yy = wrapped(g, yy, "Au-dela de 100 (jusqu'a " + maxRep + "), elle se GAGNE : voter juste (ton vote = verdict de la communaute), l'activite quotidienne, et tes warps visites/aimes. Elle debloque des warps et d'autres avantages.", 0xFFC9A227, 2);
        // Likes recus (popularité, séparée de la réputation de validation)
        yy = wrapped(g, yy, "\u2665 Likes recus : " + info.likes()
                + "  \u2014  les autres joueurs t'apprecient pour tes actions.", AMBER, 2);
        // Every section leaves an 8 px gap after itself, except the final how-to section, which
        // leaves 6.
        return yy + 8;
    }

    /** Jauge de COMPORTEMENT (civisme), séparée de la réputation de validation.
     *  Donnée locale du client ; en dessous du seuil, statut GELÉ. */
    private int renderCivisme(GuiGraphics g, int yy) {
        yy = sectionHeader(g, yy, "\u2696 MON COMPORTEMENT (Civisme)");
        // This score is read from ClientRankData rather than the packet, but the section is only
        // reached once the packet has arrived.
        int civ = ClientRankData.getOwnCivisme();
        int max = 100;
        // The colour thresholds are fixed at 70 and 40 out of a fixed maximum of 100; a score
        // above 100 overfills the percentage, and barWithCaption clamps it.
        int col = civ >= 70 ? 0xFF6FE36F : (civ >= 40 ? AMBER : RED);
        barWithCaption(g, panelLeft, yy, panelRight - panelLeft, civ * 100 / max, col,
                civ + " / " + max + "  (" + Civisme.label(civ) + ")");
        yy += 14;

        // The frozen state is decided by Civisme.isFrozen and is tested before the full-score
        // case.
        if (Civisme.isFrozen(civ)) {
            yy = wrapped(g, yy, "\u2718 Civisme trop bas (sanctions en cours) : validation et "
                    + "creation de warps GELEES jusqu'a remontee.", RED, 2);
        } else if (civ >= max) {
            yy = wrapped(g, yy, "\u2714 Casier vierge. Continue comme ca !", 0xFF6FE36F, 2);
        } else {
            yy = wrapped(g, yy, "Reste clean : ton comportement remonte seul vers " + max
                    + " a chaque jour de connexion.", 0xFFB6AC9A, 2);
        }
        yy = wrapped(g, yy, "Jauge SEPAREE de ta reputation de validateur : ici c'est ta discipline. "
                + "Elle baisse a chaque sanction du staff (avertissement, mute, kick, ban), "
                + "d'autant plus que tu recidives.", 0xFF766B5B, 2);
        yy = wrapped(g, yy, "Sous 40, tu ne peux plus valider ni creer de warp tant que tu n'es pas remonte.",
                0xFF766B5B, 2);
        return yy + 8;
    }

    /** Liste des paliers avec leurs déblocables + barre de progression vers le
     *  prochain palier. */
    private int renderTiers(GuiGraphics g, int yy, SyncValidationInfoPacket info) {
        yy = sectionHeader(g, yy, "\u2605 PALIERS & DEBLOCABLES");
        int rep = info.reputation();
        int maxRep = Math.max(1, info.maxReputation());

        yy = wrapped(g, yy, "Au-dela de 100, ta reputation se gagne et debloque des avantages. "
                + "Les warps s'ouvrent a 250.", 0xFFB6AC9A, 2);

        yy += 2;
        // Tiers are listed in the order Reputation.tiers returns them; each row marks whether the
        // current reputation has reached that tier's minRep.
        List<Reputation.Tier> tiers = Reputation.tiers();
        for (Reputation.Tier t : tiers) {
            boolean reached = rep >= t.minRep();
            // Slot count and bonus are both looked up from the tier's own minRep, so a row shows
            // that tier's perks and not the player's current ones.
            int slots = Reputation.warpSlots(t.minRep());
            int bonus = Reputation.tierIndex(t.minRep());
            int accent = reached ? t.color() : 0xFF766B5B;

            // Ligne d'en-tête du palier (bevel + pastille + nom).
            String head = (reached ? "\u2714 " : "\ud83d\udd12 ") + t.minRep() + "   " + "\u2726 " + t.name();
            // Unreached tiers get a darker bevel, and their accent colour is replaced by grey.
            Hud.bevel(g, panelLeft, yy, panelRight, yy + 12,
                    reached ? 0xFF2A241C : 0xFF1E1813, reached ? 0xFF3D3428 : 0xFF3A352D,
                    0xFF0E0A06);
            // A 3 px stripe on the left edge carries the accent colour.
            g.fill(panelLeft, yy, panelLeft + 3, yy + 12, accent);
            g.drawString(font, head, panelLeft + 8, yy + 2, accent, false);
            yy += 14;

            StringBuilder sb = new StringBuilder();
            // The thresholds 250 (warp creation) and 750 (featured warp) are fixed here; the intro
            // text above also says 250.
            if (t.minRep() == 250) sb.append("Creation de warps debloquee. ");
            sb.append(slots).append(" emplacement").append(slots > 1 ? "s" : "").append(" de warp");
            sb.append("  \u2022  badge \u00ab").append(t.name()).append("\u00bb (chat + plaque)");
            if (t.minRep() >= 750) sb.append("  \u2022  warp en VEDETTE");
            sb.append("  \u2022  +").append(bonus).append(" like/jour & +").append(bonus).append(" budget de validation/jour");

            // Perk lines are indented 10 px under their tier header.
            yy = wrapped(g, yy, sb.toString(), reached ? 0xFFB6AC9A : 0xFF766B5B, 10);
            yy += 3;
        }

        // Barre « vers le prochain palier »
        Reputation.Tier next = null;
        // The next tier is the first one in list order whose minRep is above the current
        // reputation.
        for (Reputation.Tier t : tiers) if (rep < t.minRep()) { next = t; break; }
        if (next != null) {
            Reputation.Tier cur = Reputation.tier(rep);
            // If Reputation.tier returns null, progress is measured from 0.
            int base = cur != null ? cur.minRep() : 0;
            // The span is at least 1 to keep the division below safe.
            int span = Math.max(1, next.minRep() - base);
            // Progress within the current band, clamped to 0 to 100; base 250, next 500 and rep
            // 310 give 60 * 100 / 250 = 24.
            int frac = Math.max(0, Math.min(100, (rep - base) * 100 / span));
            barWithCaption(g, panelLeft, yy, panelRight - panelLeft, frac, AMBER,
                    rep + " \u2192 " + next.minRep() + " (" + next.name() + ")");
            yy += 14;
            yy = wrapped(g, yy, "Plus que " + (next.minRep() - rep) + " reputation pour le palier \u00ab"
                    + next.name() + "\u00bb.", 0xFF766B5B, 2);
        } else {
            // No next tier means the reputation is at or above every listed minRep.
            yy = wrapped(g, yy, "\u2726 Palier maximum atteint (" + rep + "/" + maxRep + "). Bravo !", 0xFF6FE36F, 2);
        }
        return yy + 8;
    }

    private int renderPoints(GuiGraphics g, int yy, SyncValidationInfoPacket info) {
        yy = sectionHeader(g, yy, "\u26a1 MES POINTS DE VALIDATION (aujourd'hui)");
        // Staff skip the bar and reset line entirely.
        if (info.isStaff()) {
            yy = wrapped(g, yy, "Illimite pour le staff.", 0xFFB6AC9A, 2);
            return yy + 8;
        }
        // The budget is at least 1, and used is clamped to 0 through budget, so remaining stays
        // between 0 and budget.
        int budget = Math.max(1, info.dailyBudget());
        int used = Math.max(0, Math.min(budget, info.pointsUsedToday()));
        int remaining = budget - used;
        // The bar shows what is left rather than what is spent; budget 10 with 3 used gives 70.
        int frac = remaining * 100 / budget;           // restant, façon « réserve »
        int col = remaining > 0 ? 0xFF6FE36F : RED;
        barWithCaption(g, panelLeft, yy, panelRight - panelLeft, frac, col,
                remaining + " / " + budget + " points restants");
        yy += 14;

        // The reset time is relative to the local clock; if it has already passed, formatDuration
        // returns its "now" wording.
        String reset = formatDuration(info.nextResetEpochMs() - System.currentTimeMillis());
        yy = wrapped(g, yy, "Recharge complete dans " + reset + ".", 0xFFB6AC9A, 2);
        yy = wrapped(g, yy, "Ton budget grandit avec ta reputation et ta phase (actuellement phase "
                + info.ownPhase() + ").", 0xFF766B5B, 2);
        return yy + 8;
    }

    /** Likes « à donner » aujourd'hui : quota quotidien consommé en aimant des
     *  joueurs. Aimer un NOUVEAU joueur coûte 1 like ; retirer ton like est gratuit. */
    private int renderLikesGiven(GuiGraphics g, int yy, SyncValidationInfoPacket info) {
        yy = sectionHeader(g, yy, "\u2665 MES LIKES A DONNER (aujourd'hui)");
        int quota = info.likeQuota();
        // A quota of 0 or less is shown as disabled, which also keeps the division below from
        // hitting zero.
        if (quota <= 0) {
            yy = wrapped(g, yy, "Les likes sont desactives sur ce serveur.", 0xFFB6AC9A, 2);
            return yy + 8;
        }
        // Used is clamped to the quota in the same way as validation points.
        int used = Math.max(0, Math.min(quota, info.likesGivenToday()));
        int remaining = quota - used;
        int frac = remaining * 100 / quota;            // restant, façon « réserve »
        int col = remaining > 0 ? HEART : RED;          // rose cœur quand dispo
        barWithCaption(g, panelLeft, yy, panelRight - panelLeft, frac, col,
                remaining + " / " + quota + " likes restants");
        yy += 14;

        if (remaining > 0) {
            yy = wrapped(g, yy, "\u2714 Il te reste " + remaining + " \u2665 a distribuer aujourd'hui.", HEART, 2);
        } else {
            yy = wrapped(g, yy, "\u2718 Tu as donne tous tes likes du jour. Reviens demain pour en redonner.", RED, 2);
        }
        String reset = formatDuration(info.nextResetEpochMs() - System.currentTimeMillis());
        yy = wrapped(g, yy, "Recharge a " + quota + "/jour dans " + reset + ".", 0xFFB6AC9A, 2);
        yy = wrapped(g, yy, "Donne un \u2665 depuis l'onglet Classement pour feliciter un joueur."
                + " Aimer un nouveau joueur consomme 1 like ; retirer ton like est gratuit.", 0xFF766B5B, 2);
        yy = wrapped(g, yy, "Astuce : les likes sont une popularite (separee de ta reputation de"
                + " validateur). Les rangs VIP donnent plus de likes par jour.", 0xFF766B5B, 2);
        return yy + 8;
    }

    private int renderCosts(GuiGraphics g, int yy, SyncValidationInfoPacket info) {
        yy = sectionHeader(g, yy, "\u2696 COUT D'UN VOTE selon l'ecart de phase");
        // The five rows cover increasing gaps; their range labels come from the gap thresholds in
        // the packet. For example, costFarGap 3 and costMidGap 1 produce "≥ 3", "1 a 2" and "0 a
        // 0".
        yy = costRow(g, yy, "\u2265 " + info.costFarGap() + " phases d'avance",          info.costFar(), 0xFF6FE36F);
        yy = costRow(g, yy, info.costMidGap() + " a " + (info.costFarGap() - 1) + " phases", info.costMid(), AMBER);
        yy = costRow(g, yy, "0 a " + (info.costMidGap() - 1) + " phase(s)",              info.costNear(), 0xFFB87333);
        // The two rows for targets above the player split at costAboveFarGap; a value of 3 gives
        // "1 a 2" and "3+".
        yy = costRow(g, yy, "1 a " + (info.costAboveFarGap() - 1) + " phase(s) AU-DESSUS", info.costAboveMid(), RED);
        yy = costRow(g, yy, info.costAboveFarGap() + "+ phases AU-DESSUS",               info.costAboveFar(), RED);
        yy += 2;
        yy = wrapped(g, yy, "Valider un joueur bien en dessous de toi coute moins cher : tu peux en aider beaucoup plus. "
                + "Valider quelqu'un de ton niveau coute plus cher, et valider plus haut que toi coute le plus cher "
                + "(jusqu'a " + info.maxPhasesBelow() + " phases au-dessus de toi maximum).", 0xFF766B5B, 2);
        return yy + 8;
    }

    /** Ligne de coût : libellé d'écart à gauche, coût à droite, barre d'accent. */
    private int costRow(GuiGraphics g, int yy, String label, int cost, int accent) {
        int rh = 14;
        Hud.bevel(g, panelLeft, yy, panelRight, yy + rh, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        g.fill(panelLeft, yy, panelLeft + 3, yy + rh, accent);
        g.drawString(font, label, panelLeft + 8, yy + 3, 0xFFEDE6D8, false);
        // Costs of 1 or less, including 0, use the singular "pt".
        String c = cost + (cost > 1 ? " pts" : " pt");
        // The cost is right-aligned 6 px inside the row's right edge.
        g.drawString(font, c, panelRight - 6 - font.width(c), yy + 3, accent, false);
        // Each row is 14 px high followed by a 2 px gap.
        return yy + rh + 2;
    }

    private int renderRules(GuiGraphics g, int yy, SyncValidationInfoPacket info) {
        yy = sectionHeader(g, yy, "\u2630 LES REGLES");
        yy = bullet(g, yy, info.quorum() + " votes POUR valident l'objectif.");
        yy = bullet(g, yy, info.rejectThreshold() + " votes CONTRE le rejettent (a re-soumettre).");
        yy = bullet(g, yy, "Tu dois etre a moins de " + info.presenceRadius() + " blocs du chantier.");
        yy = bullet(g, yy, "Pas de validation reciproque pendant " + info.reciprocityHours() + " h.");
        // A positive minimum phase lead is shown as a requirement; otherwise the rule says voting
        // on higher-phase players is allowed up to maxPhasesBelow.
        if (info.minPhaseDiff() > 0) {
            yy = bullet(g, yy, "Au moins " + info.minPhaseDiff() + " phase(s) d'avance sur la cible.");
        } else {
            yy = bullet(g, yy, "Tu peux valider quelqu'un au-dessus de toi (jusqu'a "
                    + info.maxPhasesBelow() + " phases), mais ca coute plus de points.");
        }
        return yy + 8;
    }

    private int bullet(GuiGraphics g, int yy, String text) {
        // The bullet glyph sits at +2, and its text wraps from a 10 px indent, so continuation
        // lines align with the first.
        g.drawString(font, "\u2022", panelLeft + 2, yy, 0xFFB87333, false);
        return wrapped(g, yy, text, 0xFFB6AC9A, 10);
    }

    private int renderHowTo(GuiGraphics g, int yy) {
        yy = sectionHeader(g, yy, "\u2699 COMMENT CA MARCHE");
        yy = step(g, yy, 1, "Le joueur soumet un objectif depuis son chantier (bouton Appeler).");
        yy = step(g, yy, 2, "Tu voyages jusqu'au chantier (un anneau de particules le marque).");
        yy = step(g, yy, 3, "Sur place, tu votes POUR ou CONTRE (presence verifiee).");
        yy = step(g, yy, 4, "Au quorum de POUR : objectif valide. Au seuil de CONTRE : rejete.");
        return yy + 6;
    }

    private int step(GuiGraphics g, int yy, int n, String text) {
        // The step number sits at +2, and the text is indented 12 px to leave room for it.
        g.drawString(font, n + ".", panelLeft + 2, yy, 0xFFC9A227, false);
        return wrapped(g, yy, text, 0xFFB6AC9A, 12);
    }

    private static String formatDuration(long ms) {
        // Zero or negative durations, meaning the reset time has passed, get the "now" wording.
        if (ms <= 0) return "un instant";
        // Durations are truncated to whole minutes; 5,430,000 ms gives 90 minutes, shown as "1h
        // 30m", and anything under a minute shows "0m".
        long totalMin = ms / 60000;
        long h = totalMin / 60;
        long m = totalMin % 60;
        if (h > 0) return h + "h " + m + "m";
        return m + "m";
    }

    // ─────────────────── Interaction ───────────────────

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // A wheel notch up (sy = 1) moves 12 px toward the top; scrolling down raises the offset.
        int amt = (int)(-sy * 12);
        // The visible height is computed as in render, using the scrollableTop stored by the last
        // frame.
        int visible = this.height - 18 - scrollableTop;
        int maxS = Math.max(0, totalContentHeight - visible);
        scrollOffset = Math.max(0, Math.min(maxS, scrollOffset + amt));
        // The event is always consumed, even when the offset cannot change.
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Hud.tabAt returns a non-negative index when a tab was hit; clicking this screen's own
        // tab, 3, is consumed without doing anything.
        int tab = Hud.tabAt(this, mx, my);
        if (tab >= 0) {
            if (tab != 3) ClientRankData.openHudPage(tab);
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // GLFW key 82 (R) jumps to HUD page 4, and 256 (Escape) closes the screen; both are
        // consumed before the base class sees them.
        if (k == 82) { ClientRankData.openHudPage(4); return true; } // touche R
        if (k == 256) { onClose(); return true; }
        return super.keyPressed(k, sc, mod);
    }
}
