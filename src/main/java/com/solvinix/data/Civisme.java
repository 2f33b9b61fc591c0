package com.solvinix.data;

/**
 * Civisme : note de bonne citoyennete du joueur, de 0 a 100.
 */
public final class Civisme {

    private Civisme() {
    }

    public static final int MAX = 100;
    public static final int START = 100;
    /** Sous ce seuil (strict), le civisme est gele. */
    public static final int FREEZE_THRESHOLD = 40;

    /**
     * Strict comparison: 40 is not frozen and 39 is. label and color use the same boundary, so all
     * three stay consistent.
     */
    public static boolean isFrozen(int civisme) {
        return civisme < FREEZE_THRESHOLD;
    }

    /** Libelle d'un niveau de civisme. */
    public static String label(int civisme) {
        // Bands are checked from the highest down. Zero and negative values fall through to
        // "Casier lourd".
        if (civisme >= 90) return "Exemplaire";
        if (civisme >= 70) return "Bon citoyen";
        if (civisme >= FREEZE_THRESHOLD) return "Surveille";
        if (civisme > 0) return "Sanctionne";
        return "Casier lourd";
    }

    /** Couleur d'indicateur : vert (bon), orange (moyen), rouge (gele). */
    public static int color(int civisme) {
        // The values are ARGB with full alpha. Everything below FREEZE_THRESHOLD is red, matching
        // isFrozen.
        if (civisme >= 70) return 0xFF55FF55;
        if (civisme >= FREEZE_THRESHOLD) return 0xFFFFAA00;
        return 0xFFFF5555;
    }
}
