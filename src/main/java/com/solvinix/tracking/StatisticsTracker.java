/*
 * Collects rank stats into each player's PlayerRankData from game events and from a per-tick pass
 * over online players. Each event handler counts one action and reports it to the shared
 * AfkDetector as activity. tick samples distance at the configured interval, records the player's
 * chunk on every call, and adds an active minute every 1200 calls unless the detector reports the
 * player as AFK. Players without database data are skipped everywhere.
 */
package com.solvinix.tracking;

import com.solvinix.config.RanksConfig;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StatType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Tracks player statistics via NeoForge event bus listeners.
 * Most tracking is event-driven.
 */
public class StatisticsTracker {
    private final RanksDatabase database;
    private final RanksConfig config;
    private final AfkDetector afkDetector;
    /**
     * These are the last sampled positions used for distance, kept apart from the positions that
     * AfkDetector holds.
     */
    private final Map<UUID, Vec3> lastPositions = new ConcurrentHashMap<>();
    /**
     * The counters are shared by all players, so every player is sampled on the same tick.
     */
    private int distanceTickCounter = 0;
    private int playtimeTickCounter = 0;

    public StatisticsTracker(RanksDatabase database, RanksConfig config, AfkDetector afkDetector) {
        this.database = database;
        this.config = config;
        this.afkDetector = afkDetector;
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        PlayerRankData data = database.get(player.getUUID());
        if (data == null) return;

        // Every break counts as a broken block, and a ripe crop also counts as a harvest, so a
        // harvest raises both stats.
        data.addStat(StatType.BLOCKS_BROKEN, 1L);
        afkDetector.markActivity(player.getUUID(), player.server.getTickCount());

        // Check crops
        BlockState state = event.getState();
        if (state.getBlock() instanceof CropBlock crop) {
            if (crop.isMaxAge(state)) {
                data.addStat(StatType.CROPS_HARVESTED, 1L);
            }
        } else if (state.getBlock() instanceof NetherWartBlock) {
            // Nether wart is not a CropBlock, so its ripeness comes from AGE, where 3 is fully
            // grown.
            if (state.getValue(NetherWartBlock.AGE) >= 3) {
                data.addStat(StatType.CROPS_HARVESTED, 1L);
            }
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        PlayerRankData data = database.get(player.getUUID());
        if (data == null) return;

        data.addStat(StatType.BLOCKS_PLACED, 1L);
        afkDetector.markActivity(player.getUUID(), player.server.getTickCount());
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        PlayerRankData data = database.get(player.getUUID());
        if (data == null) return;

        data.addStat(StatType.ITEMS_CRAFTED, 1L);
        afkDetector.markActivity(player.getUUID(), player.server.getTickCount());
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // The killer is the damage source's entity, so deaths with no player behind them are
        // ignored.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

        // Don't count player kills as mob kills
        if (!(event.getEntity() instanceof Mob)) return;

        PlayerRankData data = database.get(player.getUUID());
        if (data == null) return;

        data.addStat(StatType.MOB_KILLS, 1L);
        afkDetector.markActivity(player.getUUID(), player.server.getTickCount());
    }

    @SubscribeEvent
    public void onTradeWithVillager(TradeWithVillagerEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        PlayerRankData data = database.get(player.getUUID());
        if (data == null) return;

        data.addStat(StatType.TRADES_COMPLETED, 1L);
        afkDetector.markActivity(player.getUUID(), player.server.getTickCount());
    }

    /**
     * Called every server tick to track position-based stats.
     */
    public void tick(Iterable<ServerPlayer> players, long currentTick) {
        distanceTickCounter++;
        playtimeTickCounter++;

        // With an interval of 40, distance is sampled on every 40th call; the flag is set once
        // before the loop.
        boolean checkDistance = distanceTickCounter >= config.getDistanceCheckIntervalTicks();
        if (checkDistance) distanceTickCounter = 0;

        // At 20 ticks per second, 1200 ticks make one minute.
        boolean checkPlaytime = playtimeTickCounter >= 1200; // Every minute
        if (checkPlaytime) playtimeTickCounter = 0;

        for (ServerPlayer player : players) {
            UUID uuid = player.getUUID();
            PlayerRankData data = database.get(uuid);
            if (data == null) continue;

            // Distance tracking
            if (checkDistance) {
                Vec3 currentPos = player.position();
                Vec3 lastPos = lastPositions.get(uuid);
                if (lastPos != null) {
                    double distance = currentPos.distanceTo(lastPos);
                    // Jumps above the configured maximum, such as teleports, and moves of 0.1 or
                    // less add nothing. A move of 5.7 adds 5.
                    if (distance <= config.getDistanceMaxPerCheck() && distance > 0.1) {
                        data.addStat(StatType.DISTANCE_TRAVELED, (long) distance);
                    }
                }
                // The position is stored even when the distance is rejected, so after a teleport
                // the next sample is measured from the new spot.
                lastPositions.put(uuid, currentPos);
            }

            // Chunk exploration
            ChunkPos chunkPos = new ChunkPos(player.blockPosition());
            // This runs on every tick, not only on checks, and packs the chunk's x and z into one
            // long.
            data.addVisitedChunk(chunkPos.toLong());

            // Active playtime (minutes only count if not AFK)
            if (checkPlaytime && !afkDetector.isAfk(uuid)) {
                data.addStat(StatType.ACTIVE_PLAYTIME_MINUTES, 1L);
            }
        }
    }

    public void onPlayerJoin(ServerPlayer player) {
        // Seeding the position at join lets the first distance check measure movement instead of
        // only storing a position.
        lastPositions.put(player.getUUID(), player.position());
    }

    public void onPlayerLeave(UUID uuid) {
        lastPositions.remove(uuid);
    }
}
