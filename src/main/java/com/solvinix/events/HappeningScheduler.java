/*
 * Runs timed community happenings on the server. tickMinute keeps a queue of ANNOUNCED happenings
 * in the EventRegistry, sends the five-minute and one-minute reminders and opens the votes.
 * tickSecond counts down the last seconds, launches through activate, and then calls the per-kind
 * resolve step every second until completeWith or expire archives the event. Runtime state for
 * each event sits in the static maps below, keyed by event id and not persisted; cleanup removes
 * that state and discards the entities it tracks. The outside hooks onMobKilled and onPlayerDied
 * feed kills and deaths into this state, and voteOn records votes while an event is still
 * announced.
 */
package com.solvinix.events;

import com.solvinix.Ranks;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.EventBadges;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.EventReward;
import com.solvinix.data.GameEvent;
import com.solvinix.data.MonumentRegistry;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.entity.EventCreatureEntity;
import com.solvinix.integration.DiscordWebhook;
import com.solvinix.network.FxBurstPacket;
import com.solvinix.network.SyncValidationInfoPacket;
import com.solvinix.promotion.PeerValidationService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class HappeningScheduler {

    /**
     * Holds only static members and state, so it is never instantiated.
     */
    private HappeningScheduler() {
    }

    // ---- Catalogue des variantes de happening -------------------------------
    public static final String KIND_CACHE = "cache";
    public static final String KIND_RALLY = "rally";
    public static final String KIND_GLOBAL = "global";
    public static final String KIND_RACE = "race";
    public static final String KIND_HUNT = "hunt";
    public static final String KIND_SIEGE = "siege";
    public static final String KIND_PURGE = "purge";
    public static final String KIND_CONVOY = "convoy";
    public static final String KIND_BLOODMOON = "bloodmoon";
    /**
     * enabledKinds walks this array in this order, so it also sets the order pickKind sees when it
     * walks its cumulative weights.
     */
    private static final String[] KINDS = {
            KIND_CACHE, KIND_RALLY, KIND_GLOBAL, KIND_RACE, KIND_HUNT,
            KIND_SIEGE, KIND_PURGE, KIND_CONVOY, KIND_BLOODMOON};

    // ---- Variants / mecaniques -----------------------------------------------
    private static final String CACHE_TRAPPED = "piege";
    /**
     * activate builds exactly this many checkpoints, and applyPresentation writes the same count
     * into the race description.
     */
    private static final int RACE_CHECKPOINTS = 4;
    /** Tag des monstres d'evenement (et des monstres enrages de la Lune de Sang). */
    public static final String EVENT_MOB_TAG = "ranks_event_mob";

    /**
     * One unseeded generator serves every random choice here: kind, boss, trap roll, placement,
     * wave makeup and role shuffle.
     */
    private static final Random RNG = new Random();

    // ---- Etat runtime (par evenement, non persiste) --------------------------
    private static final Map<UUID, double[][]> raceCheckpoints = new HashMap<>();
    /**
     * Maps each event to a map from player to the index of that player's next checkpoint. A value
     * equal to the checkpoint count means the player has finished.
     */
    private static final Map<UUID, Map<UUID, Integer>> raceProgress = new HashMap<>();
    /**
     * Event id to the boss entity UUID. onMobKilled compares dead entities against it, and cleanup
     * discards the boss.
     */
    private static final Map<UUID, UUID> huntMob = new HashMap<>();
    /**
     * Boss minions are kept apart from eventMobs, so aliveTracked and driveMobsAt ignore them
     * while aliveMinions counts them.
     */
    private static final Map<UUID, Set<UUID>> huntMinions = new HashMap<>();
    /**
     * Boss health bars. They start with no viewers; resolveHunt adds nearby players each second.
     */
    private static final Map<UUID, ServerBossEvent> huntBossBars = new HashMap<>();
    /**
     * Threshold wave reached per hunt: 0 at spawn, 1 after the 66 % wave, 2 after the 33 % wave.
     */
    private static final Map<UUID, Integer> huntWave = new HashMap<>();
    /**
     * Holds an event id once its boss has enraged. Set.add returns true only the first time, which
     * makes the enrage a one-off.
     */
    private static final Set<UUID> huntEnraged = new HashSet<>();
    /**
     * Boss health at the previous tick. A drop compared with the current health counts as a hit
     * and resets huntLastHitAt.
     */
    private static final Map<UUID, Float> huntLastHp = new HashMap<>();
    private static final Map<UUID, Long> huntLastHitAt = new HashMap<>();
    /**
     * Creatures spawned through spawnEventMob and spawnEventMobNear. aliveTracked, driveMobsAt,
     * the kill counter and cleanup all use this set.
     */
    private static final Map<UUID, Set<UUID>> eventMobs = new HashMap<>();
    /**
     * Next wave check per event. A missing entry reads as 0, so the first check fires at once
     * unless activate seeded a delay.
     */
    private static final Map<UUID, Long> nextWaveAt = new HashMap<>();
    private static final Map<UUID, UUID> convoyMob = new HashMap<>();
    private static final Map<UUID, double[]> convoyDest = new HashMap<>();
    /**
     * Convoy start point, kept only to draw the start marker again for players who join later.
     */
    private static final Map<UUID, double[]> convoyStart = new HashMap<>(); // depart (marqueur)
    /**
     * Purge kill quota, fixed at launch from the player count and difficulty.
     */
    private static final Map<UUID, Integer> purgeTarget = new HashMap<>();
    /**
     * Per-player purge kills, counting any Monster killed in the zone. purgeTotal sums them into
     * the team score.
     */
    private static final Map<UUID, Map<UUID, Integer>> purgeKills = new HashMap<>();
    /**
     * Players eliminated from a Blood Moon. Membership decides rewards, mob clean-up and which
     * action bar a player sees.
     */
    private static final Map<UUID, Set<UUID>> bloodmoonDeaths = new HashMap<>();
    /**
     * Marks a trapped cache whose ambush has already been set off.
     */
    private static final Set<UUID> cacheSprung = new HashSet<>();
    /**
     * Kills of tracked event mobs per player. announceMvp ranks these, and the hunter siege role
     * reads its progress from here.
     */
    private static final Map<UUID, Map<UUID, Integer>> eventKills = new HashMap<>();
    /**
     * Wave counter of a siege. activate sets it to 0, so the first merge yields wave 1.
     */
    private static final Map<UUID, Integer> siegeWave = new HashMap<>();
    /**
     * Progress bars for purge and Blood Moon, created lazily by updateProgressBar.
     */
    private static final Map<UUID, ServerBossEvent> progressBars = new HashMap<>();
    /**
     * Set.add succeeds only once per id, so each event gets at most one five-minute reminder.
     */
    private static final Set<UUID> reminded5 = new HashSet<>();
    private static final Set<UUID> reminded1 = new HashSet<>();
    /**
     * Snapshot of the voters taken at launch. activate clears the vote maps, and the recap and
     * launch titles still need this list.
     */
    private static final Map<UUID, Set<UUID>> eventVoters = new HashMap<>();
    /**
     * Last countdown second sent, so tickLaunch sends each second's tick only once even if two
     * ticks round to the same value.
     */
    private static final Map<UUID, Integer> countdownSent = new HashMap<>();
    /**
     * End of the boss introduction; until then the boss has AI disabled.
     */
    private static final Map<UUID, Long> bossIntroUntil = new HashMap<>();
    /**
     * Earliest time for the boss's next signature power.
     */
    private static final Map<UUID, Long> bossAttackAt = new HashMap<>();
    /**
     * Last zone resend for moving zones. Convoy and hunt resend at most once every 5 s.
     */
    private static final Map<UUID, Long> zoneSyncAt = new HashMap<>();
    /**
     * Climax effect already sent, for the siege final assault or the Blood Moon's last minute.
     */
    private static final Set<UUID> climaxSent = new HashSet<>();
    /**
     * The convoy golem's half-health line has already been spoken.
     */
    private static final Set<UUID> convoyHurtSaid = new HashSet<>();
    /**
     * Players who died within three zone radii of the event. If this stays empty, the no-death
     * secret objectives are granted.
     */
    private static final Map<UUID, Set<UUID>> eventDeaths = new HashMap<>();
    /**
     * Siege role per player, handed out at the first wave.
     */
    private static final Map<UUID, Map<UUID, String>> siegeRoles = new HashMap<>();
    /**
     * Role progress per player: seconds for the guard and healer roles, kills for the hunter role.
     */
    private static final Map<UUID, Map<UUID, Integer>> roleProgress = new HashMap<>();
    // ---- Difficulte de base (votee collectivement avec le vote A/B) ---------
    private static final String[] DIFFICULTIES = {"facile", "normal", "difficile", "cauchemar"};
    /**
     * Index-aligned with DIFFICULTIES, as are DIFF_COLORS and the three multiplier arrays.
     */
    private static final String[] DIFF_LABELS = {"Facile", "Normal", "Difficile", "Cauchemar"};
    private static final ChatFormatting[] DIFF_COLORS = {
            ChatFormatting.GREEN, ChatFormatting.YELLOW, ChatFormatting.GOLD, ChatFormatting.DARK_RED};
    // Multiplicateurs (indice = position facile->cauchemar) : nombre de monstres,
    // PV du boss, recompense. "Normal" = x1.
    private static final double[] DIFF_MOBS = {0.7, 1.0, 1.8, 2.8};
    /**
     * Example: on "difficile" (index 2) there are 1.8 times the mobs, boss health is multiplied by
     * 1.3 and reputation rewards by 1.5.
     */
    private static final double[] DIFF_BOSS_HP = {0.8, 1.0, 1.3, 1.6};
    private static final double[] DIFF_REWARD = {0.75, 1.0, 1.5, 2.0};

    // ---- Evenements d'equipe (ponderes selon le nombre de joueurs en ligne)
    private static final String[] TEAM_KINDS = {KIND_SIEGE, KIND_PURGE, KIND_CONVOY, KIND_BLOODMOON};

    /**
     * Linear scan of TEAM_KINDS; anything not listed there counts as a solo kind.
     */
    private static boolean isTeamKind(String kind) {
        for (String k : TEAM_KINDS) {
            if (k.equals(kind)) return true;
        }
        return false;
    }

    /** Tirage pondere : plus le serveur a de joueurs, plus les evenements
     *  d'equipe (siege/purge/convoy/lune de sang) sont frequents ; un joueur
     *  seul les voit rarement. */
    private static String pickKind(List<String> kinds, int online) {
        // Team kinds get weight 0.25 with one player online, 1.0 with two or three, and 2.0 with
        // four or more; solo kinds always weigh 1.0. Example with all nine kinds and 5 online:
        // total 5 + 4×2 = 13, so a team kind is picked 8 times in 13.
        double teamW = online <= 1 ? 0.25 : (online <= 3 ? 1.0 : 2.0);
        double total = 0;
        for (String k : kinds) total += isTeamKind(k) ? teamW : 1.0;
        // Draws a point in [0, total) and subtracts weights in list order until the point falls
        // into a kind's slice.
        double r = RNG.nextDouble() * total;
        for (String k : kinds) {
            r -= isTeamKind(k) ? teamW : 1.0;
            if (r <= 0) return k;
        }
        // Catches floating-point rounding that leaves r just above zero after the last
        // subtraction. Callers only pass non-empty lists.
        return kinds.get(kinds.size() - 1);
    }

    /** Titre d'une variante (construit sur un event jetable). */
    private static String titleFor(String kind, String variant) {
        // The throwaway event is never added to the registry; it only exists so applyPresentation
        // can produce the title.
        GameEvent tmp = new GameEvent(UUID.randomUUID());
        tmp.kind = kind;
        tmp.variant = variant == null ? "" : variant;
        applyPresentation(tmp);
        return tmp.title;
    }

    /** Annonce du vote (alternative A/B si presente, sinon difficulte seule). */
    private static void announceVote(MinecraftServer server, GameEvent e) {
        // With an A/B alternative, names both options; otherwise the vote is about difficulty
        // alone.
        String[] alt = alt(e);
        announce(server, alt != null
                ? "\uD83D\uDDF3 \u00AB " + e.title + " \u00BB ou \u00AB "
                + titleFor(alt[0], alt[1]) + " \u00BB ? Quelle difficulte ? Votez dans le Calendrier (R)."
                : "\uD83C\uDF9A Choisissez la difficulte de \u00AB " + e.title + " \u00BB dans le Calendrier (R).");
    }

    /** Variante alternative soumise au vote, ou null. */
    private static String[] alt(GameEvent e) {
        // Returns null once activate has blanked altKind, so nothing reads a stale alternative
        // after launch.
        return e.altKind == null || e.altKind.isEmpty() ? null : new String[]{e.altKind, e.altVariant};
    }

    /** Titre de l'alternative au vote (vide si aucune) — pour le Calendrier. */
    public static String altTitle(GameEvent e) {
        String[] alt = alt(e);
        return alt == null ? "" : titleFor(alt[0], alt[1]);
    }

    /**
     * Linear scan over the registry; returns null when the id is unknown.
     */
    private static GameEvent find(EventRegistry reg, UUID id) {
        for (GameEvent e : reg.all()) {
            if (e.id.equals(id)) return e;
        }
        return null;
    }

    /** Enregistre un vote pour une cote A/B ou un vote de difficulte
     *  (choice "a" | "b" | une difficulte). Retourne true si pris en compte. */
    public static boolean voteOn(ServerPlayer p, UUID eventId, String choice) {
        // Handles both kinds of vote: "a"/"b" pick between the planned kind and the alternative,
        // and any other choice must be a difficulty id.
        EventRegistry reg = Ranks.getEvents();
        GameEvent e = reg == null ? null : find(reg, eventId);
        MutableComponent prefix = Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD);
        // Votes only count while the happening is still announced; once it is active or archived,
        // the player is told the vote is closed.
        if (e == null || e.type != GameEvent.Type.HAPPENING || e.state != GameEvent.State.ANNOUNCED) {
            p.sendSystemMessage(prefix.append(Component.literal("Ce vote n'est plus ouvert.")
                    .withStyle(ChatFormatting.GRAY)));
            return false;
        }
        if ("a".equals(choice) || "b".equals(choice)) {
            String[] alt = alt(e);
            if (alt == null) {
                p.sendSystemMessage(prefix.append(Component.literal("Pas d'alternative a voter pour cet evenement.")
                        .withStyle(ChatFormatting.GRAY)));
                return false;
            }
            // Votes are keyed by player UUID, so a second vote replaces the first. The stored
            // value is true for the alternative (B).
            boolean b = "b".equals(choice);
            e.votes.put(p.getUUID(), b);
            p.sendSystemMessage(prefix.append(Component.literal("Vote enregistre pour \u00AB "
                            + (b ? titleFor(alt[0], alt[1]) : e.title) + " \u00BB" + tally(e))
                    .withStyle(ChatFormatting.GREEN)));
        } else {
            // vote de difficulte collectif
            boolean known = false;
            // An unknown difficulty is rejected silently: no message and no markDirty.
            for (String d : DIFFICULTIES) if (d.equals(choice)) known = true;
            if (!known) return false;
            // One difficulty vote per player; voting again overwrites it, and the reply shows the
            // current leader and the vote count.
            e.diffVotes.put(p.getUUID(), choice);
            p.sendSystemMessage(prefix.append(Component.literal("Difficulte votee : " + difficultyLabel(choice)
                            + " (en tete : " + difficultyLabel(leadingDifficulty(e)) + ", "
                            + e.diffVotes.size() + " voix).").withStyle(ChatFormatting.GREEN)));
        }
        // Only reached when a vote was stored, so the registry is marked for saving.
        reg.markDirty();
        return true;
    }

    /** Compteurs des votes de difficulte (indices = ordre de DIFFICULTIES). */
    public static int[] difficultyCounts(GameEvent e) {
        // Counts are indexed like DIFFICULTIES. A stored id that diffIndex does not recognise is
        // counted as "normal".
        int[] counts = new int[DIFFICULTIES.length];
        for (String id : e.diffVotes.values()) counts[diffIndex(id)]++;
        return counts;
    }

    /** Difficulte en tete des votes de l'evenement (normal par defaut). */
    public static String leadingDifficulty(GameEvent e) {
        return resolveDifficulty(e.diffVotes);
    }

    /** Effets detailles des 4 difficultes (Calendrier : curseur de choix). */
    public static String[] difficultyInfos() {
        // Index 1 ("normal") gets a fixed text; the others list their three multipliers through
        // fmtMult.
        String[] out = new String[DIFFICULTIES.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = i == 1 // normal
                    ? "Equilibre de base : monstres x1, PV boss x1, recompense x1"
                    : "Monstres x" + fmtMult(DIFF_MOBS[i])
                    + " \u00B7 PV boss x" + fmtMult(DIFF_BOSS_HP[i])
                    + " \u00B7 recompense x" + fmtMult(DIFF_REWARD[i]);
        }
        return out;
    }

    /**
     * Any unknown or null id maps to index 1, so an event whose difficulty is unrecognised plays
     * with the "normal" multipliers.
     */
    private static int diffIndex(String id) {
        for (int i = 0; i < DIFFICULTIES.length; i++) if (DIFFICULTIES[i].equals(id)) return i;
        return 1; // normal
    }

    public static String difficultyLabel(String id) {
        return DIFF_LABELS[diffIndex(id)];
    }

    /** Multiplicateur de nombre de monstres de l'evenement. */
    private static double mobMult(GameEvent e) {
        return DIFF_MOBS[diffIndex(e.difficulty)];
    }

    /** Nombre scalé par la difficulte (plancher {@code min}). */
    private static int scaled(GameEvent e, int base, int min) {
        // Scales a base count by the mob multiplier and keeps it at least min. Example: scaled(e,
        // 24, 8) is 17 on "facile" (24×0.7 = 16.8) and 67 on "cauchemar" (24×2.8 = 67.2).
        return Math.max(min, (int) Math.round(base * mobMult(e)));
    }

    /** Multiplicateur de PV de boss de l'evenement. */
    private static double bossHpMult(GameEvent e) {
        return DIFF_BOSS_HP[diffIndex(e.difficulty)];
    }

    private static double rewardMult(GameEvent e) {
        return DIFF_REWARD[diffIndex(e.difficulty)];
    }

    /** Facteur de duree selon la nature de l'evenement. */
    private static double kindDurationFactor(String kind) {
        // Race, cache, Blood Moon and any unknown kind keep factor 1.0.
        return switch (kind) {
            case KIND_RALLY -> 0.75;
            case KIND_GLOBAL, KIND_HUNT, KIND_SIEGE, KIND_PURGE, KIND_CONVOY -> 1.25;
            default -> 1.0;
        };
    }

    /** Duree d'un event en ms : duree de base x facteur selon sa nature,
     *  5 minutes au minimum. */
    private static long durationMs(RanksConfig cfg, GameEvent e) {
        // Example with a 20-minute base: a rally lasts 15 min and a hunt 25 min. With a 4-minute
        // base a rally would get 3 min, which the 5-minute floor raises to 300000 ms.
        double minutes = cfg.getHappeningDurationMinutes() * kindDurationFactor(e.kind);
        return Math.round(Math.max(5, minutes) * 60_000L);
    }

    /** Suffixe decrivant l'effet concret de la difficulte (vide en normal). */
    private static String difficultyEffects(GameEvent e) {
        // Empty for "normal", so announcements only list multipliers when they differ from x1.
        int i = diffIndex(e.difficulty);
        if (i == 1) return ""; // normal = base
        return " \u2014 monstres x" + fmtMult(DIFF_MOBS[i])
                + ", PV boss x" + fmtMult(DIFF_BOSS_HP[i])
                + ", recompense x" + fmtMult(DIFF_REWARD[i]);
    }

    /**
     * The French locale writes a decimal comma, and trailing zeros are then stripped: 0.70 becomes
     * "0,7", 1.80 becomes "1,8", 2.00 becomes "2" and 0.75 stays "0,75".
     */
    private static String fmtMult(double v) {
        String s = String.format(java.util.Locale.FRENCH, "%.2f", v);
        if (s.contains(",")) s = s.replaceAll("0+$", "").replaceAll(",$", "");
        return s;
    }

    /** Difficulte gagnante parmi les votes ("normal" si aucun vote ou a
     *  egalite avec normal). */
    private static String resolveDifficulty(Map<UUID, String> dv) {
        // Returns "normal" when there are no votes at all.
        if (dv == null || dv.isEmpty()) return "normal";
        int[] counts = new int[DIFFICULTIES.length];
        for (String id : dv.values()) counts[diffIndex(id)]++;
        // Starting from "normal" and replacing only on a strictly higher count lets "normal" win
        // every tie it is part of. Example: 3 "difficile" and 3 "normal" gives "normal". A tie
        // between two other levels goes to the lower index, so 2 "facile" and 2 "difficile" gives
        // "facile".
        int best = 1; // normal = egalite -> normal
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > counts[best]) best = i;
        }
        return DIFFICULTIES[best];
    }

    /** Vote de difficulte pour le prochain happening annonce. */
    public static void voteDifficulty(ServerPlayer p, String id) {
        // Targets the earliest announced happening. An unknown id is turned into "normal" before
        // voteOn, so this path always submits a valid difficulty.
        EventRegistry reg = Ranks.getEvents();
        GameEvent pending = reg == null ? null : pendingAnnounced(reg);
        if (pending == null) {
            p.sendSystemMessage(Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal("Aucun evenement a venir : rien a voter.").withStyle(ChatFormatting.GRAY)));
            return;
        }
        voteOn(p, pending.id, DIFFICULTIES[diffIndex(id)]);
    }

    /** Resume des votes en cours (A/B et difficulte en tete). */
    private static String tally(GameEvent e) {
        // The difficulty part is only added once someone has voted on difficulty.
        String diff = e.diffVotes.isEmpty() ? "" : " \u00B7 difficulte : " + difficultyLabel(leadingDifficulty(e));
        if (alt(e) == null) {
            // Without an A/B vote, the first three characters (space, middle dot, space) are cut
            // off so the difficulty summary sits alone in parentheses.
            return diff.isEmpty() ? "" : "  (" + diff.substring(3) + ")";
        }
        int a = 0, b = 0;
        // Splits the stored booleans into A (false) and B (true) counts.
        for (boolean isAlt : e.votes.values()) {
            if (isAlt) b++;
            else a++;
        }
        return "  (vote : " + a + " A / " + b + " B" + diff + ")";
    }

    /** Vote A/B pour le prochain happening annonce. */
    public static void vote(ServerPlayer p, boolean alternative) {
        // Shortcut for the A/B vote on the earliest announced happening; it goes through voteOn's
        // checks.
        EventRegistry reg = Ranks.getEvents();
        GameEvent pending = reg == null ? null : pendingAnnounced(reg);
        if (pending == null) {
            p.sendSystemMessage(Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal("Aucun vote en cours.").withStyle(ChatFormatting.GRAY)));
            return;
        }
        voteOn(p, pending.id, alternative ? "b" : "a");
    }

    /**
     * Builds a reputation-only reward; createAnnounced uses it as the event's base participation
     * reward.
     */
    private static EventReward rep(int amount) {
        EventReward r = new EventReward();
        r.reputation = amount;
        return r;
    }

    /** Recompense de vainqueur sans multiplicateur. */
    private static EventReward winnerReward(String badge) {
        return winnerReward(badge, 1);
    }

    /** Recompense avec la difficulte de l'event appliquee. */
    private static EventReward winnerReward(GameEvent e, String badge) {
        return winnerReward(e, badge, 1);
    }

    /**
     * Scales the base reward by the event's difficulty after the flat multiplier. Example: base
     * 15, mult 2 on "cauchemar" gives 15×2 = 30 and then 30×2.0 = 60.
     */
    private static EventReward winnerReward(GameEvent e, String badge, int mult) {
        EventReward r = winnerReward(badge, mult);
        // Math.round rounds halves up: 15 on "difficile" gives 22.5, which becomes 23.
        r.reputation = (int) Math.round(r.reputation * rewardMult(e));
        return r;
    }

    /** Recompense de base : reputation x mult, badge, et cosmetique selon le badge. */
    private static EventReward winnerReward(String badge, int mult) {
        // Uses 15 when the config is not loaded. Math.max keeps the multiplier at least 1, so mult
        // 0 still pays the base amount.
        RanksConfig cfg = Ranks.getConfig();
        EventReward r = new EventReward();
        r.reputation = (cfg != null ? cfg.getHappeningReputationReward() : 15)
                * Math.max(1, mult);
        r.badge = badge;
        // "survivant" and "pilote" always get their fixed cosmetics. Any other badge gets the
        // meteor kill effect only with a multiplier of at least 2, and "explorateur" is excluded,
        // so a doubled trapped-cache reward carries no cosmetic.
        switch (badge) {
            case "survivant" -> { r.cosmeticType = "trail"; r.cosmeticId = "phenix"; }
            case "pilote" -> { r.cosmeticType = "familiar"; r.cosmeticId = "coupe"; }
            default -> {
                // Recompense doublee (hors explorateur) : effet de kill meteore
                if (mult >= 2 && !badge.equals("explorateur")) {
                    r.cosmeticType = "kill"; r.cosmeticId = "meteore";
                }
            }
        }
        return r;
    }

    // ---- Boucle lente (1/min) : lancement -----------------------------------

    /**
     * Appele chaque minute : maintient la file des happenings programmes,
     * envoie les rappels a T-5 min (avec le vote et le heraut) et a T-1 min,
     * puis lance ou reporte l'evenement une fois son heure atteinte.
     */
    public static void tickMinute(MinecraftServer server) {
        // Does nothing without config, registry or the happening switch, or when no kind is
        // enabled.
        RanksConfig cfg = Ranks.getConfig();
        EventRegistry reg = Ranks.getEvents();
        if (cfg == null || reg == null || !cfg.isHappeningEnabled()) return;
        List<String> kinds = enabledKinds(cfg);
        if (kinds.isEmpty()) return;

        long now = System.currentTimeMillis();
        long interval = cfg.getHappeningIntervalMinutes() * 60_000L;

        // Retire les evenements annonces dont la variante est desactivee
        for (GameEvent pe : new ArrayList<>(reg.all())) {
            if (pe.type == GameEvent.Type.HAPPENING && pe.state == GameEvent.State.ANNOUNCED
                    && !kinds.contains(pe.kind)) {
                reg.remove(pe.id);
                reg.markDirty();
            }
        }

        // Maintient la file des evenements programmes
        fillQueue(server, cfg, reg, now);

        // Only the earliest announced happening is handled here; the rest of the queue waits its
        // turn.
        GameEvent pending = pendingAnnounced(reg);
        if (pending == null) return;

        if (now < pending.startAt) {
            long left = pending.startAt - now;
            // This branch comes first, so if the first tick after queueing already lands inside
            // the last minute, the five-minute reminder, vote call and herald are skipped.
            if (left <= 60_000L) {
                if (reminded1.add(pending.id)) {
                    announce(server, "\u23F3 \u00AB " + pending.title + " \u00BB commence dans 1 minute !"
                            + tally(pending));
                }
            } else if (left <= 300_000L && reminded5.add(pending.id)) {
                announce(server, "\u23F3 \u00AB " + pending.title
                        + " \u00BB commence dans 5 minutes — rejoignez-vous, preparez-vous !" + tally(pending));
                // Rappel du vote
                announceVote(server, pending);
                // Le heraut apparait pres d'un joueur
                List<ServerPlayer> online = server.getPlayerList().getPlayers();
                // The herald only appears if someone is online; pickBase chooses near whom.
                if (!online.isEmpty()) EventStaging.spawnHerald(server, pickBase(online));
            }
            // Still before startAt: the launch itself happens in tickLaunch during the final
            // seconds, or below once the start time has passed.
            return; // encore en phase d'annonce
        }

        // startAt atteint : lancer si assez de joueurs et aucun event en cours,
        // sinon reporter de l'intervalle
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // Fallback for a start time that has passed without a launch. This only launches when
        // enough players are online and no other happening is active; otherwise the whole event is
        // pushed back by one interval.
        if (players.size() >= cfg.getHappeningMinPlayers()
                && countActiveHappenings(reg) <= 0) {
            activate(server, cfg, reg, pending, players);
            // Launching took the event out of the ANNOUNCED queue, so the queue is topped up
            // again.
            fillQueue(server, cfg, reg, now); // reconstitue la file
        } else {
            // The postponed event keeps its kind, votes and alternative; reschedule only moves
            // startAt and endAt.
            reschedule(reg, cfg, pending, now + interval);
        }
    }

    /** Maintient la file des events programmes (ANNOUNCED) a la taille configuree. */
    private static void fillQueue(MinecraftServer server, RanksConfig cfg,
                                  EventRegistry reg, long now) {
        // Without any enabled kind nothing is created, because pickKind needs a non-empty list.
        if (enabledKinds(cfg).isEmpty()) return;
        long interval = cfg.getHappeningIntervalMinutes() * 60_000L;
        List<GameEvent> pending = new ArrayList<>();
        for (GameEvent e : reg.all()) {
            if (e.type == GameEvent.Type.HAPPENING && e.state == GameEvent.State.ANNOUNCED) {
                pending.add(e);
            }
        }
        // Sorted by start time so the last element holds the latest scheduled start.
        pending.sort(Comparator.comparingLong(e -> e.startAt));
        // New events are appended after the latest one already queued, or after now when the queue
        // is empty.
        long last = pending.isEmpty() ? now : Math.max(now, pending.get(pending.size() - 1).startAt);
        int created = 0;
        // Each new event starts one interval after the previous one. Example: interval 60 min,
        // queue size 3 and one event pending at now+20 min gives new events at now+80 and now+140
        // min.
        while (pending.size() < cfg.getHappeningQueueSize()) {
            GameEvent ne = createAnnounced(server, cfg, reg, now, last + interval);
            pending.add(ne);
            last = ne.startAt;
            created++;
        }
        // The registry's next-happening time is the earliest start in the queue.
        reg.setNextHappeningAt(pending.get(0).startAt);
        // Only creations are saved and announced, and all new events share one chat line.
        if (created > 0) {
            reg.markDirty();
            // Une seule annonce pour toutes les creations
            announce(server, "\uD83D\uDCC5 " + created + " happening(s) programme(s) — "
                    + "programme, votes et difficulte dans le Calendrier (R).");
        }
    }

    /**
     * Lance IMMEDIATEMENT le premier happening ANNOUNCED (ou en cree un a la
     * volee s'il n'y en a pas), sans attendre son startAt ni exiger happeningMinPlayers.
     * @return true si un happening a ete lance.
     */
    public static boolean forceSpawn(MinecraftServer server) {
        // Unlike the timed launch, this only needs an enabled kind and at least one connected
        // player.
        RanksConfig cfg = Ranks.getConfig();
        EventRegistry reg = Ranks.getEvents();
        if (cfg == null || reg == null) return false;
        if (enabledKinds(cfg).isEmpty()) return false;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) return false; // il faut un joueur connecte pour placer la zone
        long now = System.currentTimeMillis();
        GameEvent pending = pendingAnnounced(reg);
        // An event created here starts at now and is launched straight away below.
        if (pending == null) {
            // Pas de file disponible : on en cree un (qui sera lance par activate).
            pending = createAnnounced(server, cfg, reg, now, now);
        }
        // Skips happeningMinPlayers and the one-active-event rule; a second happening can run
        // alongside an active one.
        activate(server, cfg, reg, pending, players);
        // Reconstitue la file comme apres un lancement naturel
        fillQueue(server, cfg, reg, now);
        return true;
    }

    /**
     * Picks the announced happening with the smallest startAt; on equal starts the first one in
     * registry order is kept.
     */
    private static GameEvent pendingAnnounced(EventRegistry reg) {
        GameEvent best = null;
        for (GameEvent e : reg.all()) {
            if (e.type == GameEvent.Type.HAPPENING && e.state == GameEvent.State.ANNOUNCED
                    && (best == null || e.startAt < best.startAt)) best = e;
        }
        return best;
    }

    /**
     * endAt is recomputed from the kind's duration so the event keeps its full length after being
     * moved.
     */
    private static void reschedule(EventRegistry reg, RanksConfig cfg, GameEvent e, long startAt) {
        e.startAt = startAt;
        e.endAt = startAt + durationMs(cfg, e);
        reg.setNextHappeningAt(startAt);
        reg.markDirty();
    }

    // ---- Boucle 1Hz : lancement a T=0 + resolution ---------------------------

    /**
     * Appele chaque seconde : compte a rebours et lancement a T=0, heraut,
     * evenements programmes, resolution des happenings actifs, balises et guidage.
     */
    public static void tickSecond(MinecraftServer server) {
        // Order matters: tickLaunch runs first, so an event launched this second is already
        // resolved in the loop below during the same tick.
        EventRegistry reg = Ranks.getEvents();
        RanksConfig cfg = Ranks.getConfig();
        if (reg == null || cfg == null) return;
        long now = System.currentTimeMillis();
        double radius = cfg.getHappeningRadius();

        tickLaunch(server, cfg, reg, now);
        EventStaging.heraldTick(now);

        // Iterates a copy of the registry so callees may change it while the loop runs.
        for (GameEvent e : new ArrayList<>(reg.all())) {
            // Events of any other type are plain scheduled events; processScheduled starts and
            // ends them by the clock.
            if (e.type != GameEvent.Type.HAPPENING) {
                processScheduled(server, reg, e, now);
                continue;
            }
            if (e.state == GameEvent.State.ACTIVE) resolve(server, e, now, radius);
        }
        // Beacons and direction hints are redrawn every second for every active happening.
        drawBeacons(server, reg);
        sendDirectionHints(server, reg, now, radius);
    }

    /** Compte a rebours des 10 dernieres secondes, puis lancement a T=0. */
    private static void tickLaunch(MinecraftServer server, RanksConfig cfg, EventRegistry reg, long now) {
        // Only the earliest announced happening gets a countdown.
        if (!cfg.isHappeningEnabled()) return;
        GameEvent pending = pendingAnnounced(reg);
        if (pending == null) return;
        long left = pending.startAt - now;
        // Nothing happens until 10.5 s before the start. The extra 500 ms means the first value
        // sent can be 11: with 10400 ms left, ceil(10.4) = 11.
        if (left > 10_500L) return;
        if (left > 0L) {
            // Rounded up, so 1 is sent until the very moment of launch and no 0 is shown before
            // start.
            int sec = (int) Math.ceil(left / 1000.0);
            Integer last = countdownSent.get(pending.id);
            if (last == null || last != sec) {
                countdownSent.put(pending.id, sec);
                EventStaging.countdownTick(server, pending, sec, votersOf(pending));
            }
            return;
        }
        // At or after T=0 this launches only if the kind is still enabled, enough players are
        // online and no happening is active. Otherwise it does nothing, and tickMinute's
        // reschedule later pushes the event back.
        List<String> kinds = enabledKinds(cfg);
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (!kinds.isEmpty() && kinds.contains(pending.kind)
                && players.size() >= cfg.getHappeningMinPlayers()
                && countActiveHappenings(reg) <= 0) {
            activate(server, cfg, reg, pending, players);
            fillQueue(server, cfg, reg, now);
        }
    }

    /** Joueurs ayant vote (A/B ou difficulte). */
    private static Set<UUID> votersOf(GameEvent e) {
        // Union of A/B voters and difficulty voters, so a player who voted both ways appears once.
        Set<UUID> s = new HashSet<>(e.votes.keySet());
        s.addAll(e.diffVotes.keySet());
        return s;
    }

    /** Rayon de la zone affichee (0 pour les evenements globaux). */
    private static double zoneRadius(RanksConfig cfg, GameEvent e) {
        // Global kinds have no map zone and return 0. Hunt and race use the plain radius, every
        // other kind twice it. Example with radius 20: a siege zone is 40, a hunt zone 20.
        if (KIND_GLOBAL.equals(e.kind) || KIND_BLOODMOON.equals(e.kind)) return 0.0;
        double r = cfg != null ? cfg.getHappeningRadius() : 20.0;
        return !KIND_HUNT.equals(e.kind) && !KIND_RACE.equals(e.kind) ? r * 2.0 : r;
    }

    /** Renvoie les zones des happenings actifs a un joueur (ex. a la connexion). */
    public static void syncZonesTo(ServerPlayer p) {
        // Sends zones again for every active happening. For races the player only sees their own
        // current checkpoint, and convoys add their two markers.
        RanksConfig cfg = Ranks.getConfig();
        EventRegistry reg = Ranks.getEvents();
        if (cfg == null || reg == null) return;
        for (GameEvent e : reg.all()) {
            if (e.type != GameEvent.Type.HAPPENING || e.state != GameEvent.State.ACTIVE) continue;
            if (KIND_RACE.equals(e.kind)) raceZoneTo(p, e, zoneRadius(cfg, e));
            else EventStaging.zoneTo(p, e, zoneRadius(cfg, e));
            if (KIND_CONVOY.equals(e.kind)) convoyMarks(p, e, cfg.getHappeningRadius());
        }
    }

    /** Marqueurs de depart et d'arrivee du convoi (p == null : a tous). */
    private static void convoyMarks(ServerPlayer p, GameEvent e, double radius) {
        // Marker 1 is the start with a 4-block radius; marker 2 is the destination with the
        // detection radius, the same distance resolveConvoy uses to check arrival.
        double[] s = convoyStart.get(e.id);
        double[] d = convoyDest.get(e.id);
        if (s != null) {
            if (p == null) EventStaging.zoneMark(e, 1, "convoy_start", 4.0, s[0], s[1], s[2], "Depart du convoi");
            else EventStaging.zoneMarkTo(p, e, 1, "convoy_start", 4.0, s[0], s[1], s[2], "Depart du convoi");
        }
        if (d != null) {
            if (p == null) EventStaging.zoneMark(e, 2, "convoy_dest", radius, d[0], d[1], d[2], "Arrivee du convoi");
            else EventStaging.zoneMarkTo(p, e, 2, "convoy_dest", radius, d[0], d[1], d[2], "Arrivee du convoi");
        }
    }

    /** Zone de course : le checkpoint courant du joueur. */
    private static void raceZoneTo(ServerPlayer p, GameEvent e, double radius) {
        // Sends nothing once the player is past the last checkpoint or the race state is gone.
        double[][] pts = raceCheckpoints.get(e.id);
        Map<UUID, Integer> prog = raceProgress.get(e.id);
        if (pts == null) return;
        int idx = prog == null ? 0 : prog.getOrDefault(p.getUUID(), 0);
        if (idx >= pts.length) return;
        EventStaging.zoneTo(p, e, radius, pts[idx][0], pts[idx][1], pts[idx][2],
                "Checkpoint " + (idx + 1) + "/" + pts.length);
    }

    /** Le heraut : teleporte vers l'evenement actif, sinon presente le prochain. */
    public static void heraldTalk(ServerPlayer p) {
        // Teleports the player to the first active happening in registry order that has a
        // location; global kinds are skipped because they have none.
        EventRegistry reg = Ranks.getEvents();
        if (reg == null) return;
        long now = System.currentTimeMillis();
        MutableComponent prefix = Component.literal("\uD83D\uDCEF Heraut : ").withStyle(ChatFormatting.GOLD);
        for (GameEvent e : reg.all()) {
            if (e.type != GameEvent.Type.HAPPENING || e.state != GameEvent.State.ACTIVE) continue;
            if (KIND_GLOBAL.equals(e.kind) || KIND_BLOODMOON.equals(e.kind)) continue;
            ServerLevel lvl = Ranks.levelByDim(e.dim);
            if (lvl == null) continue;
            // RNG.nextInt(9) gives 0..8, so the target is offset by -4..+4 blocks on each axis
            // before surfaceSpot finds a standing place.
            BlockPos spot = EventSpawns.surfaceSpot(lvl, (int) e.x + 4 - RNG.nextInt(9),
                    (int) e.z + 4 - RNG.nextInt(9), 8);
            p.teleportTo(lvl, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, p.getYRot(), p.getXRot());
            p.sendSystemMessage(prefix.copy()
                    .append(Component.literal("Je t'envoie a \u00AB " + e.title + " \u00BB \u2014 bonne chance !")
                            .withStyle(ChatFormatting.GREEN)));
            p.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.MASTER, 0.8f, 1.0f);
            return;
        }
        // With nothing active, the herald describes the next announced event, with its time and
        // current votes, instead.
        GameEvent pending = pendingAnnounced(reg);
        if (pending == null) {
            p.sendSystemMessage(prefix.copy()
                    .append(Component.literal("Rien de prevu pour l'instant, reviens plus tard.")
                            .withStyle(ChatFormatting.GRAY)));
            return;
        }
        // A start time that has already passed shows as imminent, which happens when the launch is
        // waiting for players.
        String when = pending.startAt > now ? " (dans " + shortRemaining(pending.startAt - now) + ")" : " (imminent)";
        p.sendSystemMessage(prefix.copy()
                .append(Component.literal("\u00AB " + pending.title + " \u00BB " + fmtWhen(pending.startAt) + when)
                        .withStyle(ChatFormatting.YELLOW)));
        if (pending.description != null && !pending.description.isEmpty()) {
            p.sendSystemMessage(Component.literal("   " + pending.description).withStyle(ChatFormatting.GRAY));
        }
        p.sendSystemMessage(Component.literal("   \uD83D\uDDF3 Votes" + tally(pending)
                + " \u2014 vote dans le Calendrier (R).").withStyle(ChatFormatting.GRAY));
    }

    /** Evenements programmes (hors happening) : debut, fin et participation. */
    private static void processScheduled(MinecraftServer server, EventRegistry reg, GameEvent e, long now) {
        // Each call makes at most one state change: start once startAt passes, archive once endAt
        // passes.
        if (e.state == GameEvent.State.ANNOUNCED && now >= e.startAt) {
            e.state = GameEvent.State.ACTIVE;
            reg.markDirty();
            announce(server, "\u25B6 \u00AB " + e.title + " \u00BB commence maintenant !");
            if (RallyEngine.isRally(e)) RallyEngine.onStart(server, e);
        } else if (e.state == GameEvent.State.ACTIVE && now >= e.endAt) {
            e.state = GameEvent.State.ARCHIVED;
            reg.markDirty();
            // Rallies hand their ending to RallyEngine and return before the participation rewards
            // and the end announcement below.
            if (RallyEngine.isRally(e)) {
                RallyEngine.onEnd(server, e);
                return;
            }
            // Every recorded participant receives the event's reward, but only when a non-empty
            // reward is set.
            if (e.reward != null && !e.reward.isEmpty() && !e.participants.isEmpty()) {
                for (UUID u : e.participants) {
                    EventRewards.grant(server, u, e.reward, "participation a \u00AB " + e.title + " \u00BB");
                }
            }
            announce(server, "\u23F9 \u00AB " + e.title + " \u00BB est termine. Merci aux "
                    + e.participants.size() + " participant(s) !");
        }
    }

    public static boolean anyActiveHappening() {
        EventRegistry reg = Ranks.getEvents();
        return reg != null && countActiveHappenings(reg) > 0;
    }

    /**
     * Counts every active happening; tickMinute and tickLaunch only launch when this is 0.
     */
    private static int countActiveHappenings(EventRegistry reg) {
        int n = 0;
        for (GameEvent e : reg.all()) {
            if (e.type == GameEvent.Type.HAPPENING && e.state == GameEvent.State.ACTIVE) n++;
        }
        return n;
    }

    /**
     * Fait apparaitre {@code count} monstres d'evenement en anneau (minR..maxR)
     * autour de (cx, cz), types tires au hasard dans {@code pool}.
     */
    private static void spawnAssailantRing(ServerLevel lvl, GameEvent e, double cx, double cz,
                                           double minR, double maxR, int count, String[] pool) {
        // The angle is uniform and the radius uniform in [minR, maxR), so mobs cluster more
        // densely toward the inner edge. Each one goes through spawnEventMob, which moves it to
        // the surface and tracks it.
        for (int i = 0; i < count; i++) {
            double ang = RNG.nextDouble() * Math.PI * 2;
            double r = minR + RNG.nextDouble() * (maxR - minR);
            spawnEventMob(lvl, e, pool[RNG.nextInt(pool.length)],
                    cx + Math.cos(ang) * r, cz + Math.sin(ang) * r, "");
        }
    }

    // Vagues du siege, de plus en plus dures ; FINAL = assaut de fin de siege.
    private static final String[] SIEGE_WAVE_1 = {"rodeur", "rodeur", "essaim", "essaim"};
    /**
     * Repeated ids weight the random draw: in this wave "pillard" comes out 2 times in 5.
     */
    private static final String[] SIEGE_WAVE_2 = {"rodeur", "pillard", "pillard", "essaim", "spectre"};
    private static final String[] SIEGE_WAVE_3 = {"pillard", "brute", "spectre", "cristal", "sentinelle"};
    private static final String[] SIEGE_FINAL = {"brute", "brute", "sentinelle", "sentinelle", "cristal", "spectre"};
    // Autres pools d'evenement (composition thematique par kind).
    private static final String[] RAIDERS = {"pillard", "pillard", "rodeur", "harpie"}; // convoi
    /**
     * Each kind draws from its own pool: raiders for the convoy, infested for the purge, guardians
     * for the trapped cache, blood creatures for the Blood Moon.
     */
    private static final String[] INFESTED = {"rodeur", "essaim", "essaim", "cristal", "spectre"}; // purge
    private static final String[] GUARDIANS = {"gardien", "gardien", "sentinelle", "cristal"}; // cache piegee
    private static final String[] BLOOD = {"sanglant", "sanglant", "sanglant", "spectre"}; // lune de sang

    /** Libelle "pillards, rodeurs" d'un pool de types, pour les annonces. */
    private static String poolLabel(String[] pool) {
        // The LinkedHashSet drops duplicates but keeps first-seen order. Each name is lower-cased
        // and given an "s", so a pool with three distinct ids yields three names.
        java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>();
        for (String id : pool) names.add(com.solvinix.data.EventCreatures.byId(id).name().toLowerCase(java.util.Locale.FRENCH) + "s");
        return String.join(", ", names);
    }

    /** Golem convoyeur a escorter. */
    private static void spawnConvoyGolem(ServerLevel lvl, GameEvent e) {
        // If the golem cannot be created, convoyMob stays empty and resolveConvoy expires the
        // event on the next second.
        Mob golem = EntityType.IRON_GOLEM.create(lvl);
        if (golem == null) return;
        EventSpawns.place(lvl, golem, e.x, e.y, e.z, "\uD83D\uDE9A Convoyeur",
                ChatFormatting.GOLD, true, false, 20, 0xFFD24A);
        // The name is set again after place so it ends up gold and bold.
        golem.setCustomName(Component.literal("\uD83D\uDE9A Convoyeur").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // The health attribute is raised before setHealth, because setHealth caps health at the
        // current maximum and the golem's default maximum is lower than 150.
        setAttr(golem, Attributes.MAX_HEALTH, 150);
        golem.setHealth(150f);
        setAttr(golem, Attributes.KNOCKBACK_RESISTANCE, 1.0);
        setAttr(golem, Attributes.MOVEMENT_SPEED, 0.16);
        // This UUID is how resolveConvoy finds the golem and how onMobKilled recognises its death.
        convoyMob.put(e.id, golem.getUUID());
        EventStaging.say(lvl, golem, "En route ! Restez pres de moi, braves gens.", 0xFFD24A);
    }

    /** Place l'evenement a la surface et garde la zone chargee. */
    private static void placeEvent(ServerLevel lvl, GameEvent e, int[] xz) {
        // Snaps the event to the centre of a surface block near the chosen column. The spot is
        // registered with EventSpawns.keep under the event id, and cleanup releases it.
        BlockPos spot = EventSpawns.surfaceSpot(lvl, xz[0], xz[1], 10);
        e.x = spot.getX() + 0.5;
        e.y = spot.getY();
        e.z = spot.getZ() + 0.5;
        EventSpawns.keep(lvl, e.id, e.x, e.z, 2);
    }

    /** Donne une cible aux monstres de l'evenement qui n'en ont pas. */
    private static void driveMobsAt(ServerLevel lvl, GameEvent e, LivingEntity target) {
        // Only mobs without a live target are aimed at the target, so fights already under way are
        // not interrupted.
        Set<UUID> mobs = eventMobs.get(e.id);
        if (mobs == null) return;
        for (UUID id : mobs) {
            if (!(lvl.getEntity(id) instanceof Mob m) || !m.isAlive()) continue;
            LivingEntity cur = m.getTarget();
            if (cur != null && cur.isAlive()) continue;
            m.setTarget(target);
        }
    }

    /** Oriente les assaillants du siege vers les defenseurs les plus proches
     *  (recalcule quand ils n'ont plus de cible valide). */
    private static void driveSiegeAssailants(MinecraftServer server, ServerLevel lvl,
                                             GameEvent e, double radius) {
        // Defenders are players within three zone radii of the beacon. Each idle assailant is sent
        // at the nearest of them.
        Set<UUID> mobs = eventMobs.get(e.id);
        if (mobs == null) return;
        List<ServerPlayer> defenders = playersNear(server, e, radius * 3);
        for (UUID id : mobs) {
            if (!(lvl.getEntity(id) instanceof Mob m) || !m.isAlive()) continue;
            LivingEntity cur = m.getTarget();
            if (cur != null && cur.isAlive()) continue;
            ServerPlayer nearest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : defenders) {
                double d = p.distanceToSqr(m);
                if (d < best) { best = d; nearest = p; }
            }
            // With no defender within 32 blocks, the assailant walks to the beacon. moveTo is only
            // called when the previous path is finished, so the path is not reset every second.
            if (nearest == null || best > 32 * 32) {
                // Personne autour : l'assaillant marche quand meme vers la balise
                if (m.getNavigation().isDone()) m.getNavigation().moveTo(e.x, e.y, e.z, 1.1);
                continue;
            }
            m.setTarget(nearest);
        }
    }

    // ---- Siege : roles de defense tires au sort -------------------------------

    private static final String[] SIEGE_ROLE_IDS = {"gardien", "chasseur", "soigneur"};

    /**
     * Roles are matched by id; "soigneur" and any unknown id fall into the default branch.
     */
    private static String roleName(String r) {
        return switch (r) {
            case "gardien" -> "Gardien";
            case "chasseur" -> "Chasseur";
            default -> "Soigneur";
        };
    }

    private static String roleIcon(String r) {
        return switch (r) {
            case "gardien" -> "\uD83D\uDEE1";
            case "chasseur" -> "\uD83C\uDFF9";
            default -> "\u271A";
        };
    }

    /**
     * The goal unit depends on the role: seconds for the guard and healer roles, kills for the
     * hunter role.
     */
    private static int roleGoal(String r) {
        return switch (r) {
            case "gardien" -> 120;   // 120 s a moins de 8 blocs de la balise
            case "chasseur" -> 5;    // 5 kills d'assaillants
            default -> 20;           // 20 s a moins de 4 blocs d'un allie mal en point
        };
    }

    private static String roleTask(String r) {
        return switch (r) {
            case "gardien" -> "reste a 8 blocs ou moins de la balise pendant 120 s";
            case "chasseur" -> "abats 5 assaillants";
            default -> "reste 20 s a 4 blocs ou moins d'un allie blesse (moins de 50 % PV)";
        };
    }

    /** Distribue les roles a tour de role parmi les defenseurs melanges. */
    private static void assignSiegeRoles(GameEvent e, List<ServerPlayer> defenders) {
        // Shuffles the defenders, then deals roles in turn. Example with 4 new defenders: guard,
        // hunter, healer, guard. Players who already have a role are skipped without using up a
        // slot.
        Map<UUID, String> roles = siegeRoles.computeIfAbsent(e.id, k -> new HashMap<>());
        List<ServerPlayer> shuffled = new ArrayList<>(defenders);
        java.util.Collections.shuffle(shuffled, RNG);
        int i = 0;
        for (ServerPlayer p : shuffled) {
            if (roles.containsKey(p.getUUID())) continue; // deja un role
            String r = SIEGE_ROLE_IDS[i++ % SIEGE_ROLE_IDS.length];
            roles.put(p.getUUID(), r);
            p.sendSystemMessage(Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal("Ton role : " + roleIcon(r) + " " + roleName(r)
                            + " \u2014 " + roleTask(r) + " (+25 % reputation si tenu).")
                            .withStyle(ChatFormatting.AQUA)));
            p.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.MASTER, 0.6f, 1.2f);
        }
    }

    /** Compte la progression des roles du siege (appele chaque seconde). */
    private static void tickSiegeRoles(MinecraftServer server, GameEvent e) {
        // Runs once per resolveSiege call, so each qualifying second adds one to the guard and
        // healer counters.
        Map<UUID, String> roles = siegeRoles.get(e.id);
        if (roles == null) return;
        Map<UUID, Integer> prog = roleProgress.computeIfAbsent(e.id, k -> new HashMap<>());
        for (var en : roles.entrySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // Offline, dead or other-dimension role holders get no progress that second.
            if (p == null || !p.isAlive()
                    || !p.level().dimension().location().toString().equals(e.dim)) continue;
            switch (en.getValue()) {
                case "gardien" -> {
                    double dx = p.getX() - e.x, dz = p.getZ() - e.z;
                    // 64 is 8 squared: horizontal distance of at most 8 blocks from the beacon.
                    if (dx * dx + dz * dz <= 64) prog.merge(p.getUUID(), 1, Integer::sum);
                }
                case "soigneur" -> {
                    // Looks for another living player in the same level who is below half health
                    // within 4 blocks (16 is 4 squared).
                    boolean nearHurt = false;
                    for (ServerPlayer o : server.getPlayerList().getPlayers()) {
                        if (o == p || o.level() != p.level() || !o.isAlive()) continue;
                        if (o.getHealth() < o.getMaxHealth() * 0.5f
                                && o.distanceToSqr(p) <= 16) { nearHurt = true; break; }
                    }
                    if (nearHurt) prog.merge(p.getUUID(), 1, Integer::sum);
                }
                default -> { // chasseur : kills d'evenement du joueur
                    Map<UUID, Integer> kills = eventKills.get(e.id);
                    // The hunter role is not accumulated here; it copies the player's current
                    // event kill count each second.
                    prog.put(p.getUUID(), kills == null ? 0 : kills.getOrDefault(p.getUUID(), 0));
                }
            }
        }
    }

    /** Ligne de role (progression) pour la barre d'action ; null si pas de role. */
    private static String roleHint(GameEvent e, ServerPlayer p) {
        // Progress is capped at the goal for display, and a check mark is added once the goal is
        // reached.
        Map<UUID, String> roles = siegeRoles.get(e.id);
        String r = roles == null ? null : roles.get(p.getUUID());
        if (r == null) return null;
        // Map.of() stands in for a missing progress map, so an absent entry reads as 0.
        int v = roleProgress.getOrDefault(e.id, Map.of()).getOrDefault(p.getUUID(), 0);
        int goal = roleGoal(r);
        return roleIcon(r) + " " + roleName(r) + " " + Math.min(v, goal) + "/" + goal
                + ("chasseur".equals(r) ? " kills" : " s") + (v >= goal ? " \u2713" : "");
    }

    /** A la fin du siege : les titulaires du role ont tenu -> +25 % reputation. */
    private static void rewardSiegeRoles(MinecraftServer server, GameEvent e) {
        // Must run before completeWith, whose cleanup deletes siegeRoles and roleProgress.
        Map<UUID, String> roles = siegeRoles.get(e.id);
        if (roles == null) return;
        Map<UUID, Integer> prog = roleProgress.getOrDefault(e.id, Map.of());
        for (var en : roles.entrySet()) {
            if (prog.getOrDefault(en.getKey(), 0) < roleGoal(en.getValue())) continue;
            // The bonus is a quarter of the difficulty-scaled base reward, at least 1. Example:
            // base 15 on "normal" gives 3.75, rounded to 4. The empty badge gets no cosmetic
            // because the multiplier is 1.
            EventReward r = winnerReward(e, ""); // bonus de role = +25 % reputation, rien d'autre
            r.reputation = Math.max(1, (int) Math.round(r.reputation * 0.25));
            EventRewards.grant(server, en.getKey(), r,
                    "role de " + roleName(en.getValue()) + " tenu au siege");
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // Players who held their role but are offline are still paid; only the chat
            // announcement is left out.
            if (p != null) announce(server, "\uD83C\uDF96 " + p.getName().getString()
                    + " a tenu son role de " + roleIcon(en.getValue()) + " " + roleName(en.getValue()) + " (+25 % reputation) !");
        }
    }

    /** Fait apparaitre une creature d'event pres d'un point (y compris sous terre). */
    private static Mob spawnEventMobNear(ServerLevel lvl, GameEvent e, String variant,
                                         double x, double y, double z) {
        // Unlike spawnEventMob this searches around the given height, so creatures can appear
        // underground. Flyers are lifted 2 blocks.
        EventCreatureEntity m = EventSpawns.creature(lvl, variant);
        if (m == null) return null;
        BlockPos spot = EventSpawns.nearSpot(lvl, (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z), 6);
        double sy = m.variant().flying() ? spot.getY() + 2 : spot.getY();
        // Uses a 12-second glow when the config is not loaded.
        int glow = Ranks.getConfig() != null ? Ranks.getConfig().getHappeningSpawnGlowSeconds() : 12;
        EventSpawns.place(lvl, m, spot.getX() + 0.5, sy, spot.getZ() + 0.5,
                m.variant().name(), ChatFormatting.DARK_RED, false, true, glow, m.variant().color());
        eventMobs.computeIfAbsent(e.id, k -> new HashSet<>()).add(m.getUUID());
        return m;
    }

    /** Compte un kill de monstre d'evenement pour le classement des combattants. */
    private static void countKill(GameEvent e, ServerPlayer killer) {
        // Only called for tracked event mobs and hunt minions, so vanilla kills never count here.
        eventKills.computeIfAbsent(e.id, k -> new HashMap<>()).merge(killer.getUUID(), 1, Integer::sum);
    }

    /** Top 3 des combattants d'un evenement, diffuse en fin. */
    private static void announceMvp(MinecraftServer server, GameEvent e) {
        // Sorts by kill count, highest first. Equal counts keep whatever order the HashMap gave,
        // and offline players show as "?".
        Map<UUID, Integer> kills = eventKills.get(e.id);
        if (kills == null || kills.isEmpty()) return;
        List<Map.Entry<UUID, Integer>> top = new ArrayList<>(kills.entrySet());
        top.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        StringBuilder sb = new StringBuilder("\uD83C\uDFC5 Meilleurs combattants : ");
        int n = 0;
        for (var en : top) {
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            String name = p != null ? p.getName().getString() : "?";
            if (n > 0) sb.append(", ");
            sb.append(n == 0 ? "\uD83E\uDD47 " : n == 1 ? "\uD83E\uDD48 " : "\uD83E\uDD49 ").append(name).append(" (").append(en.getValue()).append(")");
            if (++n >= 3) break;
        }
        announce(server, sb.toString());
    }

    // ---- Barre de progression d'evenement -------------------------------------

    /** Cree/maj la barre de progression d'un event (montree aux joueurs a portee
     *  dans la dimension si showRadius > 0, sinon a tous). */
    private static void updateProgressBar(MinecraftServer server, GameEvent e, String title,
                                          float frac, net.minecraft.world.BossEvent.BossBarColor color,
                                          double showRadius) {
        // The bar is created on first use; later calls update its name and progress. Progress is
        // clamped to 0..1, so a purge that goes past its quota shows full.
        net.minecraft.server.level.ServerBossEvent bar = progressBars.get(e.id);
        if (bar == null) {
            bar = new net.minecraft.server.level.ServerBossEvent(Component.literal(title).withStyle(ChatFormatting.GOLD),
                    color, net.minecraft.world.BossEvent.BossBarOverlay.NOTCHED_10);
            progressBars.put(e.id, bar);
        }
        bar.setName(Component.literal(title).withStyle(ChatFormatting.GOLD));
        bar.setProgress(Math.max(0f, Math.min(1f, frac)));
        // Visibility is recomputed each call, adding players in range and removing the rest, so
        // walking away hides the bar.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            boolean show;
            if (showRadius <= 0) show = true;
            else {
                double dx = p.getX() - e.x, dz = p.getZ() - e.z;
                // Range is horizontal distance only, within the event's dimension.
                show = p.level().dimension().location().toString().equals(e.dim)
                        && dx * dx + dz * dz <= showRadius * showRadius;
            }
            if (show) bar.addPlayer(p); else bar.removePlayer(p);
        }
    }

    /** Butin de la cache depuis la config (entrees "item*nombre"). */
    private static void giveCacheLoot(ServerPlayer winner) {
        // Each config entry is "item*count". The count is clamped to 1..64. Entries that fail to
        // parse or name an unknown item or air are skipped, and the rest are still given.
        RanksConfig cfg = Ranks.getConfig();
        if (cfg == null) return;
        for (String entry : cfg.getHappeningCacheLoot()) {
            try {
                String[] parts = entry.split("\\*");
                String itemId = parts[0].trim();
                int count = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
                net.minecraft.resources.ResourceLocation rl =
                        net.minecraft.resources.ResourceLocation.tryParse(itemId);
                if (rl == null) continue;
                net.minecraft.world.item.Item item =
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
                if (item == null || item == net.minecraft.world.item.Items.AIR) continue;
                net.minecraft.world.item.ItemStack stack =
                        new net.minecraft.world.item.ItemStack(item, Math.max(1, Math.min(64, count)));
                // When the inventory cannot take the stack, it is dropped at the player.
                if (!winner.getInventory().add(stack)) winner.drop(stack, false);
            } catch (Exception ignored) {
            }
        }
        winner.sendSystemMessage(Component.literal("\uD83C\uDF81 Le butin de la cache est dans ton inventaire !")
                .withStyle(ChatFormatting.GOLD));
    }

    /** Annonce du lancement : chat, effet visuel sur la zone, coordonnees et Discord. */
    private static void announceSpawn(MinecraftServer server, GameEvent e) {
        // The difficulty tag is left out for "normal" and otherwise coloured from DIFF_COLORS.
        MutableComponent msg = Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(e.title + " ").withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(("normal".equals(e.difficulty) ? ""
                                : "[" + difficultyLabel(e.difficulty) + "] "))
                        .withStyle(DIFF_COLORS[diffIndex(e.difficulty)], ChatFormatting.BOLD))
                .append(Component.literal("— ouvre le Calendrier (R)").withStyle(ChatFormatting.GRAY));
        server.getPlayerList().broadcastSystemMessage(msg, false);
        if (!e.kind.equals(KIND_GLOBAL) && !e.kind.equals(KIND_BLOODMOON)) {
            // Effet visuel de lancement sur la zone
            ServerLevel sl = Ranks.levelByDim(e.dim);
            if (sl != null) FxBurstPacket.sendAt(sl, e.x, e.y, e.z, "event_start", 0xFFD24A, e.title, 0);
        }
        if (!e.kind.equals(KIND_GLOBAL) && !e.kind.equals(KIND_BLOODMOON)) {
            // The coordinates are truncated to whole blocks by the int casts.
            String coords = "\uD83D\uDCCD " + (int) e.x + ", " + (int) e.y + ", " + (int) e.z;
            server.getPlayerList().broadcastSystemMessage(Component.literal(
                    coords + "  —  \uD83E\uDDED suis la boussole (au-dessus de ta barre d'objets) : direction + distance !")
                    .withStyle(ChatFormatting.AQUA), false);
        }
        // Discord only gets the one-line summary, and only if a webhook URL is configured.
        mirrorDiscord("\u279C " + e.title + " a commence !");
    }

    // ---- Resolution ----------------------------------------------------------

    private static void resolve(MinecraftServer server, GameEvent e, long now, double radius) {
        // Rally and global kinds do no per-second work; they only settle at endAt. An unknown kind
        // simply expires silently at its end.
        switch (e.kind) {
            case KIND_CACHE -> resolveCache(server, e, now, radius);
            case KIND_RALLY -> {
                if (now >= e.endAt) {
                    // Rally winners are the players within the plain radius at the moment the end
                    // is detected.
                    List<ServerPlayer> present = playersNear(server, e, radius);
                    completeWith(server, e, present.size() + " participant(s)", present);
                    grantGroup(server, e, present, "rassembleur", "present au rassemblement");
                    // The secret needs at least 5 players present.
                    if (present.size() >= 5) {
                        secret(server, e, present, "fete", "rassemblement a 5 joueurs ou plus");
                    }
                    if (present.isEmpty()) announce(server, "Rassemblement termine : personne n'est venu.");
                }
            }
            case KIND_GLOBAL -> {
                if (now >= e.endAt) {
                    // Global rewards go to everyone online at the end, without the group
                    // multiplier.
                    List<ServerPlayer> online = server.getPlayerList().getPlayers();
                    completeWith(server, e, online.size() + " connecte(s)", new ArrayList<>(online));
                    for (ServerPlayer p : online) {
                        EventRewards.grant(server, p.getUUID(),
                                winnerReward(e, "noctambule"), "present a l'aurore");
                    }
                }
            }
            case KIND_RACE -> resolveRace(server, e, now, radius);
            case KIND_HUNT -> resolveHunt(server, e, now);
            case KIND_SIEGE -> resolveSiege(server, e, now, radius);
            case KIND_PURGE -> resolvePurge(server, e, now, radius);
            case KIND_CONVOY -> resolveConvoy(server, e, now, radius);
            case KIND_BLOODMOON -> resolveBloodmoon(server, e, now);
            default -> {
                // The null reason makes expire archive the event without any announcement.
                if (now >= e.endAt) expire(server, e, null);
            }
        }
    }

    /**
     * Three phases: a trapped cache not yet entered, a trapped cache whose ambush is running, and
     * a plain cache taken by the first player to arrive.
     */
    private static void resolveCache(MinecraftServer server, GameEvent e, long now, double radius) {
        boolean trapped = CACHE_TRAPPED.equals(e.variant);
        // The first player within the radius sets off the ambush; cacheSprung then sends later
        // seconds to the next phase.
        if (trapped && !cacheSprung.contains(e.id)) {
            // Pas encore ouverte : la premiere intrusion declenche l'embuscade
            ServerPlayer first = firstPlayerNear(server, e, radius);
            if (first != null) {
                cacheSprung.add(e.id);
                ServerLevel lvl = Ranks.levelByDim(e.dim);
                if (lvl != null) {
                    // Spawns max(2, round(5 × mob multiplier)) guardians 4–8 blocks from the
                    // cache: 4 on "facile" (3.5 rounded up), 5 on "normal", 14 on "cauchemar".
                    spawnAssailantRing(lvl, e, e.x, e.z, 4, 8,
                            Math.max(2, (int) Math.round(5 * mobMult(e))), GUARDIANS);
                    lvl.sendParticles(ParticleTypes.EXPLOSION, e.x, e.y + 1, e.z, 6, 1.5, 0.5, 1.5, 0);
                    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                        p.playNotifySound(SoundEvents.TNT_PRIMED, SoundSource.HOSTILE, 0.8f, 0.9f);
                    }
                }
                announce(server, "\u26A0 La cache etait PIEGEE ! Eliminez les gardiens pour recuperer le butin (x2) !");
            } else if (now >= e.endAt) {
                expire(server, e, "Personne n'a trouve la cache a temps.");
            }
            return;
        }
        if (trapped) {
            // Embuscade declenchee : on attend la fin des gardiens
            if (aliveTracked(e) > 0) {
                if (now >= e.endAt) expire(server, e, "Les gardiens ont garde la cache jusqu'au bout...");
                return;
            }
            // After the guardians fall, the first player in range in player-list order claims it,
            // and it need not be the player who sprang it.
            ServerPlayer winner = firstPlayerNear(server, e, radius);
            if (winner != null) {
                e.winner = winner.getUUID();
                completeWith(server, e, "embuscade vaincue par " + winner.getName().getString(), List.of(winner));
                // Embuscade = double recompense + double butin
                EventRewards.grant(server, winner.getUUID(),
                        winnerReward(e, "explorateur", 2), "cache piegee conquise");
                // The loot list is given twice, doubling the items.
                giveCacheLoot(winner);
                giveCacheLoot(winner);
            } else if (now >= e.endAt) {
                expire(server, e, "Gardiens vaincus, mais personne n'a reclame la cache a temps.");
            }
            return;
        }
        ServerPlayer winner = firstPlayerNear(server, e, radius);
        if (winner != null) {
            e.winner = winner.getUUID();
            // Measured from activate's startAt, which is the real launch time.
            long elapsed = now - e.startAt;
            completeWith(server, e, "1er arrive : " + winner.getName().getString(), List.of(winner));
            EventRewards.grant(server, winner.getUUID(),
                    winnerReward(e, "explorateur"), "cache trouvee");
            giveCacheLoot(winner);
            // Secret : cache trouvee en moins d'une minute
            if (elapsed < 60_000L) {
                secret(server, e, List.of(winner), "flair",
                        "cache trouvee en moins de 60 s");
            }
        } else if (now >= e.endAt) {
            expire(server, e, "Personne n'a trouve la cache a temps.");
        }
    }

    /** Monstres suivis d'un evenement encore vivants. */
    private static int aliveTracked(GameEvent e) {
        // An id the level no longer resolves, such as an unloaded or removed entity, counts as not
        // alive.
        Set<UUID> mobs = eventMobs.get(e.id);
        ServerLevel lvl = Ranks.levelByDim(e.dim);
        if (mobs == null || lvl == null) return 0;
        int n = 0;
        for (UUID id : mobs) {
            Entity m = lvl.getEntity(id);
            if (m != null && m.isAlive()) n++;
        }
        return n;
    }

    /** Le monstre de l'event le plus proche d'une entite, dans un rayon. */
    private static LivingEntity nearestTrackedMob(ServerLevel lvl, GameEvent e, Entity around, double range) {
        // Starts with the squared range as the limit, so only mobs within range can be returned;
        // null when none are.
        Set<UUID> mobs = eventMobs.get(e.id);
        if (mobs == null) return null;
        LivingEntity nearest = null;
        double best = range * range;
        for (UUID id : mobs) {
            if (!(lvl.getEntity(id) instanceof LivingEntity m) || !m.isAlive()) continue;
            double d = m.distanceToSqr(around);
            if (d <= best) { best = d; nearest = m; }
        }
        return nearest;
    }

    // ---- Evenement en equipe : SIEGE -----------------------------------------

    private static void resolveSiege(MinecraftServer server, GameEvent e, long now, double radius) {
        // Each second: aim the assailants, count role progress, maybe spawn a wave, then check the
        // end.
        ServerLevel lvl = Ranks.levelByDim(e.dim);
        if (lvl != null) driveSiegeAssailants(server, lvl, e, radius);
        tickSiegeRoles(server, e);
        // No waves start in the last 20 s. activate sets the first check 15 s after launch.
        if (lvl != null && now >= nextWaveAt.getOrDefault(e.id, 0L) && now < e.endAt - 20_000L) {
            List<ServerPlayer> defenders = playersNear(server, e, radius * 3);
            // A wave needs defenders within three radii and fewer live assailants than the cap (24
            // on "normal", at least 8). When this fails, nextWaveAt still moves 60 s ahead, so the
            // wave is skipped rather than retried the next second.
            if (!defenders.isEmpty() && aliveTracked(e) < scaled(e, 24, 8)) {
                // Counts only waves actually spawned; merge returns the new value, starting at 1.
                int wave = siegeWave.merge(e.id, 1, Integer::sum);
                // Any wave starting within 80 s of the end is the final assault. That window ends
                // 20 s before the end and is about one 60-second interval wide.
                boolean last = now + 80_000L >= e.endAt;
                String[] pool = last ? SIEGE_FINAL
                        : wave <= 1 ? SIEGE_WAVE_1 : wave == 2 ? SIEGE_WAVE_2 : SIEGE_WAVE_3;
                // Example on "normal", wave 2 with 3 defenders: min(14, 3+2+6 = 11) = 11. On
                // "difficile" the same wave gives min(25, 20) = 20.
                int count = Math.min(scaled(e, 14, 4), scaled(e, 3 + wave + 2 * defenders.size(), 2));
                spawnAssailantRing(lvl, e, e.x, e.z, 12, 18, count, pool);
                announce(server, (last ? "\u2620 ASSAUT FINAL : " : "\u2694 Vague " + wave + " : ")
                        + count + " assaillants (" + poolLabel(pool) + ") deferlent sur la balise !");
                for (ServerPlayer p : defenders) {
                    p.playNotifySound(SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE,
                            0.8f, last ? 0.7f : 1f);
                }
                FxBurstPacket.sendAt(lvl, e.x, e.y, e.z, "siege_wave", EventStaging.colorOf(KIND_SIEGE),
                        last ? "ASSAUT FINAL" : "Vague " + wave, last ? 9 : wave);
                if (last) {
                    // Foudre visuelle autour de la balise pour l'assaut final
                    for (int i = 0; i < 3; i++) {
                        net.minecraft.world.entity.LightningBolt bolt =
                                EntityType.LIGHTNING_BOLT.create(lvl);
                        if (bolt != null) {
                            double ang = RNG.nextDouble() * Math.PI * 2;
                            double rr = 14 + RNG.nextDouble() * 6;
                            bolt.moveTo(e.x + Math.cos(ang) * rr, e.y, e.z + Math.sin(ang) * rr);
                            bolt.setVisualOnly(true);
                            lvl.addFreshEntity(bolt);
                        }
                    }
                    // climaxSent lets the climax burst fire once per event.
                    if (climaxSent.add(e.id)) FxBurstPacket.sendAt(lvl, e.x, e.y, e.z,
                            "climax", EventStaging.colorOf(KIND_SIEGE), "", 0);
                }
                // Premiere vague = les defenseurs presents tirent leur role
                if (wave == 1) assignSiegeRoles(e, defenders);
            }
            nextWaveAt.put(e.id, now + 60_000L);
        }
        // Success needs at most 2 assailants alive and at least one defender within two radii at
        // the end. Otherwise the siege fails.
        if (now >= e.endAt) {
            int alive = aliveTracked(e);
            List<ServerPlayer> defenders = playersNear(server, e, radius * 2);
            if (alive <= 2 && !defenders.isEmpty()) {
                // Read before completeWith, whose cleanup deletes eventDeaths.
                boolean wall = eventDeaths.getOrDefault(e.id, Set.of()).isEmpty();
                // Role bonuses are paid before completeWith because its cleanup wipes the role
                // maps.
                rewardSiegeRoles(server, e);
                completeWith(server, e, "balise defendue par " + defenders.size() + " joueur(s)", defenders);
                grantGroup(server, e, defenders, "rempart", "balise defendue");
                if (wall) {
                    secret(server, e, defenders, "mur_infranchissable", "siege tenu sans aucune mort");
                }
            } else {
                expire(server, e, "Le siege a triomphe... la balise est tombee"
                        + " (" + alive + " assaillant(s) restant(s)).");
            }
        }
    }

    // ---- Evenement en equipe : PURGE -----------------------------------------

    private static void resolvePurge(MinecraftServer server, GameEvent e, long now, double radius) {
        // Every 20 s an infested wave of scaled(4, 2) mobs spawns between 6 blocks and the radius,
        // if players are within three radii and fewer than scaled(10, 4) are alive.
        ServerLevel lvl = Ranks.levelByDim(e.dim);
        if (lvl != null && now >= nextWaveAt.getOrDefault(e.id, 0L) && now < e.endAt) {
            if (!playersNear(server, e, radius * 3).isEmpty() && aliveTracked(e) < scaled(e, 10, 4)) {
                spawnAssailantRing(lvl, e, e.x, e.z, 6, radius, scaled(e, 4, 2), INFESTED);
            }
            nextWaveAt.put(e.id, now + 20_000L);
        }
        int pTotal = purgeTotal(e.id);
        // The quota is kept at least 1 so the progress fraction never divides by zero.
        int pTarget = Math.max(1, purgeTarget.getOrDefault(e.id, 1));
        // The bar is shown to players within four radii of the zone centre.
        updateProgressBar(server, e, "Purge : " + pTotal + " / " + pTarget + " monstres",
                pTotal / (float) pTarget,
                net.minecraft.world.BossEvent.BossBarColor.GREEN, radius * 4);
        // Success is detected in onMobKilled as soon as the quota is reached; this branch only
        // handles running out of time.
        if (now >= e.endAt) {
            int total = purgeTotal(e.id);
            int target = purgeTarget.getOrDefault(e.id, 0);
            expire(server, e, "Purge echouee : " + total + "/" + target + " monstres abattus.");
        }
    }

    /** Kills de la purge tous joueurs confondus (score d'equipe). */
    private static int purgeTotal(UUID eventId) {
        Map<UUID, Integer> kills = purgeKills.get(eventId);
        if (kills == null) return 0;
        int n = 0;
        for (int v : kills.values()) n += v;
        return n;
    }

    // ---- Evenement en equipe : CONVOI ----------------------------------------

    private static void resolveConvoy(MinecraftServer server, GameEvent e, long now, double radius) {
        // A golem that is missing or unloaded counts as destroyed and ends the event at once.
        ServerLevel lvl = Ranks.levelByDim(e.dim);
        UUID gid = convoyMob.get(e.id);
        Entity golem = (gid == null || lvl == null) ? null : lvl.getEntity(gid);
        double[] dest = convoyDest.get(e.id);
        if (golem == null || !golem.isAlive() || dest == null) {
            expire(server, e, "Le convoi a ete detruit... l'escorte a echoue.");
            return;
        }
        // The event position follows the golem, so the beacon, hints and kept area move with it.
        e.x = golem.getX();
        e.y = golem.getY();
        e.z = golem.getZ();
        EventSpawns.keep(lvl, e.id, e.x, e.z, 2);

        // La zone suit le golem (synchro toutes les 5 s)
        if (now - zoneSyncAt.getOrDefault(e.id, 0L) >= 5_000L) {
            zoneSyncAt.put(e.id, now);
            EventStaging.zoneUpdate(e, radius * 2);
        }

        // Le golem riposte contre un monstre colle a lui, sinon avance vers sa destination
        if (golem instanceof Mob m) {
            // Any tracked mob within 2 blocks becomes the golem's target. Otherwise the target is
            // cleared and the golem is sent toward the destination again each second.
            LivingEntity intruder = nearestTrackedMob(lvl, e, golem, 2.0);
            if (intruder != null) m.setTarget(intruder);
            else {
                m.setTarget(null);
                m.getNavigation().moveTo(dest[0], dest[1], dest[2], 1.0);
            }
        }

        // Les monstres sans cible visent le golem
        if (golem instanceof LivingEntity cargo) {
            driveMobsAt(lvl, e, cargo);
            // Premiere fois sous la mi-vie : replique du convoyeur
            if (cargo.getHealth() < cargo.getMaxHealth() * 0.5f
                    && convoyHurtSaid.add(e.id)) {
                EventStaging.say(lvl, golem, "Je... je ne tiendrai plus longtemps !", 0xFF6A3A);
            }
        }

        // Pillards toutes les 45 s
        if (now >= nextWaveAt.getOrDefault(e.id, 0L) && now < e.endAt - 20_000L) {
            int escorts = playersNear(server, e, radius * 2).size();
            spawnAssailantRing(lvl, e, golem.getX(), golem.getZ(), 10, 16,
                    Math.min(scaled(e, 8, 3), scaled(e, 2 + escorts * 2, 2)), RAIDERS);
            announce(server, "\u2694 Des pillards attaquent le convoi !");
            // Le convoyeur en donne de la voix
            EventStaging.say(lvl, golem, "Des pillards ! A l'aide !", 0xFFD24A);
            nextWaveAt.put(e.id, now + 45_000L);
        }

        // Arrival is horizontal distance within the radius of the destination.
        double dx = golem.getX() - dest[0];
        double dz = golem.getZ() - dest[2];
        if (dx * dx + dz * dz <= radius * radius) {
            List<ServerPlayer> escorts = playersNear(server, e, radius * 1.5);
            EventStaging.say(lvl, golem, "Merci, braves escorteurs ! Nous y sommes.", 0x55FF88);
            // 80 % of 150 means at least 120 health is needed for the secret.
            boolean pristine = golem instanceof LivingEntity lg
                    && lg.getHealth() >= lg.getMaxHealth() * 0.8f;
            // Escorts are players within 1.5 radii of the golem at arrival.
            completeWith(server, e, "convoi arrive avec " + escorts.size() + " escorteur(s)", escorts);
            grantGroup(server, e, escorts, "escorteur", "convoi escorte a bon port");
            if (pristine) {
                secret(server, e, escorts, "ange_gardien",
                        "convoi arrive avec plus de 80 % de ses PV");
            }
            golem.discard();
        } else if (now >= e.endAt) {
            golem.discard();
            expire(server, e, "Le convoi n'est pas arrive a temps.");
        }
    }

    // ---- Evenement global : LUNE DE SANG ---------------------------------------

    /**
     * Lune de Sang : des vagues de monstres sanglants harcelent chaque survivant
     * et les monstres proches des survivants s'enragent. Survivre jusqu'a la fin =
     * recompense de groupe ; un joueur mort est elimine et les monstres
     * d'evenement autour de lui disparaissent (sauf pres d'un survivant).
     */
    private static void resolveBloodmoon(MinecraftServer server, GameEvent e, long now) {
        // The bar runs down with remaining time. The duration is kept at least 1 ms to avoid
        // dividing by zero, and radius 0 shows it to every player online.
        updateProgressBar(server, e, "\uD83C\uDF11 Lune de Sang \u2014 survivez "
                + shortRemaining(e.endAt - now),
                (e.endAt - now) / (float) Math.max(1, e.endAt - e.startAt),
                net.minecraft.world.BossEvent.BossBarColor.RED, 0); // globale
        // Survivors are players online at the end who were never eliminated; players who logged
        // off get nothing.
        if (now >= e.endAt) {
            Set<UUID> deaths = bloodmoonDeaths.getOrDefault(e.id, Set.of());
            List<ServerPlayer> survivors = new ArrayList<>();
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (!deaths.contains(p.getUUID())) survivors.add(p);
            }
            completeWith(server, e, survivors.size() + " survivant(s)", survivors);
            grantGroup(server, e, survivors, "survivant", "Lune de Sang survecue");
            // The secret needs no recorded Blood Moon death and at least one survivor.
            if (deaths.isEmpty() && !survivors.isEmpty()) {
                secret(server, e, survivors, "nuit_blanche", "Lune de Sang sans aucune mort");
            }
            return;
        }
        // Derniere minute : effet de climax chez chaque joueur
        if (e.endAt - now <= 60_000L && climaxSent.add(e.id)) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
                        new FxBurstPacket("climax", p.getX(), p.getY(), p.getZ(), 0xFF2020, "", 0, null));
            }
            announce(server, "\uD83C\uDF11 Derniere minute de la Lune de Sang — tenez bon !");
        }

        // Elimines : on retire les monstres d'evenement autour d'eux
        Set<UUID> out = bloodmoonDeaths.getOrDefault(e.id, Set.of());
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!out.contains(p.getUUID())) continue;
            if (!(p.level() instanceof ServerLevel lvl) || !p.isAlive()) continue;
            purgeEventMobsAround(lvl, p, e, 28);
        }

        // Vague toutes les 12 s autour de chaque survivant qui n'a pas deja une
        // horde autour de lui, dans la limite du plafond global.
        if (now >= nextWaveAt.getOrDefault(e.id, 0L) && now < e.endAt - 15_000L) {
            // The global horde cap is 40 on "normal", 28 on "facile" and 112 on "cauchemar".
            int hordeCap = scaled(e, 40, 12);
            int totalAlive = aliveTracked(e);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // totalAlive grows by the planned count, not by mobs that actually spawned, so
                // failed spawns still use up cap.
                if (totalAlive >= hordeCap) break;
                if (!(p.level() instanceof ServerLevel lvl)
                        || p.isSpectator() || !p.isAlive() || out.contains(p.getUUID())) continue;
                int near = 0;
                for (Entity m : lvl.getEntities(p, p.getBoundingBox().inflate(28),
                        en -> en.isAlive() && en.getTags().contains(EVENT_MOB_TAG))) near++;
                // Any live tagged mob counts toward the local horde, including vanilla monsters
                // tagged as enraged below.
                if (near >= scaled(e, 6, 3)) continue; // deja une horde autour de lui
                // Two or three mobs per player on "normal", scaled by difficulty, never more than
                // the remaining cap.
                int count = Math.min(scaled(e, 2 + RNG.nextInt(2), 1), hordeCap - totalAlive);
                totalAlive += count;
                for (int i = 0; i < count; i++) {
                    double ang = RNG.nextDouble() * Math.PI * 2;
                    double r = 12 + RNG.nextDouble() * 6;
                    // Sous terre : apparition pres du joueur ; sinon en surface
                    boolean underground = !lvl.canSeeSky(p.blockPosition().above());
                    Mob m = underground
                            ? spawnEventMobNear(lvl, e, BLOOD[RNG.nextInt(BLOOD.length)],
                                    p.getX() + Math.cos(ang) * r, p.getY(), p.getZ() + Math.sin(ang) * r)
                            : spawnEventMob(lvl, e, BLOOD[RNG.nextInt(BLOOD.length)],
                                    p.getX() + Math.cos(ang) * r, p.getZ() + Math.sin(ang) * r, "");
                    if (m != null) {
                        m.setTarget(p);
                        m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1200, 0));
                    }
                }
                p.playNotifySound(SoundEvents.ZOMBIE_AMBIENT, SoundSource.HOSTILE, 0.8f, 0.6f);
            }
            nextWaveAt.put(e.id, now + 12_000L);
        }
        // Les monstres proches des joueurs non elimines s'enragent jusqu'a la fin
        int remainingTicks = (int) Math.max(20L, (e.endAt - now) / 50L);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!(p.level() instanceof ServerLevel lvl) || out.contains(p.getUUID())) continue;
            // Untagged vanilla monsters within 24 blocks of a survivor get the event tag, so each
            // is buffed once. They are not added to eventMobs, so cleanup does not discard them.
            // The tag does make deaths they cause count as event deaths in onPlayerDied.
            for (net.minecraft.world.entity.monster.Monster mon : lvl.getEntitiesOfClass(
                    net.minecraft.world.entity.monster.Monster.class, p.getBoundingBox().inflate(24),
                    m -> m.isAlive() && !m.getTags().contains(EVENT_MOB_TAG))) {
                mon.addTag(EVENT_MOB_TAG);
                mon.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, remainingTicks, 0));
                mon.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, remainingTicks, 0));
                // Contour visible a travers les murs
                mon.addEffect(new MobEffectInstance(MobEffects.GLOWING, remainingTicks, 0));
                lvl.sendParticles(ParticleTypes.ANGRY_VILLAGER, mon.getX(), mon.getY() + 1.0,
                        mon.getZ(), 3, 0.3, 0.3, 0.3, 0.0);
            }
        }
    }

    /** Resolution de la course : checkpoints par joueur, premier fini gagne. */
    private static void resolveRace(MinecraftServer server, GameEvent e, long now, double radius) {
        // Without checkpoint state the race can only expire at its end.
        double[][] pts = raceCheckpoints.get(e.id);
        Map<UUID, Integer> prog = raceProgress.get(e.id);
        if (pts == null || prog == null) {
            if (now >= e.endAt) expire(server, e, null);
            return;
        }
        double r2 = radius * radius;
        // Checks each player in the event's dimension against their next checkpoint by horizontal
        // distance only.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!p.level().dimension().location().toString().equals(e.dim)) continue;
            int idx = prog.getOrDefault(p.getUUID(), 0);
            if (idx >= pts.length) continue; // deja fini
            double dx = p.getX() - pts[idx][0];
            double dz = p.getZ() - pts[idx][2];
            // At most one checkpoint is passed per player per second, even if the next one is also
            // within reach.
            if (dx * dx + dz * dz <= r2) {
                idx += 1;
                prog.put(p.getUUID(), idx);
                // Effet de checkpoint, puis zone du checkpoint suivant
                FxBurstPacket.sendAround(p, "checkpoint", 0x55FF88,
                        "Checkpoint " + idx + "/" + pts.length, idx);
                if (idx < pts.length) raceZoneTo(p, e, radius);
                // The first player to pass the final checkpoint wins. The return stops anyone else
                // being checked in the same tick.
                if (idx >= pts.length) {
                    e.winner = p.getUUID();
                    long elapsed = now - e.startAt;
                    completeWith(server, e, "gagnant : " + p.getName().getString(), List.of(p));
                    EventRewards.grant(server, p.getUUID(), winnerReward(e, "pilote"), "course remportee");
                    // Secret : course bouclee en moins de 90 s
                    if (elapsed < 90_000L) {
                        secret(server, e, List.of(p), "eclair", "parcours boucle en moins de 90 s");
                    }
                    return;
                }
                p.sendSystemMessage(Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal("Checkpoint " + idx + "/" + pts.length + " !")
                                .withStyle(ChatFormatting.GREEN)));
            }
        }
        // Reached only when nobody finished in time.
        if (now >= e.endAt) expire(server, e, "Course terminee : personne n'a fini le parcours.");
    }

    /** Sbires du boss encore vivants. */
    private static int aliveMinions(ServerLevel lvl, GameEvent e) {
        // Counts minions the level still resolves and that are alive.
        Set<UUID> minions = huntMinions.get(e.id);
        if (minions == null) return 0;
        int n = 0;
        for (UUID id : minions) {
            Entity m = lvl.getEntity(id);
            if (m != null && m.isAlive()) n++;
        }
        return n;
    }

    /** Boss phantom : garde une proie, se teleporte au-dessus d'elle s'il
     *  s'eloigne trop ; ses sbires font de meme. */
    private static void keepPhantomsOnHunters(ServerLevel lvl, GameEvent e, Mob boss) {
        // Joueur le plus proche du boss (hors spectateurs), a 96 blocs max
        ServerPlayer prey = null;
        // The prey is the nearest living non-spectator in the boss's level within 96 blocks; with
        // nobody in range nothing changes.
        double best = 96 * 96;
        for (ServerPlayer p : lvl.players()) {
            if (p.isSpectator() || !p.isAlive()) continue;
            double d = p.distanceToSqr(boss);
            if (d <= best) { best = d; prey = p; }
        }
        if (prey == null) return;
        if (boss.getTarget() == null || !boss.getTarget().isAlive()) boss.setTarget(prey);
        // Trop haut ou trop loin -> teleport au-dessus de la proie
        if (boss.getY() > prey.getY() + 40 || boss.distanceToSqr(prey) > 80 * 80) {
            boss.teleportTo(prey.getX(), prey.getY() + 14, prey.getZ());
            lvl.sendParticles(ParticleTypes.POOF, boss.getX(), boss.getY(), boss.getZ(),
                    20, 1.5, 1.0, 1.5, 0.05);
        }
        // Sbires : meme traque, meme filet de securite
        Set<UUID> minions = huntMinions.get(e.id);
        if (minions == null) return;
        for (UUID id : minions) {
            if (!(lvl.getEntity(id) instanceof Mob m) || !m.isAlive()) continue;
            if (m.getTarget() == null || !m.getTarget().isAlive()) m.setTarget(prey);
            // Minions follow the same limits but land 12 blocks above the prey.
            if (m.getY() > prey.getY() + 40 || m.distanceToSqr(prey) > 80 * 80) {
                m.teleportTo(prey.getX(), prey.getY() + 12, prey.getZ());
            }
        }
    }

    /** Pouvoir de signature du boss si un joueur est a portee ; sinon nouvel
     *  essai dans 2 s. */
    private static void signatureAttack(ServerLevel lvl, GameEvent e, BossDef def, Mob boss, long now) {
        // The flying boss reaches 12 blocks, the others 8. Creative and spectator players are
        // never affected.
        double reach = "terreur".equals(def.id()) ? 12.0 : 8.0;
        List<ServerPlayer> near = new ArrayList<>();
        for (ServerPlayer p : lvl.players()) {
            if (p.isAlive() && !p.isSpectator() && !p.isCreative() && p.distanceToSqr(boss) <= reach * reach) {
                near.add(p);
            }
        }
        // With nobody in reach the power is retried in 2 s instead of waiting out its cooldown.
        if (near.isEmpty()) {
            bossAttackAt.put(e.id, now + 2_000L);
            return;
        }
        long cooldown;
        switch (def.id()) {
            case "colosse" -> {
                // Onde de choc : repousse et blesse
                for (ServerPlayer p : near) {
                    Vec3 away = p.position().subtract(boss.position());
                    // The horizontal length is kept at least 0.1, so a player standing straight
                    // above the boss does not cause a division by zero.
                    double len = Math.max(0.1, Math.sqrt(away.x * away.x + away.z * away.z));
                    p.push(away.x / len * 1.4, 0.55, away.z / len * 1.4);
                    // hurtMarked makes the server send the new velocity to the pushed player.
                    p.hurtMarked = true;
                    p.hurt(lvl.damageSources().mobAttack(boss), 7.0f);
                }
                FxBurstPacket.sendAt(lvl, boss.getX(), boss.getY(), boss.getZ(), "slam", 0xFF8A3A, "", 0);
                cooldown = 9_000L;
            }
            case "behemoth" -> {
                // Charge sur le premier joueur a portee
                boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 2));
                boss.setTarget(near.get(0));
                FxBurstPacket.sendAt(lvl, boss.getX(), boss.getY(), boss.getZ(), "charge", 0xFF5C3A, "", 0);
                cooldown = 12_000L;
            }
            case "matriarche" -> {
                // Toiles : ralentissement
                for (ServerPlayer p : near) {
                    // Slowness II for 80 ticks, which is 4 s.
                    p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
                    FxBurstPacket.sendAt(lvl, p.getX(), p.getY(), p.getZ(), "web", 0xEEEEEE, "", 0);
                }
                cooldown = 10_000L;
            }
            case "roi_charnier" -> {
                // Nuage de poison
                AreaEffectCloud cloud = new AreaEffectCloud(lvl, boss.getX(), boss.getY(), boss.getZ());
                // A poison cloud of radius 4 lasting 120 ticks (6 s). setRadiusOnUse(0) stops it
                // shrinking each time it affects an entity.
                cloud.setRadius(4.0f);
                cloud.setDuration(120);
                cloud.setWaitTime(5);
                cloud.setRadiusOnUse(0.0f);
                cloud.setPotionContents(new PotionContents(Potions.POISON));
                cloud.setOwner(boss);
                lvl.addFreshEntity(cloud);
                FxBurstPacket.sendAt(lvl, boss.getX(), boss.getY(), boss.getZ(), "poison", 0x40C020, "", 0);
                cooldown = 14_000L;
            }
            case "terreur" -> {
                // Cri : aveuglement
                for (ServerPlayer p : near) {
                    // Blindness for 40 ticks, which is 2 s.
                    p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0));
                }
                FxBurstPacket.sendAt(lvl, boss.getX(), boss.getY(), boss.getZ(), "screech", 0xC0C0FF, "", 0);
                cooldown = 12_000L;
            }
            // Bosses without a power, such as the archmage, only wait 15 s before the next check.
            default -> cooldown = 15_000L;
        }
        bossAttackAt.put(e.id, now + cooldown);
    }

    private static void resolveHunt(MinecraftServer server, GameEvent e, long now) {
        UUID mobId = huntMob.get(e.id);
        ServerLevel lvl = Ranks.levelByDim(e.dim);
        Entity mob = (mobId == null || lvl == null) ? null : lvl.getEntity(mobId);
        // An unknown variant falls back to the first boss in BOSSES.
        BossDef def = bossById(e.variant);
        // Runs only while the boss is alive. Its death is handled in onMobKilled; only the
        // time-out is checked here otherwise.
        if (mob instanceof LivingEntity living && living.isAlive()) {
            // La position de l'evenement suit le boss
            e.x = mob.getX();
            e.y = mob.getY();
            e.z = mob.getZ();
            EventSpawns.keep(lvl, e.id, e.x, e.z, 2);
            // Health fraction; a boss with no maximum health counts as full.
            float frac = living.getMaxHealth() > 0 ? living.getHealth() / living.getMaxHealth() : 1f;
            RanksConfig cfg = Ranks.getConfig();
            // The hunt area is twice the radius, and hunters are counted within 1.5 times that.
            double zone = (cfg != null ? cfg.getHappeningRadius() : 20) * 2.0;

            // Fin de l'introduction : le boss reprend son IA
            Long intro = bossIntroUntil.get(e.id);
            // When the 3-second introduction ends, AI is restored, and setting intro to null lets
            // the signature power run in the same second.
            if (intro != null && now >= intro) {
                bossIntroUntil.remove(e.id);
                intro = null;
                if (mob instanceof Mob bm) bm.setNoAi(false);
            }
            // Pouvoir de signature
            if (intro == null && mob instanceof Mob bm
                    && now >= bossAttackAt.getOrDefault(e.id, 0L)) {
                signatureAttack(lvl, e, def, bm, now);
            }

            // La zone suit le boss (synchro toutes les 5 s)
            if (now - zoneSyncAt.getOrDefault(e.id, 0L) >= 5_000L) {
                zoneSyncAt.put(e.id, now);
                EventStaging.zoneUpdate(e, zoneRadius(cfg, e));
            }

            // Boss phantom : reste sur les chasseurs avec ses sbires
            if (def.type() == EntityType.PHANTOM && mob instanceof Mob me) {
                keepPhantomsOnHunters(lvl, e, me);
            }

            // Example on "normal" with 2 hunters: cap = min(14, 5+6 = 11). With 8 minions alive,
            // the burst is min(3, 2 or 3) plus one more when enraged.
            if (now >= nextWaveAt.getOrDefault(e.id, 0L)) {
                boolean enraged = huntEnraged.contains(e.id);
                int hunters = playersNear(server, e, zone * 1.5).size();
                // Renforts plafonnes selon le nombre de chasseurs et la difficulte
                if (now < e.endAt - 15_000L && hunters > 0) {
                    int cap = Math.min(scaled(e, 14, 6), scaled(e, 5 + 3 * hunters, 3));
                    int alive = aliveMinions(lvl, e);
                    if (alive < cap) {
                        int burst = Math.min(cap - alive, scaled(e, (enraged ? 3 : 2) + RNG.nextInt(2), 1));
                        spawnMinionWave(lvl, e, def, mob, burst);
                        lvl.playSound(null, mob.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                                SoundSource.HOSTILE, 1.2f, enraged ? 0.7f : 1.0f);
                    }
                }
                // Cadence : 14 s, 10 s sous 66 % PV, 7 s en rage
                long delay = enraged ? 7_000L : (frac <= 0.66f ? 10_000L : 14_000L);
                nextWaveAt.put(e.id, now + delay);
            }
            // The bar is shown to players in the boss's level within 96 blocks of it.
            ServerBossEvent bar = huntBossBars.get(e.id);
            if (bar != null) {
                bar.setProgress(Math.max(0f, Math.min(1f, frac)));
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (p.level() == lvl && p.distanceToSqr(mob) <= 96 * 96) bar.addPlayer(p);
                    else bar.removePlayer(p);
                }
            }
            // The 33 % check comes first, so a boss that falls past both thresholds in one second
            // (for example from 0.70 to 0.30) jumps to wave 2 with a single threshold wave.
            int wave = huntWave.getOrDefault(e.id, 0);
            if (frac <= 0.33f && wave < 2) {
                huntWave.put(e.id, 2);
                spawnMinionWave(lvl, e, def, mob);
                announce(server, "\u2694 Des renforts surgissent autour de " + def.title() + " !");
            } else if (frac <= 0.66f && wave < 1) {
                huntWave.put(e.id, 1);
                spawnMinionWave(lvl, e, def, mob);
                announce(server, "\u2694 " + def.title() + " appelle ses sbires !");
            }
            // Enrage happens once, at 25 %: permanent Strength II (amplifier 1) and Speed I.
            if (frac <= 0.25f && huntEnraged.add(e.id) && mob instanceof Mob m) {
                m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST,
                        net.minecraft.world.effect.MobEffectInstance.INFINITE_DURATION, 1));
                m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,
                        net.minecraft.world.effect.MobEffectInstance.INFINITE_DURATION, 0));
                announce(server, "\u2620 " + def.title() + " entre en RAGE !");
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    p.playNotifySound(SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.8f, 0.7f);
                }
            }
            // Aura de particules du boss (flammes en rage)
            boolean enraged = huntEnraged.contains(e.id);
            lvl.sendParticles(enraged ? ParticleTypes.FLAME : ParticleTypes.LARGE_SMOKE,
                    mob.getX(), mob.getY() + mob.getBbHeight() * 0.6, mob.getZ(),
                    enraged ? 12 : 5, 0.9, 0.6, 0.9, 0.01);
            // Aucun degat au boss depuis 10 s alors qu'un joueur est dans la zone :
            // le boss et ses sbires brillent a travers les murs.
            Float prevHp = huntLastHp.put(e.id, living.getHealth());
            if (prevHp == null || living.getHealth() < prevHp - 0.01f) {
                huntLastHitAt.put(e.id, now);
            }
            // After 10 s without a hit while a player is in the zone, the boss and its minions
            // glow for 60 ticks, renewed every second.
            if (now - huntLastHitAt.getOrDefault(e.id, now) >= HUNT_GLOW_AFTER_MS
                    && firstPlayerNear(server, e, zone) != null) {
                living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
                Set<UUID> minions = huntMinions.get(e.id);
                if (minions != null) {
                    for (UUID id : minions) {
                        if (lvl.getEntity(id) instanceof LivingEntity ml && ml.isAlive()) {
                            ml.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
                        }
                    }
                }
            }
        }
        // At time-out the boss is removed before expiring; mob may be null if it had already gone.
        if (now >= e.endAt) {
            if (mob != null) mob.discard();
            expire(server, e, def.title() + " a survecu... personne ne l'a vaincu.");
        }
    }

    /**
     * The default wave size is round(minionsPerWave × mob multiplier), at least 1. Example: 6 on
     * "difficile" gives 10.8, rounded to 11.
     */
    private static void spawnMinionWave(ServerLevel lvl, GameEvent e, BossDef def, Entity boss) {
        spawnMinionWave(lvl, e, def, boss, Math.max(1, (int) Math.round(def.minionsPerWave() * mobMult(e))));
    }

    private static void spawnMinionWave(ServerLevel lvl, GameEvent e, BossDef def, Entity boss, int count) {
        Set<UUID> minions = huntMinions.computeIfAbsent(e.id, k -> new HashSet<>());
        int glow = Ranks.getConfig() != null ? Ranks.getConfig().getHappeningSpawnGlowSeconds() : 12;
        for (int i = 0; i < count; i++) {
            // Creature du bestiaire si une variante est definie, sinon type vanilla
            Mob m;
            // A non-empty minionVariant spawns a bestiary creature; otherwise the vanilla
            // minionType is created and cast to Mob.
            if (!def.minionVariant().isEmpty()) {
                m = EventSpawns.creature(lvl, def.minionVariant());
            } else {
                EntityType<?> minionType = def.minionType();
                m = (Mob) minionType.create(lvl);
            }
            if (m == null) continue;
            double ang = RNG.nextDouble() * Math.PI * 2;
            double mx = boss.getX() + Math.cos(ang) * (2.5 + RNG.nextDouble() * 3);
            double mz = boss.getZ() + Math.sin(ang) * (2.5 + RNG.nextDouble() * 3);
            double my;
            // Sbires volants : apparition en l'air au-dessus du boss
            boolean airborne = def.minionType() == EntityType.PHANTOM
                    || (m instanceof EventCreatureEntity ec && ec.variant().flying());
            if (airborne) {
                my = boss.getY() + 6 + RNG.nextInt(6); // 6-11 blocs au-dessus du boss
            } else {
                // Apparition au sol autour du boss
                BlockPos spot = EventSpawns.surfaceSpot(lvl,
                        (int) Math.floor(mx), (int) Math.floor(mz), 6);
                mx = spot.getX() + 0.5;
                my = spot.getY();
                mz = spot.getZ() + 0.5;
            }
            EventSpawns.place(lvl, m, mx, my, mz, def.minionName(),
                    ChatFormatting.DARK_RED, false, true, glow, 0x8A2BE2);
            // Follow range 48 lets minions chase hunters who are further from the boss.
            setAttr(m, Attributes.FOLLOW_RANGE, 48);
            // Vex : duree de vie limitee
            if (m instanceof net.minecraft.world.entity.monster.Vex vex) vex.setLimitedLife(1800);
            // Tracked in huntMinions rather than eventMobs, so onMobKilled's hunt branch credits
            // these kills.
            minions.add(m.getUUID());
        }
        lvl.sendParticles(ParticleTypes.POOF, boss.getX(), boss.getY() + 1, boss.getZ(),
                30, 2.0, 1.0, 2.0, 0.05);
    }

    /**
     * Fait apparaitre une creature d'event a la surface pres de (x, z) (en
     * l'air si elle vole) et la suit pour l'evenement. Retourne null si la
     * variante n'a pas pu etre creee.
     */
    private static Mob spawnEventMob(ServerLevel lvl, GameEvent e, String variant,
                                     double x, double z, String name) {
        EventCreatureEntity m = EventSpawns.creature(lvl, variant);
        if (m == null) return null;
        double sx = x;
        double sz = z;
        double sy;
        // Both branches snap to a surface spot; flyers are raised 5–9 blocks above it.
        if (m.variant().flying()) {
            // Volant : apparait quelques blocs au-dessus du sol
            BlockPos spot = EventSpawns.surfaceSpot(lvl, (int) Math.floor(x), (int) Math.floor(z), 6);
            sx = spot.getX() + 0.5;
            sz = spot.getZ() + 0.5;
            sy = spot.getY() + 5 + RNG.nextInt(5);
        } else {
            BlockPos spot = EventSpawns.surfaceSpot(lvl, (int) Math.floor(x), (int) Math.floor(z), 6);
            sx = spot.getX() + 0.5;
            sy = spot.getY();
            sz = spot.getZ() + 0.5;
        }
        int glow = Ranks.getConfig() != null ? Ranks.getConfig().getHappeningSpawnGlowSeconds() : 12;
        // An empty or null name falls back to the variant's own name.
        String label = (name == null || name.isEmpty()) ? m.variant().name() : name;
        EventSpawns.place(lvl, m, sx, sy, sz, label, ChatFormatting.DARK_RED,
                false, true, glow, m.variant().color());
        eventMobs.computeIfAbsent(e.id, k -> new HashSet<>()).add(m.getUUID());
        return m;
    }

    /** Kill d'un monstre : boss, convoi, purge ou simple compteur de kills. */
    public static void onMobKilled(Entity dead, ServerPlayer killer) {
        // Fast exit while no event tracks a boss, a golem, a purge or any spawned mob.
        if (huntMob.isEmpty() && convoyMob.isEmpty() && purgeTarget.isEmpty() && eventMobs.isEmpty()) return;
        EventRegistry reg = Ranks.getEvents();
        if (reg == null || dead == null) return;
        // Without a killer, such as a death from the environment, the server is taken from Ranks.
        MinecraftServer server = killer != null ? killer.server : Ranks.getServer();
        if (server == null) return;
        UUID deadUuid = dead.getUUID();
        for (GameEvent e : new ArrayList<>(reg.all())) {
            if (e.type != GameEvent.Type.HAPPENING || e.state != GameEvent.State.ACTIVE) continue;
            switch (e.kind) {
                // A minion kill is credited and the continue moves on to the next event, because
                // continue inside the switch applies to the enclosing loop.
                case KIND_HUNT -> {
                    Set<UUID> mins = huntMinions.get(e.id);
                    if (killer != null && mins != null && mins.contains(deadUuid)) {
                        countKill(e, killer);
                        continue;
                    }
                    UUID mobId = huntMob.get(e.id);
                    if (mobId != null && mobId.equals(deadUuid)) {
                        BossDef def = bossById(e.variant);
                        if (dead.level() instanceof ServerLevel sl) {
                            FxBurstPacket.sendAt(sl, dead.getX(), dead.getY(), dead.getZ(), "boss_kill",
                                    0xFF5C3A, def.title(), 0);
                        }
                        // Read before completeWith, whose cleanup clears eventDeaths.
                        boolean flawless = eventDeaths.getOrDefault(e.id, Set.of()).isEmpty();
                        // Hunters are players within three radii of the event position, which
                        // resolveHunt kept on the boss.
                        List<ServerPlayer> hunters = new ArrayList<>(playersNear(server, e,
                                (Ranks.getConfig() != null ? Ranks.getConfig().getHappeningRadius() : 20.0) * 3.0));
                        if (killer != null) {
                            e.winner = killer.getUUID();
                            // The killer always belongs to the secret group, even if they struck
                            // from outside that radius.
                            if (!hunters.contains(killer)) hunters.add(killer);
                            // The killer is the only listed winner. Their reward is doubled and
                            // difficulty-scaled. No boss badge is one of the excluded ones, so it
                            // also carries the meteor cosmetic.
                            completeWith(server, e, "vaincu par " + killer.getName().getString(), List.of(killer));
                            // Le coup de grace rapporte double
                            EventRewards.grant(server, killer.getUUID(), winnerReward(e, def.badge(), 2),
                                    def.title() + " vaincu");
                        } else {
                            // A boss dying without a player killer still completes the event, with
                            // no winners and no reward.
                            completeWith(server, e, def.title() + " a ete abattu", List.of());
                        }
                        if (flawless) {
                            secret(server, e, hunters, "intouchable", "boss vaincu sans aucune mort");
                        }
                        // Returns as soon as one boss death has been resolved.
                        return;
                    }
                }
                case KIND_CONVOY -> {
                    UUID gid = convoyMob.get(e.id);
                    if (gid != null && gid.equals(deadUuid)) {
                        expire(server, e, "Le convoi a ete detruit... l'escorte a echoue.");
                        return;
                    }
                }
                case KIND_PURGE -> {
                    // Any Monster a player kills in the event's dimension counts, not only spawned
                    // infested mobs.
                    if (killer == null || !(dead instanceof Monster)
                            || !dead.level().dimension().location().toString().equals(e.dim)) continue;
                    double r = Ranks.getConfig() != null ? Ranks.getConfig().getHappeningRadius() * 2.0 : 40.0;
                    double dx = dead.getX() - e.x;
                    double dz = dead.getZ() - e.z;
                    // Counts kills within two radii of the zone centre, or 40 blocks when the
                    // config is missing.
                    if (dx * dx + dz * dz > r * r) continue;
                    Map<UUID, Integer> kills = purgeKills.computeIfAbsent(e.id, k -> new HashMap<>());
                    kills.merge(killer.getUUID(), 1, Integer::sum);
                    int total = purgeTotal(e.id);
                    int target = purgeTarget.getOrDefault(e.id, 0);
                    // The first kill that reaches the quota completes the purge here, before the
                    // time-out check in resolvePurge.
                    if (total >= target) {
                        // Objectif atteint : meilleur tueur + tous les contributeurs
                        UUID top = null;
                        int best = -1;
                        for (Map.Entry<UUID, Integer> en : kills.entrySet()) {
                            // Only a strictly higher count replaces the top killer, so ties keep
                            // the first entry in HashMap order.
                            if (en.getValue() > best) {
                                best = en.getValue();
                                top = en.getKey();
                            }
                        }
                        // Contributors who are offline are left out of the winner list but still
                        // paid below by UUID.
                        List<ServerPlayer> contributors = new ArrayList<>();
                        for (UUID u : kills.keySet()) {
                            ServerPlayer cp = server.getPlayerList().getPlayer(u);
                            if (cp != null) contributors.add(cp);
                        }
                        completeWith(server, e, target + " monstres purges par " + kills.size() + " joueur(s)",
                                contributors);
                        // The group bonus counts every killer, online or not. Example: 3 killers
                        // give ×1.30.
                        double mult = groupMult(kills.size());
                        for (Map.Entry<UUID, Integer> en : kills.entrySet()) {
                            // The top killer gets the "purificateur" badge reward, the others a
                            // badge-less one, and both are multiplied by the group bonus.
                            EventReward rw = en.getKey().equals(top) ? winnerReward(e, "purificateur")
                                    : winnerReward(e, "");
                            rw.reputation = (int) Math.round(rw.reputation * mult);
                            EventRewards.grant(server, en.getKey(), rw,
                                    "purge de zone (" + en.getValue() + " kill(s))");
                        }
                        if (kills.size() >= 2) {
                            announce(server, String.format(Locale.FRENCH,
                                    "\uD83E\uDD1D Bonus de groupe \u00D7%.2f (%d contributeurs) !",
                                    mult, kills.size()));
                        }
                        if (kills.size() >= 3) {
                            secret(server, e, contributors, "meute", "purge a 3 contributeurs ou plus");
                        }
                        return;
                    }
                }
                // The convoy and purge branches never reach this counter, so only hunt minions and
                // tracked mobs of the other kinds add to eventKills.
                default -> {
                    Set<UUID> tracked = eventMobs.get(e.id);
                    if (killer != null && tracked != null && tracked.contains(deadUuid)) {
                        countKill(e, killer);
                    }
                }
            }
        }
    }

    /** Mort d'un joueur : elimination de la Lune de Sang, morts suivies par
     *  evenement, et penalite de reputation si la mort est liee a un evenement. */
    public static void onPlayerDied(ServerPlayer dead, DamageSource source) {
        RanksConfig cfg = Ranks.getConfig();
        EventRegistry reg = Ranks.getEvents();
        if (cfg == null || reg == null) return;
        boolean anyActive = false;
        boolean bloodmoonActive = false;
        boolean alreadyOut = false;
        // Walks every active happening: a Blood Moon records eliminations, other located kinds
        // record deaths near them.
        for (GameEvent e : reg.all()) {
            if (e.type != GameEvent.Type.HAPPENING || e.state != GameEvent.State.ACTIVE) continue;
            anyActive = true;
            if (KIND_BLOODMOON.equals(e.kind)) {
                bloodmoonActive = true;
                Set<UUID> deaths = bloodmoonDeaths.computeIfAbsent(e.id, k -> new HashSet<>());
                // A second death during the same Blood Moon is not a new elimination and only
                // marks the player as already out.
                if (!deaths.add(dead.getUUID())) {
                    alreadyOut = true;
                    continue;
                }
                eliminateFromBloodmoon(dead, e);
                continue;
            }
            // Deaths within three radii of a located event go to eventDeaths, which blocks that
            // event's no-death secret.
            if (!KIND_GLOBAL.equals(e.kind) && dead.level().dimension().location().toString().equals(e.dim)) {
                double zr = cfg.getHappeningRadius() * 3.0;
                double ddx = dead.getX() - e.x;
                double ddz = dead.getZ() - e.z;
                if (ddx * ddx + ddz * ddz <= zr * zr) {
                    eventDeaths.computeIfAbsent(e.id, k -> new HashSet<>()).add(dead.getUUID());
                }
            }
        }
        int penalty = cfg.getHappeningDeathReputationPenalty();
        // No penalty when it is configured as 0 or below, or when no happening is active.
        if (penalty <= 0 || !anyActive) return;
        String cause = null;
        Entity by = source != null ? source.getEntity() : null;
        Entity direct = source != null ? source.getDirectEntity() : null;
        // The death counts as caused by the event if either the attacker or the direct entity,
        // such as a projectile, carries the event tag.
        boolean byEventMob = by != null && by.getTags().contains(EVENT_MOB_TAG)
                || direct != null && direct.getTags().contains(EVENT_MOB_TAG);
        // Deja elimine de la Lune de Sang : ses monstres ne penalisent plus
        if (byEventMob && bloodmoonActive && alreadyOut) byEventMob = false;
        if (byEventMob) {
            cause = "tue par les monstres de l'evenement";
        } else {
            double r = cfg.getHappeningRadius() * 2.0;
            String deadDim = dead.level().dimension().location().toString();
            for (GameEvent e : reg.all()) {
                if (e.type != GameEvent.Type.HAPPENING || e.state != GameEvent.State.ACTIVE) continue;
                if (KIND_GLOBAL.equals(e.kind) || KIND_BLOODMOON.equals(e.kind) || !deadDim.equals(e.dim)) continue;
                double dx = dead.getX() - e.x;
                double dz = dead.getZ() - e.z;
                if (dx * dx + dz * dz <= r * r) {
                    cause = "mort pendant \u00AB " + e.title + " \u00BB";
                    break;
                }
            }
        }
        if (cause == null) return;
        RanksDatabase db = Ranks.getDatabase();
        // Without stored rank data there is nothing to penalise.
        PlayerRankData data = db != null ? db.get(dead.getUUID()) : null;
        if (data == null) return;
        PeerValidationService.penalizeWithVipFloor(data, penalty);
        dead.sendSystemMessage(Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal("-" + penalty + " reputation (" + cause + ").")
                        .withStyle(ChatFormatting.RED)));
        // Sends the updated validation data so the client shows the new reputation.
        PacketDistributor.sendToPlayer(dead, SyncValidationInfoPacket.create(data));
    }

    private static void eliminateFromBloodmoon(ServerPlayer dead, GameEvent e) {
        // Clears tagged mobs within 40 blocks of the death spot, unless a survivor shields them.
        if (dead.level() instanceof ServerLevel lvl) purgeEventMobsAround(lvl, dead, e, 40);
        dead.sendSystemMessage(Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal("\uD83D\uDC80 Tu es elimine de la Lune de Sang : les monstres enrages ne t'attaqueront plus.")
                        .withStyle(ChatFormatting.RED)));
    }

    /** Vrai si le joueur est elimine d'une Lune de Sang en cours. */
    public static boolean isBloodmoonEliminated(ServerPlayer p) {
        // Fast exit while no Blood Moon has eliminated anyone.
        if (bloodmoonDeaths.isEmpty()) return false;
        EventRegistry reg = Ranks.getEvents();
        if (reg == null) return false;
        for (GameEvent e : reg.all()) {
            if (e.type == GameEvent.Type.HAPPENING && e.state == GameEvent.State.ACTIVE
                    && KIND_BLOODMOON.equals(e.kind)) {
                Set<UUID> deaths = bloodmoonDeaths.get(e.id);
                if (deaths != null && deaths.contains(p.getUUID())) return true;
            }
        }
        return false;
    }

    /** Retire les monstres d'evenement autour d'un elimine ; ceux proches d'un
     *  survivant (24 blocs) restent mais lachent l'elimine. */
    private static void purgeEventMobsAround(ServerLevel lvl, ServerPlayer around, GameEvent e, double radius) {
        Set<UUID> deaths = bloodmoonDeaths.getOrDefault(e.id, Set.of());
        List<ServerPlayer> survivors = new ArrayList<>();
        // Survivors are other living non-spectators in the same level who have not been
        // eliminated.
        for (ServerPlayer o : lvl.players()) {
            if (o != around && o.isAlive() && !o.isSpectator() && !deaths.contains(o.getUUID())) survivors.add(o);
        }
        Set<UUID> tracked = eventMobs.get(e.id);
        // Only live tagged mobs are considered, which includes vanilla monsters tagged as enraged.
        for (Entity ent : lvl.getEntities(around, around.getBoundingBox().inflate(radius),
                en -> en.isAlive() && en instanceof Mob && en.getTags().contains(EVENT_MOB_TAG))) {
            Mob m = (Mob) ent;
            boolean shielded = false;
            for (ServerPlayer o : survivors) {
                if (o.distanceToSqr(m) <= 24 * 24) {
                    shielded = true;
                    break;
                }
            }
            // A mob within 24 blocks of a survivor stays, but drops the eliminated player as its
            // target. Any other mob leaves the tracked set and is discarded with a puff of smoke.
            if (shielded) {
                if (m.getTarget() == around) m.setTarget(null);
            } else {
                if (tracked != null) tracked.remove(m.getUUID());
                lvl.sendParticles(ParticleTypes.SMOKE, m.getX(), m.getY() + 1.0, m.getZ(), 8, 0.3, 0.4, 0.3, 0.01);
                m.discard();
            }
        }
    }

    private static void complete(MinecraftServer server, GameEvent e, String summary) {
        completeWith(server, e, summary, List.of());
    }

    /** Cloture reussie : MVP, recapitulatif, monument, nettoyage et annonces. */
    private static void completeWith(MinecraftServer server, GameEvent e, String summary, List<ServerPlayer> winners) {
        // Order matters: MVP and recap read eventKills and eventVoters, and cleanup deletes both,
        // so they run first.
        e.state = GameEvent.State.ARCHIVED;
        EventRegistry reg = Ranks.getEvents();
        if (reg != null) reg.markDirty();
        announceMvp(server, e);
        EventStaging.recap(server, e, summary, winners, eventVoters.getOrDefault(e.id, Set.of()));
        MonumentRegistry monuments = Ranks.getMonuments();
        if (monuments != null) {
            String names = winnerNames(winners);
            // Global kinds sit at 0, 0, 0 and get no monument. Honours are still recorded when
            // there are winners.
            if (!KIND_GLOBAL.equals(e.kind) && !KIND_BLOODMOON.equals(e.kind)) {
                monuments.addMonument(server, e.dim, e.x, e.y, e.z, e.title, names.isEmpty() ? summary : names,
                        EventStaging.colorOf(e.kind));
            }
            if (!names.isEmpty()) monuments.addHonor(server, names, e.title);
        }
        cleanup(e);
        GoalEngine.onHappeningCompleted();
        announce(server, "\u2714 " + e.title + " termine (" + summary + ").");
        mirrorDiscord("\u2714 " + e.title + " termine \u2014 " + summary);
    }

    /** Trois premiers noms, puis "+N". */
    private static String winnerNames(List<ServerPlayer> winners) {
        // Lists three names and counts the rest. Example with 5 winners: "A, B, C +2".
        if (winners == null || winners.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (ServerPlayer p : winners) {
            if (n > 0) sb.append(", ");
            sb.append(p.getName().getString());
            if (++n >= 3) break;
        }
        if (winners.size() > 3) sb.append(" +").append(winners.size() - 3);
        return sb.toString();
    }

    /** Nettoie l'etat runtime d'un evenement supprime. */
    public static void onEventDeleted(GameEvent e) {
        // Clears this class's state and RallyEngine's state for the same id.
        if (e == null) return;
        cleanup(e);
        com.solvinix.events.RallyEngine.cleanup(e.id);
    }

    // ---- Bonus de groupe -----------------------------------------------------

    /** Recompense de base x (1 + 15 % par participant supplementaire), plafonne a x2. */
    private static double groupMult(int participants) {
        // Example: 1 player gives ×1.0, 4 give ×1.45, 7 give ×1.9, and 8 would give 2.05, capped
        // to ×2.0.
        return Math.min(2.0, 1.0 + 0.15 * Math.max(0, participants - 1));
    }

    /** Accorde badge + message de bonus de groupe a un ensemble de participants. */
    private static void grantGroup(MinecraftServer server, GameEvent e,
                                   List<ServerPlayer> group, String badge, String reason) {
        // Each member gets the difficulty-scaled badge reward times the group bonus. Example: base
        // 15 on "normal" with 4 players gives 21.75, rounded to 22. The bonus is only announced
        // for two or more.
        if (group.isEmpty()) return;
        double mult = groupMult(group.size());
        for (ServerPlayer p : group) {
            EventReward r = winnerReward(e, badge);
            r.reputation = (int) Math.round(r.reputation * mult);
            EventRewards.grant(server, p.getUUID(), r, reason);
        }
        if (group.size() >= 2) {
            announce(server, String.format(java.util.Locale.FRENCH,
                    "\uD83E\uDD1D Bonus de groupe \u00D7%.2f (%d joueurs) — plus vous etes, plus ca rapporte !",
                    mult, group.size()));
        }
    }

    /** Objectif cache atteint : badge + 5 de reputation pour le groupe. */
    private static void secret(MinecraftServer server, GameEvent e,
                               List<ServerPlayer> group, String badge, String label) {
        // The 5 reputation is fixed, with no difficulty or group scaling, and each member also
        // gets the badge.
        if (group == null || group.isEmpty()) return;
        EventBadges.Badge b = EventBadges.get(badge);
        announce(server, "\uD83D\uDD12 Objectif cache revele : " + label
                + " \u2192 badge \u00AB " + b.label() + " \u00BB pour "
                + winnerNames(group) + " !");
        for (ServerPlayer p : group) {
            EventReward r = new EventReward();
            r.reputation = 5;
            r.badge = badge;
            EventRewards.grant(server, p.getUUID(), r, "objectif cache : " + label);
            p.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 0.7f, 1.3f);
        }
    }

    /** Cloture en echec (why == null : sans annonce). */
    private static void expire(MinecraftServer server, GameEvent e, String why) {
        // A failure pays nothing and builds no monument; the state is still archived and cleaned
        // up.
        e.state = GameEvent.State.ARCHIVED;
        EventRegistry reg = Ranks.getEvents();
        if (reg != null) reg.markDirty();
        cleanup(e);
        if (why != null) announce(server, "\u2718 " + why);
    }

    /** Libere tout l'etat runtime d'un evenement et retire ses entites. */
    private static void cleanup(GameEvent e) {
        // Entities are looked up in the event's dimension. If that level is not found, the ids are
        // dropped without discarding the entities.
        raceCheckpoints.remove(e.id);
        raceProgress.remove(e.id);
        huntWave.remove(e.id);
        huntEnraged.remove(e.id);
        huntLastHp.remove(e.id);
        huntLastHitAt.remove(e.id);
        ServerBossEvent bar = huntBossBars.remove(e.id);
        if (bar != null) bar.removeAllPlayers();
        ServerLevel lvl = Ranks.levelByDim(e.dim);
        UUID mobId = huntMob.remove(e.id);
        if (mobId != null && lvl != null) {
            Entity mob = lvl.getEntity(mobId);
            if (mob != null && mob.isAlive()) mob.discard();
        }
        Set<UUID> minions = huntMinions.remove(e.id);
        if (minions != null && lvl != null) {
            for (UUID id : minions) {
                Entity m = lvl.getEntity(id);
                if (m != null && m.isAlive()) m.discard();
            }
        }
        Set<UUID> tracked = eventMobs.remove(e.id);
        if (tracked != null && lvl != null) {
            for (UUID id : tracked) {
                Entity m = lvl.getEntity(id);
                if (m != null && m.isAlive()) m.discard();
            }
        }
        UUID gid = convoyMob.remove(e.id);
        if (gid != null && lvl != null) {
            Entity g = lvl.getEntity(gid);
            if (g != null && g.isAlive()) g.discard();
        }
        convoyDest.remove(e.id);
        convoyStart.remove(e.id);
        nextWaveAt.remove(e.id);
        purgeTarget.remove(e.id);
        purgeKills.remove(e.id);
        bloodmoonDeaths.remove(e.id);
        cacheSprung.remove(e.id);
        eventKills.remove(e.id);
        siegeWave.remove(e.id);
        reminded5.remove(e.id);
        reminded1.remove(e.id);
        eventVoters.remove(e.id);
        countdownSent.remove(e.id);
        bossIntroUntil.remove(e.id);
        bossAttackAt.remove(e.id);
        zoneSyncAt.remove(e.id);
        climaxSent.remove(e.id);
        convoyHurtSaid.remove(e.id);
        eventDeaths.remove(e.id);
        siegeRoles.remove(e.id);
        roleProgress.remove(e.id);
        ServerBossEvent pb = progressBars.remove(e.id);
        if (pb != null) pb.removeAllPlayers();
        // Gives back the area registered by EventSpawns.keep and ends the shown zone.
        EventSpawns.release(e.id);
        EventStaging.zoneEnd(e);
    }

    private static void announce(MinecraftServer server, String msg) {
        server.getPlayerList().broadcastSystemMessage(Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(msg).withStyle(ChatFormatting.GRAY)), false);
    }

    /** Recopie une ligne sur Discord si un webhook est configure. */
    private static void mirrorDiscord(String line) {
        // Without a config or a non-empty webhook URL the line is not sent.
        RanksConfig cfg = Ranks.getConfig();
        if (cfg == null) return;
        String url = cfg.getDiscordWebhookUrl();
        if (url == null || url.isEmpty()) return;
        DiscordWebhook.send("Evenements", null, DiscordWebhook.wrapAnsiBlock(DiscordWebhook.ansi(DiscordWebhook.ANSI_GREEN, true, line)));
    }

    /**
     * One boss definition. minionsPerWave sizes the threshold waves, creatureVariant marks a
     * bestiary boss, and an empty minionVariant means vanilla minions.
     */
    private record BossDef(
            String id, String title, String desc, String icon, String badge,
            EntityType<? extends net.minecraft.world.entity.Mob> type,
            double scale, double health, double armor, double speed, double kbRes,
            BossEvent.BossBarColor barColor,
            EntityType<? extends net.minecraft.world.entity.Mob> minionType,
            String minionName,
            int minionsPerWave,
            String creatureVariant,   // id creature si boss du bestiaire, sinon ""
            String minionVariant      // id creature pour les sbires ("" = minionType vanilla)
    ) {
    }

    /**
     * BOSSES[0] is the fallback in bossById, and random picks choose among all six with equal
     * chance.
     */
    private static final BossDef[] BOSSES = {
            new BossDef("behemoth", "Behemoth", "Un ravageur titanesque ecrase tout sur son passage, escorte de brutes de pierre.",
                    "minecraft:netherite_sword", "chasseur",
                    EntityType.RAVAGER, 1.5, 600, 8, 0.33, 1.0, BossEvent.BossBarColor.RED,
                    EntityType.VINDICATOR, "Brute du Behemoth", 4, "", "brute"),
            new BossDef("matriarche", "Matriarche des Abimes", "Une araignee colossale defendue par sa couvee rampante.",
                    "minecraft:cobweb", "exterminateur",
                    EntityType.SPIDER, 2.2, 450, 4, 0.38, 0.6, BossEvent.BossBarColor.PURPLE,
                    EntityType.CAVE_SPIDER, "Rejeton de la Matriarche", 6, "", "essaim"),
            new BossDef("roi_charnier", "Roi Charnier", "Un colosse putride qui leve ses serviteurs sanglants du sol.",
                    "minecraft:zombie_head", "fossoyeur",
                    EntityType.HUSK, 2.0, 550, 10, 0.27, 0.8, BossEvent.BossBarColor.GREEN,
                    EntityType.HUSK, "Serviteur du Charnier", 5, "", "sanglant"),
            new BossDef("archimage", "Archimage Dechu", "Un evocateur corrompu qui dechaine crocs et vex.",
                    "minecraft:totem_of_undying", "briseur_de_sorts",
                    EntityType.EVOKER, 1.3, 400, 6, 0.0, 0.5, BossEvent.BossBarColor.BLUE,
                    EntityType.VEX, "Vex dechaine", 4, "", ""),
            new BossDef("terreur", "Terreur des Cieux", "Un phantom colossal fond du ciel avec son escadrille de harpies.",
                    "minecraft:phantom_membrane", "fleau_des_cieux",
                    EntityType.PHANTOM, 3.0, 500, 4, 0.0, 0.8, BossEvent.BossBarColor.YELLOW,
                    EntityType.PHANTOM, "Harpie de la Terreur", 4, "", "harpie"),
            // Boss du bestiaire (creature d'evenement)
            new BossDef("colosse", "Colosse de Pierre", "Un titan d'ardoise et de magma, lent mais inarretable, flanque de brutes.",
                    "minecraft:deepslate", "briseur_de_titan",
                    com.solvinix.entity.RanksEntities.EVENT_CREATURE.get(), 2.6, 700, 10, 0.20, 1.0,
                    BossEvent.BossBarColor.WHITE, EntityType.ZOMBIE, "Brute du Colosse", 4, "colosse", "brute"),
    };

    private static BossDef bossById(String id) {
        for (BossDef b : BOSSES) if (b.id().equals(id)) return b;
        return BOSSES[0];
    }

    // ---- Cycle de vie --------------------------------------------------------

    /** Variantes activees dans la config. */
    private static List<String> enabledKinds(RanksConfig cfg) {
        // Keeps the order of KINDS.
        List<String> enabled = new ArrayList<>();
        for (String kind : KINDS) {
            if (cfg.isHappeningKindEnabled(kind)) enabled.add(kind);
        }
        return enabled;
    }

    /** Cree un happening ANNOUNCED (variante, alternative au vote, duree, recompense). */
    private static GameEvent createAnnounced(MinecraftServer server, RanksConfig cfg,
                                             EventRegistry reg, long now, long startAt) {
        GameEvent e = new GameEvent(UUID.randomUUID());
        e.type = GameEvent.Type.HAPPENING;
        List<String> kinds = enabledKinds(cfg);
        // The kind is weighted by the number of players online when the event is queued, not when
        // it launches.
        e.kind = pickKind(kinds, server.getPlayerList().getPlayerCount());
        // Alternative soumise au vote A/B
        List<String> others = new ArrayList<>(kinds);
        others.remove(e.kind);
        if (!others.isEmpty()) {
            String alt = pickKind(others, server.getPlayerList().getPlayerCount());
            // A hunt alternative gets its boss now. A cache alternative is only rolled for a trap
            // in activate, if it wins.
            String altVariant = KIND_HUNT.equals(alt)
                    ? BOSSES[RNG.nextInt(BOSSES.length)].id() : "";
            e.altKind = alt;
            e.altVariant = altVariant;
        }
        if (KIND_HUNT.equals(e.kind)) e.variant = BOSSES[RNG.nextInt(BOSSES.length)].id();
        // nextInt(100) < 30 gives a 30 % chance of a trapped cache.
        if (KIND_CACHE.equals(e.kind) && RNG.nextInt(100) < 30) e.variant = CACHE_TRAPPED;
        e.createdAt = now;
        e.startAt = startAt;
        // Difficulte de base : la communaute votera pendant l'annonce ;
        // en l'absence de vote, l'evenement reste "normal" (x1).
        e.difficulty = "normal";
        // Provisional end; activate recomputes it from the real launch time.
        e.endAt = startAt + durationMs(cfg, e);
        e.state = GameEvent.State.ANNOUNCED;
        e.reward = rep(cfg.getHappeningReputationReward());
        applyPresentation(e);
        reg.add(e);
        reg.markDirty();
        return e;
    }

    /** Titre + icone item + description, derives de la variante. */
    private static void applyPresentation(GameEvent e) {
        // The default branch covers the cache and any unknown kind.
        switch (e.kind) {
            case KIND_GLOBAL -> {
                e.title = "Aurore boreale";
                e.description = "Une fenetre festive : restez connectes jusqu'a la fin pour etre recompenses !";
                e.iconItem = "minecraft:nether_star";
            }
            case KIND_RACE -> {
                e.title = "Course a checkpoints";
                e.description = "Franchis les " + RACE_CHECKPOINTS + " balises dans l'ordre ! Le plus rapide a toutes les valider gagne.";
                e.iconItem = "minecraft:firework_rocket";
            }
            case KIND_HUNT -> {
                BossDef def = bossById(e.variant);
                e.title = "Chasse : " + def.title();
                e.description = def.desc() + " Le joueur qui l'acheve remporte une recompense DOUBLE."
                        + " \u26A0 Mourir pendant l'evenement coute de la reputation !";
                e.iconItem = def.icon();
            }
            case KIND_RALLY -> {
                e.title = "Rassemblement";
                e.description = "Rejoignez la balise ! Tous les joueurs presents a la fin seront recompenses.";
                e.iconItem = "minecraft:beacon";
            }
            case KIND_SIEGE -> {
                e.title = "Siege de la balise";
                e.description = "Des vagues d'assaillants deferlent sur la balise ! Repoussez-les et tenez la zone : tous les defenseurs presents a la fin seront recompenses. \u26A0 Mourir pendant l'evenement coute de la reputation !";
                e.iconItem = "minecraft:shield";
            }
            case KIND_PURGE -> {
                e.title = "Purge de zone";
                e.description = "Une infestation ! Abattez ENSEMBLE assez de monstres dans la zone avant la fin. Chaque contributeur est recompense, le meilleur tueur decroche un badge. \u26A0 Mourir pendant l'evenement coute de la reputation !";
                e.iconItem = "minecraft:iron_sword";
            }
            case KIND_CONVOY -> {
                e.title = "Escorte du convoi";
                e.description = "Un golem convoyeur doit rejoindre sa balise de destination. Escortez-le et repoussez les pillards : les escorteurs presents a l'arrivee seront recompenses. \u26A0 Mourir pendant l'evenement coute de la reputation !";
                e.iconItem = "minecraft:minecart";
            }
            case KIND_BLOODMOON -> {
                e.title = "Lune de Sang";
                e.description = "Les monstres proches des joueurs s'embrasent d'une rage sanglante ! Survivez SANS MOURIR jusqu'a la fin pour etre recompenses. \u26A0 Mourir face aux monstres enrages coute de la reputation !";
                e.iconItem = "minecraft:redstone";
            }
            default -> {
                e.title = "Cache de ravitaillement";
                e.description = "Une cache va apparaitre ! Le PREMIER joueur a l'atteindre remporte la recompense."
                        + " Mefiance : certaines caches sont piegees (recompense DOUBLE si vous survivez a l'embuscade)...";
                e.iconItem = "minecraft:chest";
            }
        }
    }

    /** Lancement a T=0 : depouillement des votes, placement, mobs et annonces. */
    private static void activate(MinecraftServer server, RanksConfig cfg, EventRegistry reg,
                                 GameEvent e, List<ServerPlayer> players) {
        long now = System.currentTimeMillis();
        // The start is reset to the real launch time, so early forced launches and the time-based
        // secrets measure from now.
        e.startAt = now;
        e.endAt = now + durationMs(cfg, e);
        ServerPlayer base = pickBase(players);
        // The event takes place in the base player's dimension.
        ServerLevel lvl = base.serverLevel();
        e.dim = lvl.dimension().location().toString();
        // Depouillement des votes (alternative A/B et difficulte)
        String[] alt = alt(e);
        // The votes are copied before the maps are cleared below.
        Map<UUID, Boolean> v = new HashMap<>(e.votes);
        Map<UUID, String> dv = new HashMap<>(e.diffVotes);
        // Votants retenus pour la mise en scene du lancement et du recapitulatif
        eventVoters.put(e.id, votersOf(e));
        countdownSent.remove(e.id);
        e.difficulty = resolveDifficulty(dv);
        // After launch the vote maps are empty and alt() returns null, so voteOn and tally see no
        // live vote.
        e.votes.clear();
        e.diffVotes.clear();
        e.altKind = "";
        e.altVariant = "";
        if (alt != null) {
            int a = 0, b = 0;
            for (boolean isAlt : v.values()) {
                if (isAlt) b++;
                else a++;
            }
            // The alternative needs a strict majority. Example: 2–2 keeps the planned kind, which
            // is then announced as the winner.
            if (b > a) {
                // L'alternative l'emporte
                e.kind = alt[0];
                e.variant = alt[1];
                if (KIND_CACHE.equals(e.kind) && RNG.nextInt(100) < 30) e.variant = CACHE_TRAPPED;
                applyPresentation(e);
                announce(server, "\uD83D\uDDF3 Le vote a tranche (" + b + " contre " + a + ") : ce sera \u00AB "
                        + e.title + " \u00BB !");
            } else if (a + b > 0) {
                announce(server, "\uD83D\uDDF3 Vote : \u00AB " + e.title + " \u00BB l'emporte (" + a + " contre " + b + ").");
            }
        }
        // Siege, purge ou convoi avec un seul joueur : remplace par une variante solo
        if (players.size() < 2
                && (KIND_SIEGE.equals(e.kind) || KIND_PURGE.equals(e.kind)
                || KIND_CONVOY.equals(e.kind))) {
            String[] solo = {KIND_CACHE, KIND_HUNT, KIND_RACE};
            e.kind = solo[RNG.nextInt(solo.length)];
            e.variant = KIND_HUNT.equals(e.kind)
                    ? BOSSES[RNG.nextInt(BOSSES.length)].id() : "";
            applyPresentation(e);
            announce(server, "\u2139 Pas assez de joueurs pour un evenement d'equipe : ce sera \u00AB "
                    + e.title + " \u00BB a la place.");
        }
        // Duree recalculee pour la variante retenue
        e.endAt = now + durationMs(cfg, e);
        e.state = GameEvent.State.ACTIVE;
        if (dv != null && !dv.isEmpty()) {
            announce(server, "\uD83C\uDF9A Difficulte votee : " + difficultyLabel(e.difficulty)
                    + " (" + dv.size() + " voix)" + difficultyEffects(e));
        }
        // Integer division, so a 25-minute event prints 25 and fractions are dropped.
        announce(server, "\u23F1 Duree : " + (e.endAt - now) / 60_000L + " min.");
        switch (e.kind) {
            // Global kinds stay at 0, 0, 0, which the beacon, herald and monument code skip.
            case KIND_GLOBAL -> { e.x = 0; e.y = 0; e.z = 0; }
            case KIND_BLOODMOON -> {
                e.x = 0; e.y = 0; e.z = 0;
                if (cfg.isHappeningBloodmoonNight()) {
                    for (ServerLevel l : server.getAllLevels()) {
                        if (l.dimension() == net.minecraft.world.level.Level.OVERWORLD) {
                            // Moves the overworld to tick 18000 of the current day. Example: 30500
                            // becomes 30500 − 6500 + 18000 = 42000.
                            l.setDayTime(l.getDayTime() - l.getDayTime() % 24000L + 18000L);
                        }
                    }
                }
                nextWaveAt.put(e.id, now + 8_000L);
            }
            case KIND_RACE -> {
                // Four checkpoints roughly a quarter turn apart, each jittered by up to ±0.35 rad,
                // at 55–114 blocks from the base player and clamped to the anchor zone.
                double[][] pts = new double[RACE_CHECKPOINTS][3];
                double a = RNG.nextDouble() * Math.PI * 2;
                int bx = (int) base.getX();
                int bz = (int) base.getZ();
                for (int i = 0; i < RACE_CHECKPOINTS; i++) {
                    double ang = a + (Math.PI * 2 * i / RACE_CHECKPOINTS)
                            + (RNG.nextDouble() - 0.5) * 0.7;
                    int dist = 55 + RNG.nextInt(60);
                    int cx = clampToZone(bx + (int) Math.round(Math.cos(ang) * dist));
                    int cz = clampToZone(bz + (int) Math.round(Math.sin(ang) * dist));
                    BlockPos cp = EventSpawns.surfaceSpot(lvl, cx, cz, 8);
                    pts[i][0] = cp.getX() + 0.5;
                    pts[i][1] = cp.getY();
                    pts[i][2] = cp.getZ() + 0.5;
                }
                raceCheckpoints.put(e.id, pts);
                raceProgress.put(e.id, new HashMap<>());
                // The event position is the first checkpoint, which drawBeacons skips in favour of
                // drawing all of them.
                e.x = pts[0][0];
                e.y = pts[0][1];
                e.z = pts[0][2];
            }
            case KIND_HUNT -> {
                // Each placement call takes a per-axis offset range from the base: hunt 20–45,
                // rally, siege and purge 30–60, convoy 20–50, cache 30–90.
                placeEvent(lvl, e, randomNear(base, 20, 45));
                spawnHuntMob(lvl, e);
            }
            case KIND_RALLY, KIND_SIEGE, KIND_PURGE -> {
                placeEvent(lvl, e, randomNear(base, 30, 60));
                if (e.kind.equals(KIND_SIEGE)) { nextWaveAt.put(e.id, now + 15_000L); siegeWave.put(e.id, 0); }
                if (e.kind.equals(KIND_PURGE)) {
                    // Quota d'equipe scalé sur le nombre de joueurs
                    purgeTarget.put(e.id,
                            (int) Math.round((20 + 5 * players.size()) * mobMult(e)));
                    purgeKills.put(e.id, new HashMap<>());
                    nextWaveAt.put(e.id, now + 10_000L);
                }
            }
            case KIND_CONVOY -> {
                // Golem convoyeur : depart pres de la base, arrivee a 110-170 blocs
                int[] xz = randomNear(base, 20, 50);
                placeEvent(lvl, e, xz);
                double ang = RNG.nextDouble() * Math.PI * 2;
                // nextInt(61) gives 0..60, so the destination is 110–170 blocks away in a random
                // direction, clamped to the zone.
                int dist = 110 + RNG.nextInt(61);
                int dx = clampToZone((int) e.x + (int) Math.round(Math.cos(ang) * dist));
                int dz = clampToZone((int) e.z + (int) Math.round(Math.sin(ang) * dist));
                BlockPos dp = EventSpawns.surfaceSpot(lvl, dx, dz, 10);
                convoyDest.put(e.id, new double[]{dp.getX() + 0.5, dp.getY(), dp.getZ() + 0.5});
                convoyStart.put(e.id, new double[]{e.x, e.y, e.z});
                spawnConvoyGolem(lvl, e);
                nextWaveAt.put(e.id, now + 30_000L); // premiers pillards dans 30 s
                convoyMarks(null, e, cfg.getHappeningRadius()); // marqueurs de depart et d'arrivee
            }
            default -> placeEvent(lvl, e, randomNear(base, 30, 90));
        }
        reg.markDirty();
        reg.save(); // sauvegarde immediate de la position
        announceSpawn(server, e);
        EventStaging.launchTitles(server, e, eventVoters.get(e.id));
        // Zone affichee (course : checkpoint courant de chaque joueur)
        if (e.kind.equals(KIND_RACE)) {
            for (ServerPlayer p : players) raceZoneTo(p, e, zoneRadius(cfg, e));
        } else {
            EventStaging.zoneStart(e, zoneRadius(cfg, e));
        }
        // Starts the 5-second resync clock for moving zones.
        zoneSyncAt.put(e.id, now);
        EventStaging.heraldOnLaunch(now);
    }

    // ---- Helpers -------------------------------------------------------------

    private static String fmtWhen(long ms) {
        // Formats in the server's default time zone with French day names.
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("EEEE dd/MM 'a' HH:mm", Locale.FRENCH));
    }

    /** Point au hasard entre min et max blocs (par axe) d'une base. */
    private static int[] randomNear(ServerPlayer base, int min, int max) {
        // Each axis offset is in [−max, max−1]. Magnitudes below min are pushed out to ±min, and 0
        // goes to +min. Example with min 30: 12 becomes 30 and −5 becomes −30.
        int dx = RNG.nextInt(max * 2) - max;
        int dz = RNG.nextInt(max * 2) - max;
        if (Math.abs(dx) < min) dx = dx < 0 ? -min : min;
        if (Math.abs(dz) < min) dz = dz < 0 ? -min : min;
        // Both coordinates are clamped into the square anchor zone.
        return new int[]{clampToZone((int) base.getX() + dx), clampToZone((int) base.getZ() + dz)};
    }

    /** Demi-cote (blocs) de la zone d'ancrage des evenements, depuis la config. */
    private static int zoneHalf() {
        RanksConfig cfg = Ranks.getConfig();
        // Uses 2500 when the config is not loaded.
        return cfg != null ? cfg.getHappeningZoneRadius() : 2500;
    }

    /** Force une coordonnee dans la zone d'ancrage. */
    private static int clampToZone(int v) {
        int half = zoneHalf();
        return Math.max(-half, Math.min(half, v));
    }

    /** Joueur de base d'un evenement : de preference dans la zone d'ancrage,
     *  actif recemment, et entoure du plus grand nombre de joueurs. */
    private static ServerPlayer pickBase(List<ServerPlayer> players) {
        // Narrows the candidates in stages: alive non-spectators inside the anchor square, then
        // players active in the last 2 minutes. An empty stage falls back to the previous list.
        int half = zoneHalf();
        long now = System.currentTimeMillis();
        List<ServerPlayer> inZone = new ArrayList<>();
        for (ServerPlayer p : players) {
            if (p.isSpectator() || !p.isAlive()) continue;
            if (Math.abs(p.getX()) > half || Math.abs(p.getZ()) > half) continue;
            inZone.add(p);
        }
        List<ServerPlayer> pool = inZone.isEmpty() ? new ArrayList<>(players) : inZone;
        // Prefere les joueurs actifs dans les 2 dernieres minutes
        List<ServerPlayer> awake = new ArrayList<>();
        for (ServerPlayer p : pool) {
            if (now - p.getLastActionTime() < 120_000L) awake.add(p);
        }
        if (!awake.isEmpty()) pool = awake;
        // Prefere le joueur qui a le plus de voisins a 120 blocs
        ServerPlayer best = null;
        int bestScore = -1;
        List<ServerPlayer> shuffled = new ArrayList<>(pool);
        java.util.Collections.shuffle(shuffled, RNG);
        // The score is the number of other candidates within 120 blocks in the same level. The
        // shuffle plus the strict comparison breaks ties at random.
        for (ServerPlayer p : shuffled) {
            int score = 0;
            for (ServerPlayer o : pool) {
                if (o != p && o.level() == p.level()
                        && o.distanceToSqr(p) <= 120 * 120) score++;
            }
            if (score > bestScore) { bestScore = score; best = p; }
        }
        return best != null ? best : players.get(RNG.nextInt(players.size()));
    }

    /** Citation d'apparition de chaque boss. */
    private static final Map<String, String> BOSS_QUOTES = Map.of(
            "behemoth", "GRAAAH ! Vous n'etes que des insectes sous mes sabots !",
            "matriarche", "Sssss... ma couvee a faim, et vous etes le festin.",
            "roi_charnier", "Levez-vous, mes enfants ! Le charnier reclame de nouveaux corps.",
            "archimage", "Vous osez defier l'Archimage ? Vos ames alimenteront mon rituel !",
            "terreur", "SCREEEE ! Le ciel m'appartient, rampants !",
            "colosse", "...La pierre se souvient. La pierre ecrase.");

    /** Delai sans degat au boss avant que le boss et ses sbires se mettent a briller. */
    private static final long HUNT_GLOW_AFTER_MS = 10_000L;

    /** Fait apparaitre le boss de la chasse : attributs, introduction de 3 s
     *  sans IA, citation, foudre visuelle et barre de boss. */
    private static void spawnHuntMob(ServerLevel lvl, GameEvent e) {
        // An unknown variant falls back to the first boss.
        BossDef def = bossById(e.variant);
        Mob mob = def.type().create(lvl);
        if (mob == null) return;
        // Boss du bestiaire : on applique sa variante avant le reste
        if (mob instanceof EventCreatureEntity ec && !def.creatureVariant().isEmpty()) {
            ec.setVariant(def.creatureVariant());
        }
        // Le phantom apparait 12 blocs plus haut
        double sy = def.type() == EntityType.PHANTOM ? e.y + 12 : e.y;
        // The boss glows twice as long as regular spawns: twice the config value, or 24 s.
        int glow = Ranks.getConfig() != null
                ? Ranks.getConfig().getHappeningSpawnGlowSeconds() * 2 : 24;
        EventSpawns.place(lvl, mob, e.x, sy, e.z, "\u2620 " + def.title(),
                ChatFormatting.RED, true, true, glow, 0xFF5C3A);
        mob.setCustomName(Component.literal("\u2620 " + def.title()).withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        // PV scales par la difficulte
        double hp = Math.round(def.health() * bossHpMult(e));
        setAttr(mob, Attributes.MAX_HEALTH, hp);
        mob.setHealth((float) hp);
        setAttr(mob, Attributes.SCALE, def.scale());
        setAttr(mob, Attributes.ARMOR, def.armor());
        setAttr(mob, Attributes.KNOCKBACK_RESISTANCE, def.kbRes());
        setAttr(mob, Attributes.FOLLOW_RANGE, 64);
        // A speed of 0 keeps the entity type's default speed.
        if (def.speed() > 0) setAttr(mob, Attributes.MOVEMENT_SPEED, def.speed());
        huntMob.put(e.id, mob.getUUID());
        huntWave.put(e.id, 0);
        huntLastHp.put(e.id, (float) hp);
        // Starting the hit clock now keeps the no-hit glow from triggering during the first 10 s.
        huntLastHitAt.put(e.id, System.currentTimeMillis());
        // Introduction : IA coupee 3 s, premier pouvoir de signature a 8 s
        mob.setNoAi(true);
        bossIntroUntil.put(e.id, System.currentTimeMillis() + 3_000L);
        bossAttackAt.put(e.id, System.currentTimeMillis() + 8_000L);
        FxBurstPacket.sendAt(lvl, e.x, e.y, e.z,
                "boss_intro", 0xB050FF, def.title(), 0);
        String quote = BOSS_QUOTES.get(def.id());
        if (quote != null) announce(lvl.getServer(), "\u2620 " + def.title() + " : \u00AB " + quote + " \u00BB");
        net.minecraft.world.entity.LightningBolt bolt =
                EntityType.LIGHTNING_BOLT.create(lvl);
        if (bolt != null) {
            bolt.moveTo(e.x, e.y, e.z);
            bolt.setVisualOnly(true);
            lvl.addFreshEntity(bolt);
        }
        // The bar starts with no viewers; resolveHunt adds players within 96 blocks each second.
        ServerBossEvent bar = new ServerBossEvent(
                Component.literal("\u2620 " + def.title()).withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                def.barColor(), BossEvent.BossBarOverlay.NOTCHED_10);
        huntBossBars.put(e.id, bar);
        // Grondement d'apparition pour tous les joueurs
        for (ServerPlayer p : lvl.getServer().getPlayerList().getPlayers()) {
            p.playNotifySound(SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 0.7f, 0.75f);
        }
    }

    /**
     * Skips attributes the entity does not have instead of failing.
     */
    private static void setAttr(LivingEntity mob, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, double v) {
        var inst = mob.getAttribute(attr);
        if (inst != null) inst.setBaseValue(v);
    }

    /**
     * Horizontal distance only; returns the first match in player-list order, which decides who
     * claims a cache.
     */
    private static ServerPlayer firstPlayerNear(MinecraftServer server, GameEvent e, double radius) {
        double r2 = radius * radius;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!p.level().dimension().location().toString().equals(e.dim)) continue;
            double dx = p.getX() - e.x;
            double dz = p.getZ() - e.z;
            if (dx * dx + dz * dz <= r2) return p;
        }
        return null;
    }

    /**
     * Same horizontal test as firstPlayerNear, but collects every player in the event's dimension
     * within range.
     */
    private static List<ServerPlayer> playersNear(MinecraftServer server, GameEvent e, double radius) {
        double r2 = radius * radius;
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!p.level().dimension().location().toString().equals(e.dim)) continue;
            double dx = p.getX() - e.x;
            double dz = p.getZ() - e.z;
            if (dx * dx + dz * dz <= r2) out.add(p);
        }
        return out;
    }

    /** Faisceau de particules vertical, redessine toutes les secondes. */
    private static void drawBeacons(MinecraftServer server, EventRegistry reg) {
        // Races draw a pillar at every checkpoint, passed or not; global kinds have none.
        for (GameEvent e : reg.all()) {
            if (e.type != GameEvent.Type.HAPPENING || e.state != GameEvent.State.ACTIVE) continue;
            if (e.kind.equals(KIND_GLOBAL) || e.kind.equals(KIND_BLOODMOON)) continue;
            ServerLevel lvl = Ranks.levelByDim(e.dim);
            if (lvl == null) continue;
            if (e.kind.equals(KIND_RACE)) {
                double[][] pts = raceCheckpoints.get(e.id);
                if (pts != null) for (double[] pt : pts) pillar(lvl, pt[0], pt[1], pt[2]);
                continue;
            }
            pillar(lvl, e.x, e.y, e.z);
        }
    }

    /**
     * 14 end-rod particles 1.2 blocks apart make a column about 15.6 blocks tall.
     */
    private static void pillar(ServerLevel lvl, double x, double y, double z) {
        // Faisceau vertical + aura au pied
        for (int i = 0; i < 14; i++) {
            lvl.sendParticles(ParticleTypes.END_ROD, x, y + i * 1.2, z, 1, 0.05, 0.0, 0.05, 0.0);
        }
        lvl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, y + 0.5, z, 8, 0.6, 0.3, 0.6, 0.02);
    }

    /**
     * Clockwise from north, index-aligned with CARDINALS and cardinalIndex.
     */
    private static final String[] ARROWS = {"\u2191", "\u2197", "\u2192", "\u2198", "\u2193", "\u2199", "\u2190", "\u2196"};

    private static final String[] CARDINALS = {"Nord", "Nord-Est", "Est", "Sud-Est", "Sud", "Sud-Ouest", "Ouest", "Nord-Ouest"};

    /** Guidage : une barre d'action par joueur (distance + direction cardinale),
     *  et la consigne de l'evenement une fois dans la zone. */
    private static void sendDirectionHints(MinecraftServer server, EventRegistry reg, long now, double detectRadius) {
        // Each active happening writes the action bar of the players it concerns every second.
        for (GameEvent e : reg.all()) {
            if (e.type != GameEvent.Type.HAPPENING || e.state != GameEvent.State.ACTIVE) continue;
            // Temps restant, partage par toutes les barres de l'evenement
            String tail = "  • fin dans " + shortRemaining(e.endAt - now)
                    + ("normal".equals(e.difficulty) ? "" : "  • " + difficultyLabel(e.difficulty));
            if (e.kind.equals(KIND_GLOBAL)) {
                Component g = Component.literal("\uD83C\uDF0C " + e.title + " : reste connecte jusqu'a la fin !" + tail)
                        .withStyle(ChatFormatting.LIGHT_PURPLE);
                for (ServerPlayer p : server.getPlayerList().getPlayers()) p.displayClientMessage(g, true);
                continue;
            }
            if (e.kind.equals(KIND_BLOODMOON)) {
                Component g = Component.literal("\uD83C\uDF11 Lune de Sang : survis SANS MOURIR jusqu'a la fin !" + tail)
                        .withStyle(ChatFormatting.DARK_RED);
                Component outMsg = Component.literal("\uD83D\uDC80 Lune de Sang : tu es elimine, les monstres t'ignorent." + tail)
                        .withStyle(ChatFormatting.GRAY);
                Set<UUID> deaths = bloodmoonDeaths.getOrDefault(e.id, Set.of());
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    p.displayClientMessage(deaths.contains(p.getUUID()) ? outMsg : g, true);
                }
                continue;
            }
            // Purges show their kill count against the quota.
            if (e.kind.equals(KIND_PURGE)) tail = "  • " + purgeTotal(e.id) + "/"
                    + purgeTarget.getOrDefault(e.id, 0) + " abattus" + tail;
            if (e.kind.equals(KIND_CONVOY)) {
                double[] d = convoyDest.get(e.id);
                if (d != null) {
                    // The distance is from the golem, which e.x and e.z follow, to its
                    // destination.
                    double cdx = d[0] - e.x, cdz = d[2] - e.z;
                    tail = "  • \uD83C\uDFC1 arrivee a " + (int) Math.round(Math.sqrt(cdx * cdx + cdz * cdz))
                            + " blocs" + tail;
                }
            }
            double[][] pts = e.kind.equals(KIND_RACE) ? raceCheckpoints.get(e.id) : null;
            Map<UUID, Integer> prog = e.kind.equals(KIND_RACE) ? raceProgress.get(e.id) : null;
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (!p.level().dimension().location().toString().equals(e.dim)) continue;
                double tx = e.x;
                double tz = e.z;
                String label = e.title;
                String role = e.kind.equals(KIND_SIEGE) ? roleHint(e, p) : null;
                if (role != null) label = role + " • " + label;
                boolean race = pts != null && prog != null;
                if (race) {
                    // Course : cible = checkpoint courant du joueur
                    int idx = Math.min(pts.length - 1, prog.getOrDefault(p.getUUID(), 0));
                    tx = pts[idx][0];
                    tz = pts[idx][2];
                    label = "Checkpoint " + (idx + 1) + "/" + pts.length;
                }
                double dx = tx - p.getX();
                double dz = tz - p.getZ();
                int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                Component hint;
                // Inside the detection radius the hint gives the task instead of the way. The
                // distance is compared after rounding to whole blocks.
                if (dist <= detectRadius) {
                    String near;
                    if (race) near = "Valide le checkpoint !";
                    else if (e.kind.equals(KIND_RALLY)) near = "\u2713 Tu es dans la zone — RESTE jusqu'a la fin !";
                    else if (e.kind.equals(KIND_HUNT)) near = bossById(e.variant).title() + " est ici — attaque !";
                    else if (e.kind.equals(KIND_SIEGE)) near = role != null ? role + " — defends la balise !"
                            : "Defends la balise contre les assaillants !";
                    else if (e.kind.equals(KIND_PURGE)) near = "Purge la zone — abats les monstres !";
                    else if (e.kind.equals(KIND_CONVOY)) near = "Protege le convoi jusqu'a sa balise !";
                    else near = "Tu y es presque — fonce sur la cache !";
                    hint = Component.literal("\uD83E\uDDED " + near + tail).withStyle(ChatFormatting.GREEN);
                } else {
                    int i = cardinalIndex(dx, dz);
                    hint = Component.literal("\uD83E\uDDED " + label + " : " + dist + " blocs vers le "
                            + CARDINALS[i] + " " + ARROWS[i] + tail).withStyle(ChatFormatting.AQUA);
                }
                p.displayClientMessage(hint, true);
            }
        }
    }

    private static int cardinalIndex(double dx, double dz) {
        // Minecraft : -Z = nord, +X = est
        double bearing = Math.toDegrees(Math.atan2(dx, -dz));
        if (bearing < 0) bearing += 360;
        // Rounding to the nearest 45° and taking modulo 8 folds bearings near 360 back to north:
        // 350° gives round(7.78) = 8, which becomes 0.
        return (int) Math.round(bearing / 45.0) % 8;
    }

    /**
     * Negative times show as 0 s. Seconds are dropped once minutes are shown. Example: 3725000 ms
     * gives "1h 2min", 90000 ms gives "1min", 45000 ms gives "45s".
     */
    private static String shortRemaining(long ms) {
        if (ms < 0) ms = 0;
        long s = ms / 1000L;
        long h = s / 3600L;
        long m = (s % 3600L) / 60L;
        long sec = s % 60L;
        if (h > 0) return h + "h " + m + "min";
        if (m > 0) return m + "min";
        return sec + "s";
    }
}
