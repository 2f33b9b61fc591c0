/*
 * Defines the VIP levels. Each constant's ordinal is the level that VipPerks reads, so reordering
 * or inserting constants changes every perk. Each constant also carries a stored id, a display
 * name, an RGB color, a symbol and a home limit. fromId matches without case and falls back to
 * NONE. fromOrdinal checks its bounds, so -1 or 4 gives NONE.
 */
package com.solvinix.data;

/**
 * Paliers VIP. L'ordre des constantes fixe le niveau du tier, sur lequel
 * s'appuient les bonus de {@link VipPerks}.
 */
public enum VipTier {
    /**
     * NONE has an empty name and symbol and color 0. MECENE has the same home limit of 1 as NONE.
     */
    NONE          ("none",        "",             0,        "",       1),
    MECENE        ("mecene",      "Mecene",       0x55FF55, "\u2665", 1),
    BIENFAITEUR   ("bienfaiteur", "Bienfaiteur",  0x55FFFF, "\u2666", 3),
    PATRON        ("patron",      "Patron",       0xFFD700, "\u2660", 5);

    private final String id;
    private final String displayName;
    private final int color;
    /** Symbole court associé au tier. */
    private final String symbol;
    /** Nombre de homes autorisés (1 sans VIP). */
    private final int homeLimit;

    VipTier(String id, String displayName, int color, String symbol, int homeLimit) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.symbol = symbol;
        this.homeLimit = homeLimit;
    }

    public String getId()          { return id; }
    public String getDisplayName() { return displayName; }
    public int    getColor()       { return color; }
    public String getSymbol()      { return symbol; }
    public int    getHomeLimit()   { return homeLimit; }

    public static VipTier fromId(String id) {
        for (VipTier tier : values()) {
            if (tier.id.equalsIgnoreCase(id)) return tier;
        }
        return NONE;
    }

    public static VipTier fromOrdinal(int ordinal) {
        VipTier[] values = values();
        return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : NONE;
    }
}
