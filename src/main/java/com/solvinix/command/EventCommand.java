/*
 * Builds the /event command tree and its handlers. Players list their event participation badges,
 * vote through HappeningScheduler, and teleport to events found by title, while sources with
 * permission level 2 create, list and delete events and community goals. Events and goals live in
 * the EventRegistry from Ranks, and per-player stats come from the RanksDatabase. Handlers treat a
 * null registry or database as a system that is not ready. Event lookups go through find, which
 * tries an exact case-insensitive title first and then a prefix match, and suggestTitles offers
 * the same titles for tab completion.
 */
package com.solvinix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.solvinix.Ranks;
import com.solvinix.data.CommunityGoal;
import com.solvinix.data.EventBadges;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.EventReward;
import com.solvinix.data.GameEvent;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StatType;
import com.solvinix.events.HappeningScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Évènements de jeu :
 *  - /event create / list / delete / goal : gestion admin
 *  - /event badges / vote / tp            : communauté
 */
public class EventCommand {
    /** Durée par défaut d'un évènement créé à la main : 24 h. */
    private static final long DEFAULT_DURATION_MS = 24L * 3600 * 1000;

    /** /event vote a|b : vote pour l'un des deux choix proposés. */
    private static int voteCmd(CommandSourceStack src, boolean alternative) {
        // Only a player entity can vote, so the console or a command block gets the failure
        // message and a 0 result.
        if (src.getEntity() instanceof ServerPlayer p) {
            // register passes false for "a" and true for "b".
            HappeningScheduler.vote(p, alternative);
            return 1;
        }
        src.sendFailure(Component.literal("Commande reservee aux joueurs."));
        return 0;
    }

    /** /event vote <facile|normal|difficile|cauchemar> : vote la difficulté de l'évènement. */
    private static int voteDiff(CommandSourceStack src, String difficulty) {
        if (src.getEntity() instanceof ServerPlayer p) {
            // The difficulty is passed on exactly as typed, and register only wires the four
            // literal words to this method.
            HappeningScheduler.voteDifficulty(p, difficulty);
            return 1;
        }
        src.sendFailure(Component.literal("Commande reservee aux joueurs."));
        return 0;
    }

    /**
     * Admin branches are gated with requires(hasPermission(2)), so lower-level sources cannot run
     * create, list, delete or goal, while badges, vote and tp stay open. Each titre argument is a
     * greedyString that consumes the rest of the line, spaces included. That is why titre always
     * comes last, after cible and jours in the goal branches.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("event")
            .then(Commands.literal("badges")
                .executes(EventCommand::badges))
            .then(Commands.literal("vote")
                .then(Commands.literal("a").executes(ctx -> voteCmd(ctx.getSource(), false)))
                .then(Commands.literal("b").executes(ctx -> voteCmd(ctx.getSource(), true)))
                .then(Commands.literal("facile").executes(ctx -> voteDiff(ctx.getSource(), "facile")))
                .then(Commands.literal("normal").executes(ctx -> voteDiff(ctx.getSource(), "normal")))
                .then(Commands.literal("difficile").executes(ctx -> voteDiff(ctx.getSource(), "difficile")))
                .then(Commands.literal("cauchemar").executes(ctx -> voteDiff(ctx.getSource(), "cauchemar"))))
            .then(Commands.literal("tp")
                .then(Commands.argument("titre", StringArgumentType.greedyString())
                    .suggests(EventCommand::suggestTitles)
                    .executes(EventCommand::tp)))
            .then(Commands.literal("create").requires(s -> s.hasPermission(2))
                .then(Commands.argument("titre", StringArgumentType.greedyString())
                    .executes(EventCommand::create)))
            .then(Commands.literal("list").requires(s -> s.hasPermission(2))
                .executes(EventCommand::list))
            .then(Commands.literal("delete").requires(s -> s.hasPermission(2))
                .then(Commands.argument("titre", StringArgumentType.greedyString())
                    .suggests(EventCommand::suggestTitles)
                    .executes(EventCommand::delete)))
            // /event goal ... : objectifs communautaires
            .then(Commands.literal("goal").requires(s -> s.hasPermission(2))
                .then(Commands.literal("list").executes(EventCommand::goalList))
                .then(Commands.literal("delete")
                    .then(Commands.argument("titre", StringArgumentType.greedyString())
                        .executes(EventCommand::goalDelete)))
                .then(Commands.literal("stat")
                    .then(Commands.argument("stat", StringArgumentType.word())
                        .suggests(EventCommand::suggestStats)
                        .then(Commands.argument("cible", LongArgumentType.longArg(1))
                            .then(Commands.argument("jours", IntegerArgumentType.integer(1))
                                .then(Commands.argument("titre", StringArgumentType.greedyString())
                                    .executes(ctx -> goalCreate(ctx, CommunityGoal.Metric.STAT_SUM,
                                        StringArgumentType.getString(ctx, "stat"))))))))
                .then(Commands.literal("votes")
                    .then(Commands.argument("cible", LongArgumentType.longArg(1))
                        .then(Commands.argument("jours", IntegerArgumentType.integer(1))
                            .then(Commands.argument("titre", StringArgumentType.greedyString())
                                .executes(ctx -> goalCreate(ctx, CommunityGoal.Metric.VOTE_TARGET, null))))))
                .then(Commands.literal("events")
                    .then(Commands.argument("cible", LongArgumentType.longArg(1))
                        .then(Commands.argument("jours", IntegerArgumentType.integer(1))
                            .then(Commands.argument("titre", StringArgumentType.greedyString())
                                .executes(ctx -> goalCreate(ctx, CommunityGoal.Metric.EVENT_COUNT, null))))))
                .then(Commands.literal("reputation")
                    .then(Commands.argument("cible", LongArgumentType.longArg(1))
                        .then(Commands.argument("jours", IntegerArgumentType.integer(1))
                            .then(Commands.argument("titre", StringArgumentType.greedyString())
                                .executes(ctx -> goalCreate(ctx, CommunityGoal.Metric.REPUTATION_TOTAL, null))))))));
    }

    /** /event badges — liste tes badges d'évènement (participations). */
    private static int badges(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // Badges are stored per player profile, so any source that is not a player is rejected.
        if (!(src.getEntity() instanceof ServerPlayer p)) {
            src.sendFailure(Component.literal("A executer en jeu.")); return 0;
        }
        // A missing database and a player with no profile both fall through to the same "no badge
        // yet" message as an empty badge map.
        PlayerRankData d = Ranks.getDatabase() != null ? Ranks.getDatabase().get(p.getUUID()) : null;
        if (d == null || d.getEventBadges().isEmpty()) {
            src.sendSuccess(() -> Component.literal(
                "Tu n'as pas encore de badge d'evenement. Participe/gagne des evenements pour en collecter !")
                .withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        // The header shows getEventBadgeTotal as the participation count, followed by one line per
        // badge key.
        src.sendSuccess(() -> Component.literal(
            "--- Tes badges d'evenement (" + d.getEventBadgeTotal() + " participations) ---")
            .withStyle(ChatFormatting.GOLD), false);
        for (Map.Entry<String, Integer> e : d.getEventBadges().entrySet()) {
            // Each entry maps a badge key to a count, so a key stored with 3 renders as "✦ label
            // ×3".
            EventBadges.Badge b = EventBadges.get(e.getKey());
            src.sendSuccess(() -> Component.literal("✦ ").withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(b.label()).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" ×" + e.getValue()).withStyle(ChatFormatting.GOLD)), false);
        }
        return 1;
    }

    // ========== Objectifs communautaires ==========

    /** Crée un objectif communautaire. */
    private static int goalCreate(CommandContext<CommandSourceStack> ctx, CommunityGoal.Metric metric, String statName) {
        CommandSourceStack src = ctx.getSource();
        EventRegistry reg = Ranks.getEvents();
        RanksDatabase db = Ranks.getDatabase();
        // Goal creation needs both the registry, which stores the goal, and the database, which
        // supplies the baseline values.
        if (reg == null || db == null) { src.sendFailure(Component.literal("Systeme non pret.")); return 0; }
        StatType stat = null;
        if (metric == CommunityGoal.Metric.STAT_SUM) {
            // Upper-casing the word lets the lower-case names offered by suggestStats match the
            // enum constants. Any other text raises IllegalArgumentException and is reported as an
            // unknown stat.
            try { stat = StatType.valueOf(statName.toUpperCase()); }
            catch (IllegalArgumentException ex) {
                src.sendFailure(Component.literal("Stat inconnue : " + statName)); return 0;
            }
        }
        // Both values are at least 1, as enforced by their argument types.
        long target = LongArgumentType.getLong(ctx, "cible");
        int days = IntegerArgumentType.getInteger(ctx, "jours");
        String title = StringArgumentType.getString(ctx, "titre").trim();
        if (title.isEmpty()) { src.sendFailure(Component.literal("Donne un titre.")); return 0; }
        long now = System.currentTimeMillis();
        CommunityGoal g = new CommunityGoal(UUID.randomUUID());
        g.title = title; g.description = ""; g.metric = metric; g.stat = stat;
        // The 24L literal widens the product to long before it grows. For example, 7 days gives 7
        // × 86,400,000 = 604,800,000 ms past now without int overflow.
        g.target = target; g.startAt = now; g.endAt = now + days * 24L * 3600 * 1000;
        // Paliers par défaut +réputation
        g.milestones.add(new CommunityGoal.Milestone(25, rep(5)));
        g.milestones.add(new CommunityGoal.Milestone(50, rep(10)));
        g.milestones.add(new CommunityGoal.Milestone(75, rep(15)));
        g.milestones.add(new CommunityGoal.Milestone(100, rep(30)));
        // Baseline : pour les objectifs qui dépendent d'une STAT précise (STAT_SUM ou
        // VOTE_TARGET), on mémorise la valeur de CHAQUE profil à la création.
        if (metric == CommunityGoal.Metric.STAT_SUM || metric == CommunityGoal.Metric.VOTE_TARGET) {
            // VOTE_TARGET has no stat argument, so its baseline reads the VOTES stat. EVENT_COUNT
            // and REPUTATION_TOTAL store no baseline at all.
            StatType base = (metric == CommunityGoal.Metric.VOTE_TARGET) ? StatType.VOTES : stat;
            // The baseline is keyed by player UUID. A profile that appears after creation has no
            // entry here.
            for (PlayerRankData pd : db.loadAllProfiles())
                g.baseline.put(pd.getPlayerUuid(), pd.getStat(base));
        }
        reg.addGoal(g);
        // stat is reassigned inside the try, so it is not effectively final and the lambda below
        // cannot capture it. This final copy is used instead.
        StatType fstat = stat;
        src.sendSuccess(() -> Component.literal("Objectif communautaire cree : ").withStyle(ChatFormatting.GREEN)
            .append(Component.literal(title).withStyle(ChatFormatting.WHITE))
            .append(Component.literal(" (" + metric.name().toLowerCase()
                + (fstat != null ? "/" + fstat.name().toLowerCase() : "")
                + ", cible " + target + ", " + days + "j)").withStyle(ChatFormatting.GRAY)), true);
        return 1;
    }

    /**
     * Builds a reward that sets only the reputation amount and leaves every other EventReward
     * field at its default.
     */
    private static EventReward rep(int amount) {
        EventReward r = new EventReward();
        r.reputation = amount; return r;
    }

    private static int goalList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        EventRegistry reg = Ranks.getEvents();
        // A missing registry is reported the same way as an empty goal list, and it still returns
        // 1.
        if (reg == null || reg.goals().isEmpty()) {
            src.sendSuccess(() -> Component.literal("Aucun objectif communautaire.").withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        src.sendSuccess(() -> Component.literal("--- Objectifs communautaires ---").withStyle(ChatFormatting.GOLD), false);
        for (CommunityGoal g : reg.goals()) {
            // Completed goals are drawn green and the rest aqua. Each line shows current/target,
            // such as 30/120, followed by percent().
            src.sendSuccess(() -> Component.literal("• ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(g.title == null ? "(sans titre)" : g.title).withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  " + g.current + "/" + g.target + " (" + g.percent() + "%)")
                    .withStyle(g.completed ? ChatFormatting.GREEN : ChatFormatting.AQUA)), false);
        }
        return 1;
    }

    private static int goalDelete(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        EventRegistry reg = Ranks.getEvents();
        if (reg == null) { src.sendFailure(Component.literal("Systeme non pret.")); return 0; }
        String t = StringArgumentType.getString(ctx, "titre").trim();
        // Only the first goal whose title matches case-insensitively is removed. Returning right
        // away ends the loop once removeGoal has run.
        for (CommunityGoal g : reg.goals()) {
            if (g.title != null && g.title.equalsIgnoreCase(t)) {
                reg.removeGoal(g.id);
                src.sendSuccess(() -> Component.literal("Objectif supprime : " + g.title).withStyle(ChatFormatting.YELLOW), true);
                return 1;
            }
        }
        src.sendFailure(Component.literal("Objectif introuvable."));
        return 0;
    }

    private static CompletableFuture<Suggestions> suggestStats(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>();
        // Offers the enum names in lower case, which goalCreate upper-cases back when parsing.
        for (StatType t : StatType.values()) names.add(t.name().toLowerCase());
        return SharedSuggestionProvider.suggest(names, builder);
    }

    private static int create(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        EventRegistry reg = Ranks.getEvents();
        if (reg == null) { src.sendFailure(Component.literal("Systeme d'evenements non pret.")); return 0; }
        // The event is anchored at the caller's position and facing, so only a player can create
        // one.
        if (!(src.getEntity() instanceof ServerPlayer p)) {
            src.sendFailure(Component.literal("A executer en jeu (l'event se cree a ta position)."));
            return 0;
        }
        String title = StringArgumentType.getString(ctx, "titre").trim();
        if (title.isEmpty()) { src.sendFailure(Component.literal("Donne un titre.")); return 0; }
        long now = System.currentTimeMillis();
        GameEvent e = new GameEvent(UUID.randomUUID());
        e.type = GameEvent.Type.SCHEDULED;
        e.title = title; e.description = "";
        // The dimension is stored as its resource-location string, which tp later turns back into
        // a level through Ranks.levelByDim.
        e.dim = p.level().dimension().location().toString();
        e.x = p.getX(); e.y = p.getY(); e.z = p.getZ();
        e.yaw = p.getYRot(); e.pitch = p.getXRot();
        // Hand-made events start immediately in the ACTIVE state and end DEFAULT_DURATION_MS
        // later, which is 86,400,000 ms.
        e.createdAt = now; e.startAt = now; e.endAt = now + DEFAULT_DURATION_MS;
        e.state = GameEvent.State.ACTIVE;
        e.createdBy = p.getUUID();
        reg.add(e);
        src.sendSuccess(() -> Component.literal("Evenement cree : ").withStyle(ChatFormatting.GREEN)
            .append(Component.literal(title).withStyle(ChatFormatting.WHITE))
            .append(Component.literal(" (actif 24h, a ta position). Onglet Calendrier dans le HUD (R).")
                .withStyle(ChatFormatting.GRAY)), true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        EventRegistry reg = Ranks.getEvents();
        if (reg == null || reg.all().isEmpty()) {
            src.sendSuccess(() -> Component.literal("Aucun evenement.").withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        src.sendSuccess(() -> Component.literal("--- Evenements ---").withStyle(ChatFormatting.GOLD), false);
        // The cast to int truncates toward zero, so an x of -3.7 is listed as -3.
        for (GameEvent e : reg.all()) {
            src.sendSuccess(() -> Component.literal("• ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(e.title == null ? "(sans titre)" : e.title)
                    .withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" [" + e.state.name().toLowerCase() + "]")
                    .withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" " + (int) e.x + "," + (int) e.y + "," + (int) e.z)
                    .withStyle(ChatFormatting.DARK_GRAY)), false);
        }
        return 1;
    }

    private static int tp(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        if (!(src.getEntity() instanceof ServerPlayer p)) {
            src.sendFailure(Component.literal("A executer en jeu.")); return 0;
        }
        // Because find accepts a prefix, a partial title teleports the player to the first event
        // that matches it.
        GameEvent e = find(StringArgumentType.getString(ctx, "titre"));
        if (e == null) { src.sendFailure(Component.literal("Evenement introuvable.")); return 0; }
        ServerLevel level = Ranks.levelByDim(e.dim);
        // A null level means the stored dimension string could not be resolved, so the player is
        // not moved.
        if (level == null) { src.sendFailure(Component.literal("Dimension indisponible.")); return 0; }
        // Restores the yaw and pitch saved at creation, so the player faces the same way the
        // creator did.
        p.teleportTo(level, e.x, e.y, e.z, e.yaw, e.pitch);
        src.sendSuccess(() -> Component.literal("Teleporte a « " + e.title + " ».").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int delete(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        EventRegistry reg = Ranks.getEvents();
        GameEvent e = find(StringArgumentType.getString(ctx, "titre"));
        // A missing registry and an unknown title produce the same message. find also returns null
        // when the registry is missing.
        if (reg == null || e == null) { src.sendFailure(Component.literal("Evenement introuvable.")); return 0; }
        // HappeningScheduler is notified while the event is still in the registry, before remove
        // drops it by id.
        HappeningScheduler.onEventDeleted(e);
        reg.remove(e.id);
        src.sendSuccess(() -> Component.literal("Evenement supprime : " + e.title).withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    /** Cherche un évènement par titre exact (sans casse), sinon par préfixe. */
    private static GameEvent find(String title) {
        EventRegistry reg = Ranks.getEvents();
        if (reg == null || title == null) return null;
        String t = title.trim();
        // The exact-match pass covers every event before any prefix test. For example, "boss"
        // picks an event titled "Boss" even when "Boss rush" comes first in all().
        for (GameEvent e : reg.all()) if (e.title != null && e.title.equalsIgnoreCase(t)) return e;
        // When several titles share the prefix, the order of all() decides which one is returned.
        for (GameEvent e : reg.all()) if (e.title != null && e.title.toLowerCase().startsWith(t.toLowerCase())) return e;
        return null;
    }

    private static CompletableFuture<Suggestions> suggestTitles(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        EventRegistry reg = Ranks.getEvents();
        List<String> titles = new ArrayList<>();
        if (reg != null) for (GameEvent e : reg.all())
            if (e.title != null && !e.title.isEmpty()) titles.add(e.title);
        return SharedSuggestionProvider.suggest(titles, builder);
    }
}
