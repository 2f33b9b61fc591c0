/*
 * Holds a fixed, unmodifiable list of event creatures, each with its look (model name, two block
 * ids, an RGB tint) and combat numbers. Lookups scan the list linearly by exact id. byId always
 * returns a creature by falling back to the first entry, while exists lets callers reject an
 * unknown id before that fallback could hide it.
 */
package com.solvinix.data;

import java.util.List;

/**
 * Catalogue des créatures d'événement : allure ("model"), blocs d'habillage, teinte
 * et statistiques de combat.
 */
public final class EventCreatures {
    /**
     * Components are positional; the catalogue below passes them in this order, e.g. "brute" has
     * health 60, damage 7.0, speed 0.24, scale 1.20, armor 4.0, flying false, knockbackRes 0.5,
     * and color is a 0xRRGGBB int.
     */
    public record Creature(String id, String name, String model, String block, String block2,
        int color, double health, double damage, double speed, double scale,
        double armor, boolean flying, double knockbackRes) {}

    /**
     * List.of makes the list unmodifiable, so all() can hand it out directly. The first entry,
     * "rodeur", is the fallback of byId, so reordering changes that fallback.
     */
    private static final List<Creature> ALL = List.of(
        new Creature("rodeur", "Rodeur", "biped", "moss_block", "rooted_dirt", 0x6FBF3A, 22, 3.0, 0.32, 1.0, 0.0, false, 0.0),
        new Creature("essaim", "Rampant", "swarm", "dark_oak_planks", "moss_block", 0xC8FF60, 9, 2.0, 0.40, 0.75, 0.0, false, 0.0),
        new Creature("pillard", "Pillard", "biped", "dark_oak_planks", "red_wool", 0xC04040, 32, 5.0, 0.30, 1.05, 2.0, false, 0.0),
        new Creature("brute", "Brute", "quad", "stone", "cobblestone", 0x9A9A9A, 60, 7.0, 0.24, 1.20, 4.0, false, 0.5),
        new Creature("sentinelle", "Sentinelle", "knight", "iron_block", "copper_block", 0xD8D8E0, 85, 8.0, 0.22, 1.15, 10.0, false, 0.6),
        new Creature("spectre", "Spectre", "wraith", "obsidian", "crying_obsidian", 0xB080FF, 30, 4.0, 0.55, 1.00, 0.0, true, 0.3),
        new Creature("cristal", "Eclat vivant", "crystal", "amethyst_block", "purpur_block", 0xD0A0FF, 36, 5.0, 0.26, 1.00, 6.0, false, 0.2),
        new Creature("gardien", "Gardien de la cache", "hulk", "deepslate", "copper_block", 0x66E0FF, 70, 6.0, 0.23, 1.30, 8.0, false, 0.7),
        new Creature("sanglant", "Sanglant", "biped", "red_nether_bricks", "nether_bricks", 0xFF2020, 40, 6.0, 0.34, 1.05, 2.0, false, 0.1),
        new Creature("harpie", "Harpie", "flyer", "stripped_spruce_log", "spruce_planks", 0xFFB040, 26, 4.0, 0.60, 1.00, 0.0, true, 0.2),
        new Creature("colosse", "Colosse de pierre", "hulk", "deepslate", "magma_block", 0xFF8A3A, 700, 12.0, 0.20, 2.60, 10.0, false, 1.0)
    );

    private EventCreatures() {}

    public static List<Creature> all() { return ALL; }

    /** Créature par id ; la première du catalogue si l'id n'est pas reconnu. */
    public static Creature byId(String id) {
        // Ids match case-sensitively through equals; null skips the scan.
        if (id != null) {
            for (Creature c : ALL) if (c.id().equals(id)) return c;
        }
        // byId(null) or byId("inconnu") both return the "rodeur" entry.
        return ALL.get(0);
    }

    /** Faux si l'id n'est pas reconnu (pour refuser une saisie inconnue). */
    public static boolean exists(String id) {
        if (id == null) return false;
        for (Creature c : ALL) if (c.id().equals(id)) return true;
        return false;
    }
}
