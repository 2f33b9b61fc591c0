package com.solvinix.events;

import com.solvinix.Ranks;
import com.solvinix.data.CommunityGoal;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StatType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Objectifs COMMUNAUTAIRES. Leur progression se recalcule à la demande depuis
 * les profils de rang :
 *   - STAT_SUM        : somme des gains de la stat du goal depuis la 1re observation.
 *   - VOTE_TARGET     : somme des gains de VOTES (StatType.VOTES) depuis la 1re observation.
 *   - REPUTATION_TOTAL: somme de la réputation de validation.
 *   - EVENT_COUNT     : nombre d'événements terminés pendant la période du goal.
 */
public final class GoalEngine {

    private GoalEngine() {}

    public static void recompute(MinecraftServer server) {
        EventRegistry reg = Ranks.getEvents();
        RanksDatabase db = Ranks.getDatabase();
        // Profiles are loaded at most once per call, and only if some goal needs them.
        if (reg == null || db == null || reg.goals().isEmpty()) return;
        long now = System.currentTimeMillis();
        List<PlayerRankData> profiles = null;   // chargé à la demande

        for (CommunityGoal g : reg.goals()) {
            if (g.completed) continue;
            switch (g.metric) {
                case STAT_SUM, VOTE_TARGET, REPUTATION_TOTAL -> {
                    if (profiles == null) profiles = db.loadAllProfiles();
                    computeAggregate(g, profiles);
                }
                case EVENT_COUNT -> g.current = g.eventCounter;
            }
            // The goal is marked dirty on every pass, because baselines, contributors or current
            // may have changed.
            reg.markDirty();
            checkMilestones(server, g);
            // A target of 0 never completes. Such a goal ends only at endAt.
            if (g.target > 0 && g.current >= g.target) { complete(server, g, true); continue; }
            // A goal that expires is closed without its 100% rewards. Rewards already given at
            // lower milestones are kept.
            if (now >= g.endAt) {
                g.completed = true;
                announce(server, "⏳ L'objectif communautaire « " + g.title + " » s'est termine a "
                        + g.percent() + "% (" + g.current + "/" + g.target + ").", false);
            }
        }
    }

    /** Agrège la métrique ; amorce une BASELINE par joueur à la 1re observation
     *  (on compte les gains à partir d'ici, pas le passé préexistant). */
    private static void computeAggregate(CommunityGoal g, List<PlayerRankData> profiles) {
        long total = 0;
        // Contributors are rebuilt from scratch each time, so only players with a gain above 0
        // receive milestone rewards.
        g.contributors.clear();
        for (PlayerRankData d : profiles) {
            long val;
            if (g.metric == CommunityGoal.Metric.REPUTATION_TOTAL) {
                val = d.getValidatorReputation();   // pas de baseline : état courant
            } else {
                StatType st = (g.metric == CommunityGoal.Metric.VOTE_TARGET) ? StatType.VOTES : g.stat;
                // A STAT_SUM goal with no stat adds nothing and stays at 0.
                if (st == null) continue;
                long cur = d.getStat(st);
                Long base = g.baseline.get(d.getPlayerUuid());
                // The first sighting of a player records their current value, so only progress
                // made after that point counts.
                if (base == null) { base = cur; g.baseline.put(d.getPlayerUuid(), base); }
                // If a stat drops below its baseline, the gain is clamped to 0 instead of counting
                // as negative.
                val = Math.max(0, cur - base);
            }
            if (val > 0) g.contributors.put(d.getPlayerUuid(), val);
            total += val;
        }
        g.current = total;
    }

    private static void checkMilestones(MinecraftServer server, CommunityGoal g) {
        int pct = g.percent();
        for (CommunityGoal.Milestone m : g.milestones) {
            // Each milestone fires only once. Milestones at 100% or above are left for complete.
            if (m.reached || m.pct >= 100) continue;       // 100% réservé à la complétion
            if (pct >= m.pct) {
                m.reached = true;
                announce(server, "🎯 Objectif « " + g.title + " » : palier " + m.pct
                        + "% atteint ! " + (m.reward.isEmpty() ? "" : "(recompense : " + m.reward.label() + ")"), true);
                if (!m.reward.isEmpty())
                    EventRewards.grantAll(server, g.contributors.keySet(), m.reward,
                            "palier " + m.pct + "% de « " + g.title + " »");
            }
        }
    }

    private static void complete(MinecraftServer server, CommunityGoal g, boolean success) {
        // Guarding against a second completion stops final rewards from being paid twice.
        if (g.completed) return;
        g.completed = true;
        for (CommunityGoal.Milestone m : g.milestones) {
            if (m.pct >= 100 && !m.reward.isEmpty())
                EventRewards.grantAll(server, g.contributors.keySet(), m.reward,
                        "objectif « " + g.title + " » accompli");
            m.reached = true;
        }
        announce(server, "🎉 Objectif communautaire ACCOMPLI : « " + g.title + " » ("
                + g.current + "/" + g.target + ") — bravo a toute la communaute !", true);
    }

    // ── hook : un événement vient de se terminer → +1 pour les objectifs EVENT_COUNT ──
    public static void onHappeningCompleted() {
        EventRegistry reg = Ranks.getEvents();
        if (reg == null) return;
        long now = System.currentTimeMillis();
        for (CommunityGoal g : reg.goals()) {
            if (g.completed || g.metric != CommunityGoal.Metric.EVENT_COUNT) continue;
            // Only events that end inside the goal's active window are counted.
            if (g.isActiveAt(now)) { g.eventCounter++; reg.markDirty(); }
        }
    }

    private static void announce(MinecraftServer server, String msg, boolean good) {
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("[Evenements] ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal(msg).withStyle(good ? ChatFormatting.GREEN : ChatFormatting.GRAY)), false);
    }
}
