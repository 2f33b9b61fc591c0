package com.solvinix.data;

/**
 * Codification des effets mécaniques des tiers VIP (cf. {@link VipTier} pour
 * les libellés). Reste une simple table de vérité indexée sur l'ordre des tiers.
 */
public final class VipPerks {

    private VipPerks() {}

    /**
     * A null tier counts as level 0, the same as NONE. Every perk below depends on the declaration
     * order in VipTier.
     */
    private static int lvl(VipTier t) { return t == null ? 0 : t.ordinal(); }

    public static boolean isVip(VipTier t) { return lvl(t) >= 1; }

    /**
     * Phase de progression effective : un VIP de n'importe quel tier est
     * traité comme phase 10 (max). La phase réelle reste inchangée — cette
     * fonction sert uniquement d'ajustement à la lecture.
     */
    public static int effectivePhase(VipTier t, int realPhase) {
        // Any VIP level from 1 up replaces the real phase with 10.
        return isVip(t) ? 10 : realPhase;
    }

    /**
     * Bonus de phase selon le tier VIP : 1 pour les tiers 1 et 2, 2 pour le
     * tier 3.
     */
    public static int familiarPhaseBonus(VipTier t) {
        switch (lvl(t)) {
            case 3: return 2;
            case 1:
            // Levels 1 and 2 share a bonus of 1 by falling through.
            case 2: return 1;
            default: return 0;
        }
    }

    /**
     * Vrai si ce tier satisfait l'exigence de tier VIP minimal donnée.
     */
    public static boolean meetsVipRequirement(VipTier t, int requiresVipTier) {
        // A requirement of 0 or less is always met, even with a null tier.
        return lvl(t) >= requiresVipTier;
    }

    /** Bonus de Points de Validation selon le tier VIP. */
    public static int validationPointsBonus(VipTier t) {
        switch (lvl(t)) {
            case 3: return 2;
            case 2: return 1;
            // MECENE (level 1) falls to the default and gets no validation bonus.
            default: return 0;
        }
    }

    /** Multiplicateur appliqué à la régénération de Réputation. */
    public static double reputationRegenMultiplier(VipTier t) {
        switch (lvl(t)) {
            case 3: return 2.0;
            case 2: return 1.5;
            // The multiplier is 1.0 for NONE and level 1, so regeneration is unchanged for them.
            default: return 1.0;
        }
    }

    /**
     * Vrai si le tier protège le plancher de Réputation (tier 3 uniquement).
     */
    public static boolean protectsReputationFloor(VipTier t) {
        // The check is >= 3, so any tier added after PATRON would also get this protection.
        return lvl(t) >= 3;
    }

    /**
     * Likes quotidiens supplémentaires accordés selon le tier VIP.
     */
    public static int dailyLikeBonus(VipTier t) {
        // Levels 1, 2 and 3 add 2, 5 and 10 likes per day respectively.
        switch (lvl(t)) {
            case 3: return 10;
            case 2: return 5;
            case 1: return 2;
            default: return 0;
        }
    }
}
