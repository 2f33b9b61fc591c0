// Stand-in for com.hudcreator.economy.EconomyBridge, the part the mod calls (see README: stubs/).
package com.hudcreator.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** The HUDCreator mod's player balances. */
public final class EconomyBridge {
    private static final Map<UUID, Double> BALANCES = new ConcurrentHashMap<>();

    private EconomyBridge() {
    }

    /** 0 for a player with no balance yet. */
    public static double getBalance(ServerPlayer player) {
        return BALANCES.getOrDefault(player.getUUID(), 0.0);
    }

    /** host: what the HUDCreator mod would set. */
    public static void setBalance(UUID player, double balance) {
        BALANCES.put(player, balance);
    }
}
