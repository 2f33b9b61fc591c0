package com.solvinix.data;

/**
 * Rangs du staff. L'ordre des constantes suit l'anciennete : la protection entre membres du staff,
 * l'heritage des permissions et les paquets s'appuient sur l'ordinal.
 */
public enum StaffRank {
    /**
     * NONE must stay first. fromId and fromOrdinal both fall back to it, and it has no colour and
     * no symbol.
     */
    NONE       ("none",       "",           0,        ""),
    HELPER     ("helper",     "Helper",     0x55FF55, "\u2726"),
    MODERATEUR ("moderateur", "Moderateur", 0x5555FF, "\u2694"),
    ADMIN      ("admin",      "Admin",      0xFF5555, "\u2605");

    private final String id;
    private final String displayName;
    private final int color;
    /** Symbole court associé au rang. */
    private final String symbol;

    StaffRank(String id, String displayName, int color, String symbol) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.symbol = symbol;
    }

    public String getId()          { return id; }
    public String getDisplayName() { return displayName; }
    public int    getColor()       { return color; }
    public String getSymbol()      { return symbol; }

    /**
     * The match ignores case. An unknown or null id yields NONE rather than throwing.
     */
    public static StaffRank fromId(String id) {
        for (StaffRank rank : values()) {
            if (rank.id.equalsIgnoreCase(id)) return rank;
        }
        return NONE;
    }

    /**
     * An out-of-range ordinal from the wire, such as -1 or 4 with four constants, maps to NONE
     * instead of throwing.
     */
    public static StaffRank fromOrdinal(int ordinal) {
        StaffRank[] values = values();
        return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : NONE;
    }
}
