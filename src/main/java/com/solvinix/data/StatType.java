package com.solvinix.data;

/**
 * Liste des statistiques comptabilisées par joueur.
 */
public enum StatType {
    ACTIVE_PLAYTIME_MINUTES("Active Playtime (min)"),
    DISTINCT_LOGIN_DAYS("Distinct Login Days"),
    BLOCKS_PLACED("Blocks Placed"),
    BLOCKS_BROKEN("Blocks Broken"),
    DISTANCE_TRAVELED("Distance Traveled"),
    MOB_KILLS("Mob Kills"),
    ITEMS_CRAFTED("Items Crafted"),
    CROPS_HARVESTED("Crops Harvested"),
    MONEY_EARNED("Money Earned"),
    MONEY_SPENT("Money Spent"),
    TRADES_COMPLETED("Trades Completed"),
    UNIQUE_CHUNKS_VISITED("Unique Chunks Visited"),
    VOTES("Votes");

    private final String displayName;

    StatType(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns an English label that is fixed for each constant.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Vrai si cette stat relève de l'économie du serveur (argent gagné,
     * argent dépensé, échanges conclus).
     */
    public boolean isEconomy() {
        // Only these three constants count as economy stats. A new economy-related constant must
        // be added here by hand.
        return this == MONEY_EARNED || this == MONEY_SPENT || this == TRADES_COMPLETED;
    }
}
