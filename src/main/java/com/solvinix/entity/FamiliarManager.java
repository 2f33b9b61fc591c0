/*
 * Records where each player has been and which way they are moving, and spawns or clears the
 * familiars that read this data. recordPositions feeds a 200-point ring buffer and a smoothed
 * heading for each player, kept in static concurrent maps keyed by player id. FamiliarEntity reads
 * these through heading and pathPointAtDistance as it moves. refresh rebuilds a player's pack from
 * scratch: it removes the old familiars, seeds the heading, works out which familiars are unlocked
 * and enabled, and spawns one entity for each with its slot, formation and style.
 */
package com.solvinix.entity;

import com.solvinix.Ranks;
import com.solvinix.config.GradeLoader;
import com.solvinix.data.FamiliarStyle;
import com.solvinix.data.Familiars;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.VipPerks;
import com.solvinix.data.VipTier;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;

/**
 * Trajectoire des joueurs + formation de la meute.
 *
 * On enregistre ici le vrai chemin du joueur : les familiers cherchent la
 * position qu'il occupait `d` mètres plus tôt dans sa trajectoire, et la
 * formation ancre ses slots sur son avant lissé.
 */
public final class FamiliarManager {

    private FamiliarManager() {}

    /** Nombre de positions mémorisées par joueur. */
    private static final int HISTORY = 200;

    /**
     * Ring buffer: head is the index of the newest point, -1 before the first push, and count
     * stops at HISTORY once old points start being overwritten.
     */
    private static final class Trail {
        final Vec3[] buf = new Vec3[HISTORY];
        int head = -1, count = 0;

        void push(Vec3 p) {
            head = (head + 1) % HISTORY;
            buf[head] = p;
            if (count < HISTORY) count++;
        }

        Vec3 newest() { return count == 0 ? null : buf[head]; }

        /** Point situé `dist` mètres derrière le joueur le long de la trajectoire. */
        Vec3 pointAtDistance(double dist, Vec3 fallback) {
            // Walks from the newest point back toward older ones, adding up segment lengths until
            // the total reaches dist, then interpolates inside that segment. For points 1 then 2
            // blocks apart and a dist of 1.5, the first segment ends at 1, so the result lies a
            // quarter of the way along the second.
            if (count == 0) return fallback;
            Vec3 prev = buf[head];
            double acc = 0;
            for (int a = 1; a < count; a++) {
                // Adding HISTORY before the second modulo keeps the index non-negative once head -
                // a goes below zero.
                Vec3 cur = buf[((head - a) % HISTORY + HISTORY) % HISTORY];
                double seg = prev.distanceTo(cur);
                if (acc + seg >= dist) {
                    // A segment of near-zero length gives t = 0, which avoids dividing by zero.
                    double t = seg > 1e-6 ? (dist - acc) / seg : 0;
                    return prev.lerp(cur, t);
                }
                acc += seg;
                prev = cur;
            }
            return prev; // trajectoire trop courte → position la plus ancienne
        }
    }

    private static final Map<UUID, Trail> TRAILS = new ConcurrentHashMap<>();
    /** Cap lissé (degrés) par joueur. */
    private static final Map<UUID, Float> HEADINGS = new ConcurrentHashMap<>();

    public static void recordPositions(Iterable<ServerPlayer> players) {
        for (ServerPlayer p : players) {
            // The previous newest point is read before the push, so the heading is measured from
            // the last recorded position to the current one.
            Trail t = TRAILS.computeIfAbsent(p.getUUID(), k -> new Trail());
            Vec3 last = t.newest();
            t.push(p.position());

            float target;
            if (last != null) {
                double dx = p.getX() - last.x, dz = p.getZ() - last.z;
                // A horizontal move of more than about 0.03 blocks sets the target from the
                // direction of travel, using the same yaw formula as the familiars; standing still
                // falls back to body rotation.
                target = (dx * dx + dz * dz > 0.0009)
                        ? (float) Math.toDegrees(Math.atan2(-dx, dz))
                        : p.yBodyRot;
            } else {
                target = p.yBodyRot;
            }
            Float cur = HEADINGS.get(p.getUUID());
            // The first value is taken as it is; each later call moves 18% of the shortest angle
            // toward the target.
            HEADINGS.put(p.getUUID(), cur == null ? target
                    : Mth.rotLerp(0.18f, cur, target));
        }
    }

    public static float heading(UUID owner) {
        Float h = owner == null ? null : HEADINGS.get(owner);
        // A null or unknown owner gets heading 0.
        return h == null ? 0 : h;
    }

    public static Vec3 pathPointAtDistance(UUID owner, double dist, Vec3 fallback) {
        Trail t = owner == null ? null : TRAILS.get(owner);
        return t == null ? fallback : t.pointAtDistance(dist, fallback);
    }

    /** Aligne le cap lissé d'un nouveau joueur sur son orientation courante. */
    public static void seedHeading(ServerPlayer player) {
        // putIfAbsent leaves an existing smoothed heading untouched.
        HEADINGS.putIfAbsent(player.getUUID(), player.yBodyRot);
    }

    /** Matérialise la meute d'un joueur (ou tout retire s'il est inactif). */
    public static void refresh(ServerPlayer player) {
        // Clearing first means that calling refresh again never leaves a duplicate pack.
        remove(player);
        seedHeading(player);
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null || !data.isFamiliarActive()) return;
        String formation = data.getFamiliarFormation();

        // The order of this list fixes each familiar's slot index.
        List<Familiars.Familiar> active = unlocked(data).stream()
                .filter(f -> data.isFamiliarEnabled(f.id()))
                .toList();
        if (active.isEmpty()) return;

        ServerLevel level = player.serverLevel();
        int n = active.size();
        for (int i = 0; i < n; i++) {
            Familiars.Familiar def = active.get(i);
            FamiliarEntity familiar = RanksEntities.FAMILIAR.get().create(level);
            // A failed creation is skipped, but n still counts it, so the remaining familiars keep
            // their slot positions.
            if (familiar == null) continue;
            familiar.setVariant(def.id());
            familiar.setOwnerUuid(player.getUUID());
            familiar.setFormationSlot(i, n, formation);
            FamiliarStyle style = data.getFamiliarStyle(def.id());
            // An empty style block falls back to the definition's block before it is stored.
            familiar.setStyle(style.tint, style.scale, style.effect, style.name,
                    style.block.isEmpty() ? def.block() : style.block,
                    style.block2.isEmpty() ? def.block2() : style.block2);
            // Each familiar spawns one block above the player; tick then moves it toward its slot.
            familiar.setPos(player.getX(), player.getY() + 1.0, player.getZ());
            level.addFreshEntity(familiar);
        }
    }

    /** Retire tous les familiers d'un joueur du monde. */
    public static void remove(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Only the player's current level is searched.
        List<? extends FamiliarEntity> owned = level.getEntities(RanksEntities.FAMILIAR.get(),
                entity -> player.getUUID().equals(entity.getOwnerUuid()));
        for (FamiliarEntity e : owned) e.discard();
    }

    /** Familiers accessibles : phase atteinte OU achat cosmétique. */
    public static List<Familiars.Familiar> unlocked(PlayerRankData data) {
        VipTier vip = data.getVipTier();
        // The effective phase is the grade's phase plus the VIP bonus. A familiar qualifies by
        // reaching its phase or through a cosmetic unlock named "familiar:" plus its id, and in
        // either case it must also meet its VIP tier requirement.
        int effPhase = phaseOf(data) + VipPerks.familiarPhaseBonus(vip);
        return Familiars.all().stream()
                .filter(f -> (effPhase >= f.unlockPhase()
                        || data.hasCosmeticUnlock("familiar:" + f.id()))
                        && VipPerks.meetsVipRequirement(vip, f.requiresVipTier()))
                .toList();
    }

    private static int phaseOf(PlayerRankData data) {
        GradeLoader loader = Ranks.getGradeLoader();
        int gi = data.getGradeIndex();
        // A missing loader or an out-of-range grade index gives phase 0.
        if (loader != null && gi >= 0 && gi < loader.getGradeCount()) {
            return loader.getGrade(gi).phase();
        }
        return 0;
    }
}
