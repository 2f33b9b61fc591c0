// Stand-in for com.hudcreator.data.TransactionLog, the part the mod calls (see README: stubs/).
package com.hudcreator.data;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

/** The HUDCreator mod's list of economy transactions, one per server. */
public class TransactionLog {
    private static final Map<MinecraftServer, TransactionLog> LOGS = new WeakHashMap<>();

    private final List<Transaction> transactions = new CopyOnWriteArrayList<>();

    public static synchronized TransactionLog get(MinecraftServer server) {
        return LOGS.computeIfAbsent(server, s -> new TransactionLog());
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    /** host: what the HUDCreator mod would record. */
    public void add(Transaction transaction) {
        transactions.add(transaction);
    }

    /** playerUuid as text, timestamp in ms, type e.g. a trade kind. */
    public record Transaction(String playerUuid, long timestamp, String type) {
    }
}
