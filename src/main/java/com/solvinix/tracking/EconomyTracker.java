/*
 * Turns balance changes and transaction-log entries from the HUDCreator economy into rank stats
 * for online players. init must run first, because tick does nothing until init finds the
 * hudcreator mod loaded. On each poll, tick credits earnings or spending from the change in each
 * player's balance. It then scans the log for trade entries newer than each player's cutoff, and
 * join and leave calls add or drop that cutoff.
 */
package com.solvinix.tracking;

import com.hudcreator.data.TransactionLog;
import com.hudcreator.economy.EconomyBridge;
import com.solvinix.Ranks;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StatType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Tracks economy-based stats using HUDCreator integration.
 * Polls player balances periodically and watches for trade transactions.
 */
public class EconomyTracker {
    /**
     * Each log entry with one of these types adds one completed trade; entries of other types are
     * skipped.
     */
    private static final Set<String> TRADE_TYPES = Set.of(
            "BUY", "SELL", "TRADE", "MARKET_BUY", "MARKET_FULFILL_ORDER"
    );

    private final RanksDatabase database;
    private final RanksConfig config;
    /**
     * One counter is shared by all players, so every online player is polled on the same call.
     */
    private int tickCounter = 0;
    private boolean hudCreatorAvailable = false;

    // Track last processed transaction per player to avoid double-counting
    private final Map<UUID, Long> lastTransactionTime = new ConcurrentHashMap<>();

    public EconomyTracker(RanksDatabase database, RanksConfig config) {
        this.database = database;
        this.config = config;
    }

    public void init() {
        hudCreatorAvailable = ModList.get().isLoaded("hudcreator");
        if (hudCreatorAvailable) {
            Ranks.LOGGER.info("HUDCreator detected - economy tracking enabled");
        } else {
            Ranks.LOGGER.info("HUDCreator not detected - economy tracking disabled");
        }
    }

    public boolean isAvailable() {
        return hudCreatorAvailable;
    }

    public void onPlayerJoin(UUID uuid) {
        // Starting the cutoff at join time means log entries written before the join are never
        // counted as this player's trades.
        lastTransactionTime.put(uuid, System.currentTimeMillis());
    }

    public void onPlayerLeave(UUID uuid) {
        lastTransactionTime.remove(uuid);
    }

    /**
     * Called every server tick. Polls balances at configured intervals.
     */
    public void tick(Iterable<ServerPlayer> players, MinecraftServer server) {
        if (!hudCreatorAvailable) return;

        tickCounter++;
        // With an interval of 100, polls run on the 100th, 200th, ... call; an interval of 1 or
        // less polls on every call.
        if (tickCounter < config.getEconomyPollIntervalTicks()) return;
        tickCounter = 0;

        for (ServerPlayer player : players) {
            // Each player is polled in its own try, so one failure neither skips the others nor
            // stops the transaction scan.
            try {
                pollPlayerBalance(player);
            } catch (Throwable e) {
                // Don't let HUDCreator errors crash tracking
                Ranks.LOGGER.debug("Economy poll failed for {}: {}", player.getName().getString(), e.getMessage());
            }
        }

        // Also process transaction log for trades
        try {
            processTransactions(server);
        } catch (Throwable e) {
            Ranks.LOGGER.debug("Transaction log processing failed: {}", e.getMessage());
        }
    }

    private void pollPlayerBalance(ServerPlayer player) {
        UUID uuid = player.getUUID();
        PlayerRankData data = database.get(uuid);
        if (data == null) return;

        double currentBalance;
        try {
            currentBalance = EconomyBridge.getBalance(player);
        } catch (Throwable t) {
            return;
        }

        double lastBalance = data.getLastKnownBalance();

        // A negative stored balance counts as no baseline, so that poll only records the balance.
        if (lastBalance >= 0) {
            double delta = currentBalance - lastBalance;
            if (delta > 0) {
                // The cast truncates: a rise from 10.0 to 12.9 adds 2, and a rise of 0.5 adds 0,
                // although the new balance is still stored.
                data.addStat(StatType.MONEY_EARNED, (long) delta);
            } else if (delta < 0) {
                data.addStat(StatType.MONEY_SPENT, (long) Math.abs(delta));
            }
        }

        data.setLastKnownBalance(currentBalance);
    }

    private void processTransactions(MinecraftServer server) {
        TransactionLog log = TransactionLog.get(server);
        List<TransactionLog.Transaction> transactions = log.getTransactions();

        for (TransactionLog.Transaction tx : transactions) {
            UUID uuid;
            try {
                uuid = UUID.fromString(tx.playerUuid());
            } catch (IllegalArgumentException e) {
                continue;
            }

            Long cutoff = lastTransactionTime.get(uuid);
            // Players with no cutoff are ignored, and an entry counts only if its timestamp is
            // strictly later than the stored millisecond clock value.
            if (cutoff == null || tx.timestamp() <= cutoff) continue;

            if (TRADE_TYPES.contains(tx.type())) {
                PlayerRankData data = database.get(uuid);
                if (data != null) {
                    data.addStat(StatType.TRADES_COMPLETED, 1L);
                }
            }
        }

        // Every tracked cutoff moves to now after the scan, so the next scan counts only later
        // entries even though it reads the whole log again.
        long now = System.currentTimeMillis();
        for (UUID uuid : lastTransactionTime.keySet()) {
            lastTransactionTime.put(uuid, now);
        }
    }
}
