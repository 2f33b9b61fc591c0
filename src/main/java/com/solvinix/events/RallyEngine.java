package com.solvinix.events;

import com.solvinix.Ranks;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.EventReward;
import com.solvinix.data.GameEvent;
import com.solvinix.data.RallyCourse;
import com.solvinix.data.RallyCourseRegistry;
import com.solvinix.network.FxBurstPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Waypoint rallies (kind "rallye"). A route of ordered waypoints stored as a
 * {@link RallyCourse} (variant = course UUID). Every player progresses along it
 * at their own pace, guided by the action bar.
 *
 * The action bar shows the label of the next waypoint, an 8-point cardinal direction
 * and the distance to it. On reaching a waypoint the player is pointed at the next
 * one, until the last one, the Arrivee.
 *
 * The first player to reach the Arrivee wins: the event keeps running until its
 * end, rewarding the other finishers as they reach it too.
 */
public final class RallyEngine {

    private RallyEngine() {}

    public static final String KIND = "rallye";
    public static final String BADGE_FIRST = "as_du_rallye";
    public static final String BADGE_FINISHER = "finisseur";

    /** The 8 compass points. Index = round(bearing / 45). */
    private static final String[] CARDINALS = {
        "Nord", "Nord-Est", "Est", "Sud-Est",
        "Sud", "Sud-Ouest", "Ouest", "Nord-Ouest"
    };
    /** Arrow glyphs matching {@link #CARDINALS}. */
    private static final String[] ARROWS = {
        "\u2191", "\u2197", "\u2192", "\u2198",
        "\u2193", "\u2199", "\u2190", "\u2196"
    };

    // eventId -> (player UUID -> waypoint index to reach next). Index == waypoints.size()
    // means the course is finished.
    private static final Map<UUID, Map<UUID, Integer>> progress = new HashMap<>();
    // eventId -> players who reached the Arrivee, in order.
    private static final Map<UUID, Set<UUID>> finishers = new HashMap<>();
    // eventId -> (player UUID -> [last synced progress index, last sync time]). Throttles the
    // resend of the client-side waypoint beacons.
    private static final Map<UUID, Map<UUID, long[]>> synced = new HashMap<>();
    // eventId -> number of waypoint zones staged, so cleanup can tear them all down.
    private static final Map<UUID, Integer> waypointCount = new HashMap<>();

    /** How often each player's waypoint beacons are re-staged. */
    private static final long RESYNC_MS = 5_000L;

    public static boolean isRally(GameEvent e) {
        return e != null && e.type == GameEvent.Type.SCHEDULED && KIND.equals(e.kind);
    }

    /** Course id stored in the event's variant, or null if it isn't a UUID. */
    public static UUID courseId(GameEvent e) {
        try { return UUID.fromString(e.variant); } catch (IllegalArgumentException ee) { return null; }
    }

    /** Fetch the course a rallye event points at, or null if missing/incomplete. */
    private static RallyCourse course(GameEvent e) {
        RallyCourseRegistry courses = Ranks.getRallyCourses();
        // A null course id (variant not a UUID) is passed straight to the registry lookup; courses
        // with fewer than two waypoints count as missing.
        RallyCourse c = courses != null ? courses.get(courseId(e)) : null;
        return (c != null && c.waypoints.size() >= 2) ? c : null;
    }

    /** Start: announce the departure and sound a horn for every player. */
    public static void onStart(MinecraftServer server, GameEvent e) {
        // A missing or incomplete course makes the start a silent no-op; the next tickSecond pass
        // then archives the event as cancelled.
        RallyCourse c = course(e);
        if (c == null) return;
        double[] start = c.waypoints.get(0);
        server.getPlayerList().broadcastSystemMessage(
            Component.literal("\ud83d\udccd Depart : " + (int) start[0] + ", " + (int) start[1] + ", " + (int) start[2]
                + "  \u2014  \ud83e\udded suis la boussole de point en point jusqu'a l'arrivee !").withStyle(ChatFormatting.AQUA), false);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.playNotifySound(SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(0).value(), SoundSource.RECORDS, 0.9f, 1.0f);
        }
    }

    /**
     * Tick every active rallye: per-player progress and hints, then the client beacons.
     * A rallye whose course no longer exists is archived and announced as cancelled.
     */
    public static void tickSecond(MinecraftServer server) {
        EventRegistry reg = Ranks.getEvents();
        RallyCourseRegistry courses = Ranks.getRallyCourses();
        if (reg == null || courses == null) return;
        long now = System.currentTimeMillis();

        // Iterates over a copy so that archiving an event during the loop never touches the live
        // registry collection.
        for (GameEvent e : new ArrayList<>(reg.all())) {
            if (!isRally(e) || e.state != GameEvent.State.ACTIVE) continue;
            RallyCourse c = courses.get(courseId(e));
            // Same validity rule as course(): fewer than two waypoints is treated as no course at
            // all.
            if (c == null || c.waypoints.size() < 2) {
                // Course vanished mid-run: end the event cleanly rather than silently dropping it.
                e.state = GameEvent.State.ARCHIVED;
                reg.markDirty();
                cleanup(e.id);
                announce(server, "\u2718 \u00ab " + e.title + " \u00bb annule : le parcours n'existe plus.");
                continue;
            }
            tickPlayers(server, e, c, now);
            // Stage (and periodically re-sync) the client-side beacons over the waypoints.
            syncBeacons(server, e, c, now);
        }
    }

    /** Per-player pass (proximity, direction hint, finish). Split out of {@link #tickSecond}. */
    private static void tickPlayers(MinecraftServer server, GameEvent e, RallyCourse c, long now) {
        int n = c.waypoints.size();
        // Squared radius so the distance check can skip the square root.
        double r2 = c.radius * c.radius;
        Map<UUID, Integer> prog = progress.computeIfAbsent(e.id, k -> new HashMap<>());
        Set<UUID> done = finishers.computeIfAbsent(e.id, k -> new LinkedHashSet<>());
        String tail = "  \u2022 fin dans " + shortRemaining(e.endAt - now);

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Players in other dimensions get no hint and make no progress, but keep their stored
            // index.
            if (!p.level().dimension().location().toString().equals(c.dim)) continue;

            if (done.contains(p.getUUID())) {
                // Already at the Arrivee — just a quiet celebration while the event lasts.
                p.displayClientMessage(Component.literal("\ud83c\udfc1 " + e.title
                    + " : arrivee franchie, bien joue !" + tail).withStyle(ChatFormatting.GREEN), true);
                continue;
            }

            // Players never seen before start at waypoint 0, the Depart, which must be reached
            // first.
            int idx = Math.min(prog.getOrDefault(p.getUUID(), 0), n - 1);
            double[] wp = c.waypoints.get(idx);
            double dx = wp[0] - p.getX();
            double dz = wp[2] - p.getZ();
            // Only horizontal distance counts; height is ignored.
            if (dx * dx + dz * dz <= r2) {
                // Reached this waypoint.
                idx++;
                // Passing the last waypoint stores idx == n, the finished marker used by
                // syncBeacons.
                if (idx >= n) {
                    onPlayerFinished(server, e, p, done);
                    // Math.max keeps the placement at least 1, though onPlayerFinished has already
                    // added this player to done.
                    FxBurstPacket.sendAround(p, "rally_finish", 0x55FF88, e.title, Math.max(1, done.size()));
                    prog.put(p.getUUID(), idx);
                    continue;
                }
                prog.put(p.getUUID(), idx);
                // Visual effect at the passed checkpoint.
                FxBurstPacket.sendAt(p.serverLevel(), wp[0], wp[1], wp[2], "rally_checkpoint",
                    0x40E0FF, waypointLabel(idx - 1, n), idx);
                if (e.participants.add(p.getUUID())) {
                    EventRegistry reg = Ranks.getEvents();
                    if (reg != null) {
                        reg.markDirty();
                    }
                }
                p.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.RECORDS, 0.8f, 1.2f);
                // Point the hint at the next stop right away.
                p.sendSystemMessage(Component.literal("[Rallye] ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(waypointLabel(idx, n) + " — en route !").withStyle(ChatFormatting.GREEN)));
                // The delta is recomputed toward the new target so this tick's action bar already
                // points onward.
                wp = c.waypoints.get(idx);
                dx = wp[0] - p.getX();
                dz = wp[2] - p.getZ();
            }

            // Action bar: cardinal direction plus distance to the next point.
            int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
            Component hint;
            // Only reachable right after a waypoint is passed, when the next one also lies within
            // the radius; it is validated on the next tick.
            if (dist <= c.radius) {
                hint = Component.literal("\ud83e\udded " + waypointLabel(idx, n) + " valide !" + tail)
                    .withStyle(ChatFormatting.GREEN);
            } else {
                int i = cardinalIndex(dx, dz);
                hint = Component.literal("\ud83e\udded " + waypointLabel(idx, n)
                    + " : " + dist + " blocs vers le " + CARDINALS[i] + " " + ARROWS[i] + tail)
                    .withStyle(ChatFormatting.AQUA);
            }
            p.displayClientMessage(hint, true);
        }
    }

    private static void onPlayerFinished(MinecraftServer server, GameEvent e, ServerPlayer p, Set<UUID> done) {
        // First is decided before the add, so only the very first finisher of this event gets the
        // winner branch.
        boolean first = done.isEmpty();
        done.add(p.getUUID());
        EventRegistry reg = Ranks.getEvents();
        // Count the finisher as a participant too.
        if (e.participants.add(p.getUUID()) && reg != null) {
            reg.markDirty();
        }
        p.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.RECORDS, 0.9f, 1.0f);

        if (first) {
            e.winner = p.getUUID();
            if (reg != null) {
                reg.markDirty();
            }
            // Double the event's own rep for the winner, plus the signature badge/cosmetic.
            EventReward r = new EventReward();
            // Example: an event reward of 15 reputation gives the winner 30; a null reward gives
            // 0.
            r.reputation = (e.reward != null ? e.reward.reputation : 0) * 2;
            r.civisme = e.reward != null ? e.reward.civisme : 0;
            r.badge = BADGE_FIRST;
            r.cosmeticType = "body";
            r.cosmeticId = "lauriers";
            EventRewards.grant(server, p.getUUID(), r, "1er a l'arrivee du rallye");
            announce(server, "\ud83c\udfc1 " + p.getName().getString() + " remporte \u00ab " + e.title + " \u00bb ! "
                + "Le rallye reste ouvert jusqu'a la fin.");
        } else {
            EventReward r = new EventReward();
            r.reputation = e.reward != null ? e.reward.reputation : 0;
            r.civisme = e.reward != null ? e.reward.civisme : 0;
            r.badge = BADGE_FINISHER;
            EventRewards.grant(server, p.getUUID(), r, "rallye termine");
            announce(server, "\ud83c\udfc1 " + p.getName().getString() + " franchit l'arrivee de \u00ab " + e.title + " \u00bb !");
        }
    }

    public static void onEnd(MinecraftServer server, GameEvent e) {
        Set<UUID> done = finishers.get(e.id);
        // Finishers are read before cleanup clears them, so this call order must stay.
        int n = done == null ? 0 : done.size();
        announce(server, n == 0
            ? "\u23f9 \u00ab " + e.title + " \u00bb est termine : personne n'a rallie l'arrivee."
            : "\u23f9 \u00ab " + e.title + " \u00bb est termine : " + n + " pilote(s) a l'arrivee. Bravo !");
        cleanup(e.id);
    }

    public static void cleanup(UUID eventId) {
        progress.remove(eventId);
        finishers.remove(eventId);
        synced.remove(eventId);
        // Tear down and forget the client-side beacons over the waypoints.
        Integer n = waypointCount.remove(eventId);
        // Beacon sub-ids start at 100, matching the ids used in syncBeacons; without a stored
        // count nothing is torn down.
        if (n != null) for (int i = 0; i < n; i++) EventStaging.zoneEndAll(EventStaging.subId(eventId, 100 + i), "rally_wp_done");
    }

    /**
     * Push the waypoint beacons for this rally to each online player. Each waypoint is
     * sent with a per-player state — {@code rally_wp_done} (passed), {@code rally_wp_next}
     * (next to reach), {@code rally_wp_todo} (not yet reached). Re-sent when the player's
     * progress changes and every {@link #RESYNC_MS}.
     */
    private static void syncBeacons(MinecraftServer server, GameEvent e, RallyCourse c, long now) {
        int n = c.waypoints.size();
        // Recorded on every tick so cleanup knows how many beacon zones to end, even if the course
        // length changes.
        waypointCount.put(e.id, n);
        Map<UUID, Integer> prog = progress.computeIfAbsent(e.id, k -> new HashMap<>());
        Set<UUID> done = finishers.computeIfAbsent(e.id, k -> new LinkedHashSet<>());
        Map<UUID, long[]> sync = synced.computeIfAbsent(e.id, k -> new HashMap<>());
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Finishers are treated as index n, so every waypoint is shown as done.
            int idx = done.contains(p.getUUID()) ? n : prog.getOrDefault(p.getUUID(), 0);
            long[] st = sync.get(p.getUUID());
            // Re-stage if this player's progress changed, or periodically.
            if (st != null && st[0] == idx && now - st[1] < RESYNC_MS) continue;
            sync.put(p.getUUID(), new long[]{idx, now});
            for (int i = 0; i < n; i++) {
                double[] wp = c.waypoints.get(i);
                String kind = i < idx ? "rally_wp_done" : (i == idx ? "rally_wp_next" : "rally_wp_todo");
                EventStaging.zoneSendTo(p, EventStaging.subId(e.id, 100 + i), kind, c.dim, c.radius,
                    wp[0], wp[1], wp[2], 0, waypointLabel(i, n));
            }
        }
    }

    private static String waypointLabel(int idx, int n) {
        // Index 0 and below is the Depart; n - 1 and above is the Arrivee. Example with n = 5:
        // index 2 shows "Point 3/5".
        if (idx <= 0) return "Depart";
        if (idx >= n - 1) return "Arrivee";
        return "Point " + (idx + 1) + "/" + n;
    }

    /** Index of the 8-point compass direction (0=N, 2=E, 4=S, 6=W) for a horizontal delta. */
    private static int cardinalIndex(double dx, double dz) {
        // Arguments are swapped and z is negated so 0° is north (-z) and angles grow clockwise
        // toward east (+x).
        double bearing = Math.toDegrees(Math.atan2(dx, -dz));
        if (bearing < 0) bearing += 360;
        // The modulo folds bearings from 337.5° up to 360° back to north. Example: 350° / 45 ≈
        // 7.78, which rounds to 8 and becomes 0.
        return (int) Math.round(bearing / 45.0) % 8;
    }


    private static String shortRemaining(long ms) {
        // Past the end time, the remaining time is shown as "0s" instead of a negative value.
        if (ms < 0) ms = 0;
        long s = ms / 1000;
        long h = s / 3600, m = (s % 3600) / 60, sec = s % 60;
        // Example: 3725000 ms is 3725 s, shown as "1h 2min".
        if (h > 0) return h + "h " + m + "min";
        if (m > 0) return m + "min";
        return sec + "s";
    }

    private static void announce(MinecraftServer server, String msg) {
        server.getPlayerList().broadcastSystemMessage(
            Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(msg).withStyle(ChatFormatting.GRAY)), false);
    }
}
