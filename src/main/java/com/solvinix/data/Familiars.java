package com.solvinix.data;

import java.util.List;

/**
 * Catalogue des familiers et des options de personnalisation :
 * <ul>
 *   <li>chaque familier se debloque a partir d'une phase de palier ;</li>
 *   <li>certains familiers et options exigent un niveau VIP
 *       ({@code requiresVipTier} : 0 = aucun, 1-3 = palier).</li>
 * </ul>
 * Entierement defini en code : ajouter un familier = une ligne dans {@link #ALL}.
 */
public final class Familiars {

    /**
     * @param unlockPhase phase de palier requise sous laquelle il reste verrouille
     * @param requiresVipTier niveau VIP requis pour l'obtenir (0 = aucun, 1-3 = palier)
     * @param block bloc principal du modele
     * @param block2 bloc secondaire du modele
     */
    public record Familiar(String id, String displayName, int unlockPhase, float scale,
                           int accentColor, int requiresVipTier, String block, String block2) {}

    /** Teinte personnalisable. */
    public record Tint(String id, int color, int requiresVipTier) {}

    /** Taille personnalisable. */
    public record Size(String id, String label, float mult, int requiresVipTier) {}

    /** Effet d'ambiance. */
    public record Effect(String id, String label, int requiresVipTier) {}

    /** Bloc autorise pour la construction du familier. */
    public record BlockChoice(String id, String label, int requiresVipTier) {}

    // --- Options personnalisables -------------------------------------------

    /** Teintes predefinies. {@code -1} = aucune teinte (couleurs d'origine). */
    private static final List<Tint> TINTS = List.of(
            new Tint("none",    -1,       0), new Tint("steel",   0xC8D0DA, 0),
            new Tint("copper",  0xD98A4B, 0), new Tint("emerald", 0x55E083, 0),
            new Tint("sky",     0x5BC8FF, 0), new Tint("amber",   0xFFC033, 0),
            new Tint("rose",    0xFF7BB0, 0), new Tint("violet",  0xB070F0, 0),
            new Tint("crimson", 0xFF5555, 0),
            new Tint("gold",    0xFFE033, 1), new Tint("cyan",    0x33FFE0, 1),
            new Tint("magenta", 0xFF44CC, 1), new Tint("lime",    0xB6FF3A, 2),
            new Tint("aurora",  0x8AF0FF, 3));

    /** Tailles disponibles. La geante est reservee aux niveaux VIP. */
    private static final List<Size> SIZES = List.of(
            new Size("petit",  "Petit",  0.75F, 0), new Size("normal", "Normal", 1.0F, 0),
            new Size("grand",  "Grand",  1.3F, 0),  new Size("geant",  "Geant",  1.7F, 1));

    /** Effets d'ambiance (les plus spectaculaires = VIP). "none" = aucune particule ajoutee. */
    private static final List<Effect> EFFECTS = List.of(
            new Effect("none",    "Aucun",       0), new Effect("glow",    "Halo",        0),
            new Effect("sparks",  "Etincelles",  0), new Effect("aura",    "Aura",        0),
            new Effect("embers",  "Braises",     1), new Effect("enchant", "Arcane",      2),
            new Effect("hearts",  "Coeurs",      2), new Effect("soul",    "Ames",        3));

    /** Blocs autorises. De base = simple ; exotique = VIP superieur. */
    private static final List<BlockChoice> BLOCKS = List.of(
            // --- Pierres & roche -------------------------------------------------
            new BlockChoice("stone", "Pierre", 0), new BlockChoice("cobblestone", "Pierre taillee", 0),
            new BlockChoice("deepslate", "Ardoise", 0), new BlockChoice("tuff", "Tuf", 0),
            new BlockChoice("calcite", "Calcite", 0), new BlockChoice("sandstone", "Gres", 0),
            new BlockChoice("red_sandstone", "Gres rouge", 0), new BlockChoice("end_stone", "Pierre de l'End", 0),
            new BlockChoice("obsidian", "Obsidienne", 0), new BlockChoice("red_nether_bricks", "Briques rouges", 0),
            // --- Bois ------------------------------------------------------------
            new BlockChoice("oak_planks", "Chene", 0), new BlockChoice("spruce_planks", "Sapin", 0),
            new BlockChoice("birch_planks", "Bouleau", 0), new BlockChoice("dark_oak_planks", "Chene noir", 0),
            new BlockChoice("cherry_planks", "Cerisier", 0), new BlockChoice("warped_planks", "Bois biscornu", 0),
            new BlockChoice("crimson_planks", "Bois carmin", 0), new BlockChoice("bamboo_block", "Bambou", 0),
            new BlockChoice("bookshelf", "Bibliotheque", 0),
            // --- Metaux & mecanique ----------------------------------------------
            new BlockChoice("iron_block", "Fer", 0), new BlockChoice("copper_block", "Cuivre", 0),
            new BlockChoice("cut_copper", "Cuivre taille", 0), new BlockChoice("oxidized_copper", "Cuivre oxyde", 0),
            // --- Pierres nobles, cosmetiques, colores -----------------------------
            new BlockChoice("quartz_block", "Quartz", 0), new BlockChoice("purpur_block", "Purpur", 0),
            new BlockChoice("prismarine", "Prismarine", 0), new BlockChoice("dark_prismarine", "Prismarine sombre", 0),
            new BlockChoice("glowstone", "Pierre lumineuse", 0), new BlockChoice("sea_lantern", "Lanterne aquatique", 0),
            new BlockChoice("magma_block", "Magma", 0), new BlockChoice("packed_ice", "Glace compactee", 0),
            new BlockChoice("blue_ice", "Glace bleue", 0), new BlockChoice("snow_block", "Neige", 0),
            new BlockChoice("moss_block", "Mousse", 0), new BlockChoice("hay_block", "Paille", 0),
            new BlockChoice("honeycomb_block", "Rayon de miel", 0), new BlockChoice("red_mushroom_block", "Champignon", 0),
            new BlockChoice("white_wool", "Laine blanche", 0), new BlockChoice("red_wool", "Laine rouge", 0),
            new BlockChoice("blue_wool", "Laine bleue", 0), new BlockChoice("lime_wool", "Laine vert clair", 0),
            new BlockChoice("orange_concrete", "Beton orange", 0), new BlockChoice("cyan_concrete", "Beton cyan", 0),
            new BlockChoice("purple_concrete", "Beton violet", 0), new BlockChoice("black_concrete", "Beton noir", 0),
            // --- Precieux (VIP) --------------------------------------------------
            new BlockChoice("gold_block", "Or", 1), new BlockChoice("lapis_block", "Lapis-lazuli", 1),
            new BlockChoice("redstone_block", "Redstone", 1), new BlockChoice("emerald_block", "Emeraude", 1),
            new BlockChoice("diamond_block", "Diamant", 1), new BlockChoice("amethyst_block", "Amethyste", 1),
            new BlockChoice("crying_obsidian", "Obsidienne pleureuse", 1),
            // --- Prestige (VIP superieur) ----------------------------------------
            new BlockChoice("netherite_block", "Netherite", 2), new BlockChoice("ancient_debris", "Debris antiques", 2),
            // --- Exotique (reservee aux plus hauts paliers) -----------------------
            new BlockChoice("bedrock", "Bedrock", 3), new BlockChoice("reinforced_deepslate", "Ardoise renforcee", 3),
            new BlockChoice("budding_amethyst", "Amethyste bourgeonnante", 3));

    /**
     * These return the shared immutable lists from List.of, so callers cannot modify the catalogue
     * through them.
     */
    public static List<Tint>        tints()   { return TINTS; }
    public static List<Size>        sizes()   { return SIZES; }
    public static List<Effect>      effects() { return EFFECTS; }
    public static List<BlockChoice> blocks()  { return BLOCKS; }

    /**
     * Returns null for a colour not in TINTS, including any custom colour. The colour -1 matches
     * "none".
     */
    public static Tint tintByColor(int color) {
        for (Tint t : TINTS) if (t.color() == color) return t;
        return null;
    }

    /**
     * Unknown or null ids fall back to index 1, "normal", so reordering SIZES changes the
     * fallback.
     */
    public static Size sizeById(String id) {
        for (Size s : SIZES) if (s.id().equals(id)) return s;
        return SIZES.get(1); // normal
    }

    /**
     * Unknown ids fall back to index 0, "none"; keep "none" first in EFFECTS.
     */
    public static Effect effectById(String id) {
        for (Effect e : EFFECTS) if (e.id().equals(id)) return e;
        return EFFECTS.get(0); // none
    }

    /**
     * Unlike effectById, this tells an unknown id apart from "none". A null id returns false.
     */
    public static boolean effectExists(String id) {
        for (Effect e : EFFECTS) if (e.id().equals(id)) return true;
        return false;
    }

    /** Bloc autorise par id (accepte "minecraft:xxx" ou "xxx"), ou {@code null}. */
    public static BlockChoice blockById(String id) {
        // Strips a "minecraft:" prefix of 10 characters, so "minecraft:stone" and "stone" both
        // match. Other namespaces are compared whole and do not match.
        if (id == null) return null;
        String key = id.startsWith("minecraft:") ? id.substring(10) : id;
        for (BlockChoice b : BLOCKS) if (b.id().equals(key)) return b;
        return null;
    }

    /** Nettoie un nom saisi : sans codes de formatage ni caracteres de controle, borne a 16 car. */
    public static String sanitizeName(String raw) {
        if (raw == null) return "";
        // Removes the section sign used by chat formatting codes and all control characters, then
        // trims. Trimming happens before truncation, so a 20-character name with leading spaces
        // keeps up to 16 visible characters.
        String s = raw.replaceAll("[\\u00a7\\p{Cntrl}]", "").trim();
        // Truncation counts UTF-16 code units, so a cut at 16 can split a surrogate pair.
        if (s.length() > 16) s = s.substring(0, 16);
        return s;
    }

    // --- Formations de rassemblement ----------------------------------------

    public record Formation(String id, String displayName) {}

    /**
     * Order matters: formationName falls back to the first entry, "v".
     */
    private static final List<Formation> FORMATIONS = List.of(
            new Formation("v",      "Escadrille en V"),
            new Formation("orbit",  "Orbite"),
            new Formation("conga",  "File indienne"),
            new Formation("halo",   "Halo au-dessus"));

    public static List<Formation> formations() { return FORMATIONS; }

    public static boolean formationExists(String id) {
        for (Formation f : FORMATIONS) if (f.id().equals(id)) return true;
        return false;
    }

    /**
     * Unknown ids return the display name of the first formation rather than null.
     */
    public static String formationName(String id) {
        for (Formation f : FORMATIONS) if (f.id().equals(id)) return f.displayName();
        return FORMATIONS.get(0).displayName();
    }

    /**
     * unlockPhase is compared against the player's phase with >=. "aureus" has phase 1 and relies
     * on requiresVipTier 3 for gating, which isUnlocked does not check. "coupe" has phase 99, so
     * it unlocks only for a phase of at least 99.
     */
    private static final List<Familiar> ALL = List.of(
            new Familiar("bolt",    "Boulon baladeur",    1, 0.85F, 0x9A9A9A, 0, "iron_block", "copper_block"),
            new Familiar("drone",   "Drone-rouage",       2, 0.95F, 0x55FF55, 0, "copper_block", "iron_block"),
            new Familiar("cart",    "Chariot flottant",   3, 1.00F, 0x55FFFF, 0, "oak_planks", "iron_block"),
            new Familiar("lantern", "Lanterne a vapeur",  4, 1.00F, 0xFFFF55, 0, "copper_block", "glowstone"),
            new Familiar("fan",     "Ventil'familier",    5, 1.05F, 0xFFAA00, 0, "iron_block", "cut_copper"),
            new Familiar("wagon",   "Wagonnet spectral",  6, 1.10F, 0x5599FF, 0, "spruce_planks", "iron_block"),
            new Familiar("prop",    "Helice libre",       7, 1.15F, 0xC050E0, 0, "quartz_block", "copper_block"),
            new Familiar("airship", "Petit dirigeable",   8, 1.25F, 0xFF66DD, 0, "white_wool", "oak_planks"),
            new Familiar("wing",    "Aile mecanique",     9, 1.30F, 0xFF5555, 0, "iron_block", "copper_block"),
            new Familiar("aero",    "Aeronef ornemental", 10, 1.40F, 0xFFD700, 0, "gold_block", "quartz_block"),
            // Familier VIP : reserve au plus haut niveau de prestige.
            new Familiar("aureus",  "Zeppelin Aureus (VIP)", 1, 1.45F, 0xFFE033, 3, "gold_block", "gold_block"),
            new Familiar("coupe",   "Coupe du champion", Cosmetics.EXCLUSIVE, 1.00F, 0xFFD24A, 0, "gold_block", "gold_block"));

    private Familiars() {}

    public static List<Familiar> all() { return ALL; }

    /** Familier par id, ou le premier si inconnu. */
    public static Familiar byId(String id) {
        // Null or unknown ids return "bolt", the first entry, so callers never receive null; use
        // exists to detect a bad id.
        if (id != null) {
            for (Familiar f : ALL) if (f.id().equals(id)) return f;
        }
        return ALL.get(0);
    }

    public static boolean exists(String id) {
        for (Familiar f : ALL) if (f.id().equals(id)) return true;
        return false;
    }

    /** Vrai si la phase de palier debloque ce familier (le niveau VIP n'est pas verifie ici). */
    public static boolean isUnlocked(Familiar f, int phase) {
        // Phase check only; callers must compare requiresVipTier separately.
        return phase >= f.unlockPhase();
    }
}
