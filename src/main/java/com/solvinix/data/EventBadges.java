/*
 * Maps badge ids to display records (a label plus an item id used as icon) through a fixed
 * catalogue filled once when the class loads. Lookups go through get, which returns the catalogue
 * entry for a known id and otherwise builds a generic badge on the fly, so callers always receive
 * a Badge, even for ids stored earlier that the catalogue no longer lists.
 */
package com.solvinix.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** Catalogue des badges d'événement, avec libellé et icône. */
public final class EventBadges {
    /**
     * Only static members; no instances are made.
     */
    private EventBadges() {}

    public record Badge(String id, String label, String icon) {}

    /**
     * LinkedHashMap keeps the registration order of the static block; it is written only by
     * register during class initialisation.
     */
    private static final Map<String, Badge> KNOWN = new LinkedHashMap<>();
    static {
        // Each call adds one entry; registering the same id twice would replace the earlier badge
        // with the later one.
        register("explorateur", "Explorateur", "minecraft:filled_map");
        register("pilote", "Pilote", "minecraft:firework_rocket");
        register("chasseur", "Chasseur", "minecraft:netherite_sword");
        register("exterminateur", "Exterminateur", "minecraft:spider_eye");
        register("fossoyeur", "Fossoyeur", "minecraft:zombie_head");
        register("briseur_de_sorts", "Briseur de Sorts", "minecraft:totem_of_undying");
        register("fleau_des_cieux", "Fleau des Cieux", "minecraft:phantom_membrane");
        register("rempart", "Rempart", "minecraft:shield");
        register("purificateur", "Purificateur", "minecraft:blaze_powder");
        register("escorteur", "Escorteur", "minecraft:minecart");
        register("survivant", "Survivant", "minecraft:redstone");
        register("rassembleur", "Rassembleur", "minecraft:beacon");
        register("noctambule", "Noctambule", "minecraft:clock");
        register("as_du_rallye", "As du Rallye", "minecraft:recovery_compass");
        register("finisseur", "Finisseur", "minecraft:feather");
        register("intouchable", "Intouchable", "minecraft:golden_apple");
        register("eclair", "Eclair", "minecraft:lightning_rod");
        register("mur_infranchissable", "Mur Infranchissable", "minecraft:iron_bars");
        register("meute", "Meute", "minecraft:bone");
        register("ange_gardien", "Ange Gardien", "minecraft:elytra");
        register("flair", "Flair", "minecraft:spyglass");
        register("fete", "Fete", "minecraft:cake");
        register("nuit_blanche", "Nuit Blanche", "minecraft:glowstone_dust");
    }

    /**
     * The map key and the record id come from the same argument, so they always match.
     */
    private static void register(String id, String label, String icon) {
        KNOWN.put(id, new Badge(id, label, icon));
    }

    /** Badge d'un id stocke ; un rendu generique si l'id n'est pas reconnu. */
    public static Badge get(String id) {
        Badge b = KNOWN.get(id);
        if (b != null) return b;
        // Unknown ids get their first letter upper-cased, e.g. "meute_x" becomes "Meute_x"; null
        // or empty gives "?". The fallback keeps the raw id, uses the nether star icon and is
        // never added to KNOWN.
        String label = id == null || id.isEmpty() ? "?" : Character.toUpperCase(id.charAt(0)) + id.substring(1);
        return new Badge(id, label, "minecraft:nether_star");
    }
}
