package com.solvinix.config;

import com.solvinix.data.StatType;
import com.solvinix.integration.HudCreatorIntegration;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;

/**
 * Defis hebdomadaires : une rotation deterministe (sans persistance) qui change
 * chaque semaine ISO. Chaque defi attend un objectif sur une stat de classement ;
 * la recompense est une commande "give".
 *
 * Les defis sur des stats economiques ne sont retenus que si HUD Creator
 * est disponible.
 */
public final class WeeklyChallenges {

    /**
     * The reward command holds a {player} placeholder; target is the weekly amount of stat to
     * reach.
     */
    public record WeeklyChallenge(String id, String description, StatType stat, long target, String rewardCommand) {}

    /**
     * Order matters: the week index selects by position, so inserting or reordering entries
     * changes which challenge every later week gets.
     */
    private static final List<WeeklyChallenge> ROTATION = List.of(
            new WeeklyChallenge("explorateur", "Parcourir 20 000 blocs cette semaine",
                    StatType.DISTANCE_TRAVELED, 20000L, "give {player} minecraft:diamond 2"),
            new WeeklyChallenge("batisseur", "Poser 2 000 blocs cette semaine",
                    StatType.BLOCKS_PLACED, 2000L, "give {player} minecraft:iron_block 4"),
            new WeeklyChallenge("mineur", "Casser 2 000 blocs cette semaine",
                    StatType.BLOCKS_BROKEN, 2000L, "give {player} minecraft:coal_block 8"),
            new WeeklyChallenge("commercant", "Realiser 10 echanges cette semaine",
                    StatType.TRADES_COMPLETED, 10L, "give {player} minecraft:emerald 8"),
            new WeeklyChallenge("artisan", "Crafter 500 objets cette semaine",
                    StatType.ITEMS_CRAFTED, 500L, "give {player} minecraft:gold_block 3")
    );

    private WeeklyChallenges() {}

    /** Index de semaine ISO globale (annee x 53 + semaine). */
    private static int weekIndex() {
        // Uses the JVM default time zone, so the week switches at that zone's Monday midnight.
        LocalDate now = LocalDate.now();
        int week = now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        int year = now.get(IsoFields.WEEK_BASED_YEAR);
        // Year 2025 week 10 gives 2025 * 53 + 10 = 107335.
        return year * 53 + week;
    }

    /** Identifiant de la semaine courante, au format "annee-Wsemaine". */
    public static String currentWeekId() {
        LocalDate now = LocalDate.now();
        // Week-based year, not calendar year, so the last days of December can report the next
        // year's week 1.
        return now.get(IsoFields.WEEK_BASED_YEAR) + "-W"
                + now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    private static List<WeeklyChallenge> activeRotation() {
        // Availability is checked on every call, so the active list can change length at runtime
        // and shift which challenge is selected.
        if (HudCreatorIntegration.isAvailable()) return ROTATION;
        // Sans HUD Creator, ecarte les defis sur des stats economiques
        List<WeeklyChallenge> filtered = new ArrayList<>();
        for (WeeklyChallenge c : ROTATION) {
            if (!c.stat().isEconomy()) filtered.add(c);
        }
        // If every entry were economic, the full rotation is kept so current never divides by
        // zero.
        return filtered.isEmpty() ? ROTATION : filtered;
    }

    /** Le defi actif de la semaine. */
    public static WeeklyChallenge current() {
        List<WeeklyChallenge> active = activeRotation();
        // floorMod keeps the index non-negative; with 5 entries, index 107335 selects position 0.
        int idx = Math.floorMod(weekIndex(), active.size());
        return active.get(idx);
    }
}
