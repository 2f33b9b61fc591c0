package com.solvinix.events;

import com.solvinix.entity.EventCreatureEntity;
import com.solvinix.entity.RanksEntities;
import com.solvinix.network.FxBurstPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Shared placement + spawn-VFX helpers for world events: safe surface positions, named/glowing
 * mobs, themed creatures, spawn bursts and chunk-forced presence.
 */
public final class EventSpawns {
    private EventSpawns() {}

    /** Y of the spawnable surface at (x,z), or -1 if unusable (no ground / liquid / obstructed). */
    private static int columnY(ServerLevel lvl, int x, int z) {
        int y = lvl.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Columns touching the build limits are refused so the ground, feet and head blocks
        // checked below stay inside the world.
        if (y <= lvl.getMinBuildHeight() + 1 || y >= lvl.getMaxBuildHeight() - 2) return -1;
        // Steps down at most 6 blocks below the heightmap top, so a column capped by thick roofing
        // or foliage is rejected rather than searched to bedrock.
        for (int t = 0; t < 6; t++, y--) {
            BlockPos ground = new BlockPos(x, y - 1, z), feet = new BlockPos(x, y, z), head = new BlockPos(x, y + 1, z);
            BlockState g = lvl.getBlockState(ground);
            if (!g.blocksMotion() || g.liquid() || g.is(BlockTags.LEAVES) || g.is(BlockTags.LOGS)) continue;
            if (!lvl.getFluidState(ground).isEmpty()) continue;     // dry ground only, never water/lava
            if (lvl.getBlockState(feet).blocksMotion() || lvl.getBlockState(head).blocksMotion()) continue;
            if (!lvl.getFluidState(feet).isEmpty() || !lvl.getFluidState(head).isEmpty()) continue;
            return y;
        }
        return -1;
    }

    /** Precomputed offsets (dx,dz) in a 21x21 square around the anchor, sorted centre-outward, so
     *  the spot searches return the closest valid column deterministically. */
    private static final int[][] OFFSETS;
    static {
        List<int[]> list = new ArrayList<>();
        for (int dx = -10; dx <= 10; dx++)
            for (int dz = -10; dz <= 10; dz++) list.add(new int[]{dx, dz});
        list.sort((a, b) -> Integer.compare(a[0] * a[0] + a[1] * a[1], b[0] * b[0] + b[1] * b[1]));
        OFFSETS = list.toArray(new int[0][]);
    }

    /** A usable spot near (x,z), preferring one that sees the sky. Spirals out from the anchor;
     *  falls back to the first usable column, then the heightmap top. */
    public static BlockPos surfaceSpot(ServerLevel lvl, int x, int z, int search) {
        BlockPos fallback = null;
        int s2 = search * search;
        for (int[] o : OFFSETS) { // sorted centre-outward
            // OFFSETS only reaches 10 blocks out, so a search above 10 never looks farther than
            // the 21x21 square.
            if (o[0] * o[0] + o[1] * o[1] > s2) break;
            int cx = x + o[0], cz = z + o[1];
            int y = columnY(lvl, cx, cz);
            if (y < 0) continue;
            BlockPos p = new BlockPos(cx, y, cz);
            if (lvl.canSeeSky(p)) return p;
            if (fallback == null) fallback = p;
        }
        return fallback != null ? fallback
                : new BlockPos(x, lvl.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /** A usable spot near a point at a similar height, without requiring open sky. Uses the same
     *  offset table as {@link #surfaceSpot}; falls back to {@link #surfaceSpot} if none is found
     *  within `search`. */
    public static BlockPos nearSpot(ServerLevel lvl, int x, int y, int z, int search) {
        int s2 = search * search;
        for (int[] o : OFFSETS) {
            if (o[0] * o[0] + o[1] * o[1] > s2) break;
            int cx = x + o[0], cz = z + o[1];
            for (int dy = 0; dy <= 4; dy++)             // alternate below and above the anchor height
                for (int sign = -1; sign <= 1; sign += 2) {
                    int cy = y + dy * sign;
                    // With dy 0 both signs give the same height, so skipping the second avoids
                    // testing the anchor twice; the order tried is y, y-1, y+1, y-2, y+2 and so
                    // on.
                    if (dy == 0 && sign == 1) continue; // anchor height already covered by the first sign
                    BlockPos ground = new BlockPos(cx, cy - 1, cz), feet = new BlockPos(cx, cy, cz), head = new BlockPos(cx, cy + 1, cz);
                    BlockState g = lvl.getBlockState(ground);
                    // Unlike columnY, leaves and logs count as ground here, so this can return a
                    // spot on a tree or under a roof.
                    if (!g.blocksMotion() || g.liquid()) continue;
                    if (lvl.getBlockState(feet).blocksMotion() || lvl.getBlockState(head).blocksMotion()) continue;
                    if (!lvl.getFluidState(feet).isEmpty() || !lvl.getFluidState(head).isEmpty()) continue;
                    return feet;
                }
        }
        // Only reached when nothing in the offset table within search fits, which also covers a
        // negative or zero search.
        return surfaceSpot(lvl, x, z, search);
    }

    /** Tag added to mobs spawned by events. */
    public static final String EVENT_MOB_TAG = "ranks_event_mob";

    /** Configures, names, glows and spawns the mob at (x,y,z), optionally tagging it as an event
     *  mob. Returns the mob for further customisation. */
    public static <T extends Mob> T place(ServerLevel lvl, T mob, double x, double y, double z,
                                          String name, ChatFormatting nameColor, boolean nameVisible,
                                          boolean tag, int glowSeconds, int fxColor) {
        mob.moveTo(x, y, z, lvl.random.nextFloat() * 360f, 0f);
        // Any exception from finalizeSpawn is swallowed, so the mob is still named, tagged and
        // spawned even if it gets no spawn setup.
        try { mob.finalizeSpawn(lvl, lvl.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null); }
        catch (Exception ignored) {}
        if (name != null && !name.isEmpty()) {
            mob.setCustomName(Component.literal(name).withStyle(nameColor));
            mob.setCustomNameVisible(nameVisible);
        }
        mob.setPersistenceRequired();
        if (tag) mob.addTag(EVENT_MOB_TAG);
        // A duration of -1 makes fire resistance last indefinitely.
        mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0));
        // Glow length is given in seconds and converted at 20 ticks per second, e.g. 15 seconds
        // becomes 300 ticks.
        if (glowSeconds > 0) mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, glowSeconds * 20, 0, false, false));
        lvl.addFreshEntity(mob);
        // A negative colour means the spawn burst and sound are skipped.
        if (fxColor >= 0) spawnFx(lvl, x, y, z, fxColor);
        return mob;
    }

    /** Creates (without spawning) an event creature of the given variant; may return null. */
    public static EventCreatureEntity creature(ServerLevel lvl, String variant) {
        EventCreatureEntity c = RanksEntities.EVENT_CREATURE.get().create(lvl);
        if (c != null) c.setVariant(variant);
        return c;
    }

    /** Sends a particle burst and plays a sound at a spawn point. */
    public static void spawnFx(ServerLevel lvl, double x, double y, double z, int color) {
        FxBurstPacket.sendAt(lvl, x, y, z, "mob_spawn", color, "", 0);
        lvl.playSound(null, x, y, z, SoundEvents.ZOMBIE_VILLAGER_CURE, SoundSource.HOSTILE, 0.5f, 0.6f);
    }

    /** Force-loads the square of chunks around (x,z) for the given id. Diff-based: when the id already
     *  holds chunks in the same level, only chunks that left the range are unforced and only newly
     *  entered ones are forced; when the level changed, every old chunk is unforced in the old level
     *  and every wanted chunk is forced in the new one. The level is tracked so {@link #release} can
     *  unforce against the right level. */
    private static final Map<UUID, Set<Long>> FORCED = new HashMap<>();
    private static final Map<UUID, ServerLevel> FORCED_LEVEL = new HashMap<>();

    public static void keep(ServerLevel lvl, UUID id, double x, double z, int radiusChunks) {
        // Flooring before the shift keeps negative coordinates in the right chunk, e.g. x = -0.5
        // gives chunk -1, not 0.
        int cx = (int) Math.floor(x) >> 4, cz = (int) Math.floor(z) >> 4;
        Set<Long> want = new HashSet<>();
        for (int dx = -radiusChunks; dx <= radiusChunks; dx++)
            for (int dz = -radiusChunks; dz <= radiusChunks; dz++)
                want.add(ChunkPos.asLong(cx + dx, cz + dz));

        Set<Long> have = FORCED.get(id);
        ServerLevel prev = FORCED_LEVEL.get(id);
        // An identical set in the same level means there is nothing to force or unforce, so the
        // tracker is left as it is.
        if (have != null && prev == lvl && have.equals(want)) return; // already exactly covered here — no-op

        // 1) Unforce what left the range, or everything in the previous level if the level changed.
        if (have != null && prev != null) {
            for (long key : have) {
                // After a level change every old key is unforced in the old level, even keys that
                // are wanted again, because those get forced in the new level in the next step.
                if ((prev != lvl || !want.contains(key)) && !heldByOther(id, prev, key)) {
                    prev.setChunkForced(ChunkPos.getX(key), ChunkPos.getZ(key), false);
                }
            }
        }
        // 2) Force what entered the range (or all of `want` when there was no tracker / new level).
        for (long key : want) {
            // With no previous set or a new level, every wanted chunk is forced; otherwise only
            // keys the old set lacked.
            if (have == null || prev != lvl || !have.contains(key)) {
                lvl.setChunkForced(ChunkPos.getX(key), ChunkPos.getZ(key), true);
            }
        }
        // The tracker is replaced with the full wanted set so the next call and release both diff
        // against exactly what is forced now.
        FORCED.put(id, want);
        FORCED_LEVEL.put(id, lvl);
    }

    /** Releases every chunk this id had force-loaded, against the level it was forced in.
     *  Does nothing if the id holds no chunks. */
    public static void release(UUID id) {
        Set<Long> have = FORCED.remove(id);
        ServerLevel lvl = FORCED_LEVEL.remove(id);
        if (have != null && lvl != null) {
            for (long key : have) {
                if (!heldByOther(id, lvl, key)) lvl.setChunkForced(ChunkPos.getX(key), ChunkPos.getZ(key), false);
            }
        }
    }

    /** True if an id other than the given one still holds this chunk in the same level. */
    private static boolean heldByOther(UUID id, ServerLevel lvl, long key) {
        for (Map.Entry<UUID, Set<Long>> e : FORCED.entrySet())
            if (!e.getKey().equals(id) && FORCED_LEVEL.get(e.getKey()) == lvl && e.getValue().contains(key)) return true;
        return false;
    }

    /** Releases every force-loaded chunk of every tracked id. */
    public static void releaseAll() {
        // Iterates over a copy because release removes entries from FORCED during the loop.
        for (UUID id : new ArrayList<>(FORCED.keySet())) release(id);
    }
}
