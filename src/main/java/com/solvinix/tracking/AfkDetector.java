package com.solvinix.tracking;

import com.solvinix.config.RanksConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Detects AFK players based on position changes and activity events.
 */
public class AfkDetector {
    private final RanksConfig config;
    private final Map<UUID, Vec3> lastPositions = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastActivityTick = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> afkStatus = new ConcurrentHashMap<>();

    public AfkDetector(RanksConfig config) {
        this.config = config;
    }

    /**
     * Called every afkCheckIntervalTicks server ticks to check player positions.
     */
    public void tick(Iterable<ServerPlayer> players, long currentTick) {
        for (ServerPlayer player : players) {
            UUID uuid = player.getUUID();
            Vec3 currentPos = player.position();
            Vec3 lastPos = lastPositions.get(uuid);

            if (lastPos != null) {
                double distance = currentPos.distanceTo(lastPos);
                if (distance > config.getAfkMovementThreshold()) {
                    markActivity(uuid, currentTick);
                }
            }

            // The stored position is updated at every check, so movement is measured check to
            // check; slow drifting below the threshold between checks never counts as activity.
            lastPositions.put(uuid, currentPos);

            // Check if AFK
            long lastActive = lastActivityTick.getOrDefault(uuid, currentTick);
            long inactiveTicks = currentTick - lastActive;
            // Timeout is in seconds at 20 ticks per second; for example 300 seconds becomes 6000
            // ticks. The 20L keeps the multiplication in long.
            boolean isAfk = inactiveTicks >= config.getAfkTimeoutSeconds() * 20L;
            afkStatus.put(uuid, isAfk);
        }
    }

    /**
     * Mark that a player performed an activity.
     */
    public void markActivity(UUID uuid, long currentTick) {
        lastActivityTick.put(uuid, currentTick);
        // Activity clears the AFK flag at once instead of waiting for the next tick.
        afkStatus.put(uuid, false);
    }

    /**
     * Check if a player is currently AFK.
     */
    public boolean isAfk(UUID uuid) {
        // Players never ticked or joined read as not AFK.
        return afkStatus.getOrDefault(uuid, false);
    }

    /**
     * Called when a player joins.
     */
    public void onPlayerJoin(ServerPlayer player, long currentTick) {
        UUID uuid = player.getUUID();
        lastPositions.put(uuid, player.position());
        lastActivityTick.put(uuid, currentTick);
        afkStatus.put(uuid, false);
    }

    /**
     * Called when a player leaves.
     */
    public void onPlayerLeave(UUID uuid) {
        lastPositions.remove(uuid);
        lastActivityTick.remove(uuid);
        afkStatus.remove(uuid);
    }
}
