package com.solvinix.data;

import java.util.List;

/**
 * Reputation d'un joueur, bornée à [0, {@link #MAX}]. Cette classe ne stocke
 * aucun état : elle ne fait que dériver de la valeur courante le palier
 * atteint et le nombre de slots de warp.
 */
public final class Reputation {
    public static final int MAX = 1000;
    public static final int START = 100;

    /** Palier de réputation et la couleur ARGB associée. */
    public record Tier(String name, int color, int minRep) {}

    /** Ordre = ordre croissant de progression. */
    private static final Tier[] TIERS = {
        new Tier("Estime",    -7347345, 250),
        new Tier("Confiance", -9451293, 500),
        new Tier("Pilier",    -3562969, 750),
        new Tier("Legende",   -1871912, 1000),
    };

    /** Seuil à partir duquel un warp peut être épinglé (PIN). */
    public static final int WARP_PIN_REP = 750;

    /**
     * Returns an immutable list in progression order; callers cannot reorder or change TIERS
     * through it.
     */
    public static List<Tier> tiers() {
        return List.of(TIERS);
    }

    /** Palier le plus haut atteint, ou null sous le premier seuil. */
    public static Tier tier(int reputation) {
        // Because TIERS is scanned in increasing minRep order, the last match wins. For example,
        // 600 gives "Confiance", and 249 gives null.
        Tier found = null;
        for (Tier t : TIERS) {
            if (reputation >= t.minRep()) found = t;
        }
        return found;
    }

    /** Nombre de paliers débloqués (0 à 4). */
    public static int tierIndex(int reputation) {
        int n = 0;
        // This counts thresholds reached rather than finding a position, so 750 gives 3 and 1000
        // gives 4.
        for (Tier t : TIERS) if (reputation >= t.minRep()) n++;
        return n;
    }

    /** Réputation min pour avoir le 1er slot warp ; +1 slot tous les {@link #WARP_SLOT_STEP} au-dessus. */
    public static final int WARP_UNLOCK = 250;
    public static final int WARP_SLOT_STEP = 250;

    /**
     * Nombre de warps qu'un joueur peut posséder selon sa réputation.
     * &lt; {@link #WARP_UNLOCK} → 0 (fonction verrouillée) ; sinon 1 +
     * (rep − WARP_UNLOCK) / {@link #WARP_SLOT_STEP}, non borné (la réputation
     * a son propre plafond {@link #MAX}).
     */
    public static int warpSlots(int reputation) {
        if (reputation < WARP_UNLOCK) return 0;
        // Integer division rounds down. For example, 250 gives 1 slot, 499 gives 1, 500 gives 2,
        // and MAX (1000) gives 4.
        return 1 + (reputation - WARP_UNLOCK) / WARP_SLOT_STEP;
    }

    private Reputation() {}
}
