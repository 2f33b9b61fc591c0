/*
 * Static catalogs of cosmetic options: aura colors, gem styles, emblems, trails, ground and body
 * auras, finishes, movement sets and premium exclusives. Each catalog is an immutable List.of of
 * records tagged with the phase that unlocks the item. Lookups scan a list by id. isXUnlocked
 * compares the item phase with the player phase. resolveX turns a stored choice into an id that
 * can be rendered, with a per-category fallback when the id is unknown or locked. Items at phase
 * EXCLUSIVE sit outside progression: the resolvers keep them at any phase, and canSelect relies on
 * a separate unlocked flag. The remaining helpers compute packed 0xRRGGBB colors for looping or
 * gradient palettes and build the repeated gem string.
 */
package com.solvinix.data;

import java.util.List;

/**
 * Options d'apparence des citoyens : couleur d'aura, style de gemme, embleme,
 * trainee, aura au sol et du corps, finish et mouvements. Chaque option est
 * verrouillee par PHASE, sauf les rewards exclusifs.
 */
public final class Cosmetics {

    private Cosmetics() {
    }

    /** Couleur d'aura debloquee a une phase donnee. */
    public record AuraColor(String id, String displayName, int color, int phase) {
    }

    /** Symbole repete par emplacement de gemme (vide = symbole selon la phase). */
    public record GemStyle(String id, String displayName, String symbol, int phase) {
    }

    /** Symbole d'embleme (vide = aucun). */
    public record Emblem(String id, String displayName, String symbol, int phase) {
    }

    public static final int ANIMATED_NAME_PHASE = 8;
    public static final int BODY_AURA_PHASE = 5;

    /** Palette d'auras. */
    private static final List<AuraColor> AURAS = List.of(
            new AuraColor("copper", "Cuivre", 0xE0762A, 1),
            new AuraColor("lime", "Citron", 0x9BE32E, 1),
            new AuraColor("cyan", "Cyan", 0x22E6E6, 2),
            new AuraColor("azure", "Azur", 0x2E8BFF, 2),
            new AuraColor("aqua", "Aqua", 0x40FFD0, 3),
            new AuraColor("violet", "Violet", 0x9B4DFF, 3),
            new AuraColor("amber", "Ambre", 0xFFB020, 4),
            new AuraColor("rose", "Rose", 0xFF4DA6, 5),
            new AuraColor("crimson", "Cramoisi", 0xFF3030, 6),
            new AuraColor("emerald", "Emeraude", 0x20E36B, 7),
            new AuraColor("magenta", "Magenta", 0xFF3DD0, 8),
            new AuraColor("gold", "Or", 0xFFE033, 9),
            new AuraColor("rainbow", "Iridescent", Cosmetics.RAINBOW_AURA_COLOR, 10),
            new AuraColor("white", "Blanc pur", 0xFFFFFF, 10));

    /** Couleur de l'aura iridescente. */
    public static final int RAINBOW_AURA_COLOR = 0xFF6AD5;

    /** Styles de gemmes. */
    private static final List<GemStyle> GEMS = List.of(
            new GemStyle("default", "Defaut", "", 1),
            new GemStyle("diamond", "Diamant", "\u25C6", 1),
            new GemStyle("sparkle", "Etincelle", "\u2726", 4),
            new GemStyle("star", "Etoile", "\u2605", 6),
            new GemStyle("flower", "Fleur", "\u2724", 8),
            new GemStyle("crystal", "Cristal", "\u2749", 9),
            new GemStyle("cross", "Croix", "\u2720", 10));

    /** Maximum de couleurs dans une palette d'aura. */
    public static final int MAX_PALETTE = 6;

    /**
     * Returns the List.of catalog itself, which throws on any modification. unlockedAuras builds a
     * fresh list instead.
     */
    public static List<AuraColor> auras() {
        return AURAS;
    }

    public static List<GemStyle> gems() {
        return GEMS;
    }

    /**
     * Linear scan by id. A null id matches no entry and yields null, because each stored id is
     * compared with equals.
     */
    public static AuraColor auraById(String id) {
        for (AuraColor a : AURAS) if (a.id().equals(id)) return a;
        return null;
    }

    public static GemStyle gemById(String id) {
        for (GemStyle g : GEMS) if (g.id().equals(id)) return g;
        return null;
    }

    /**
     * An unknown id counts as locked. For example, violet (phase 3) is unlocked at phase 3 and
     * above.
     */
    public static boolean isAuraUnlocked(String id, int phase) {
        AuraColor a = auraById(id);
        return a != null && a.phase() <= phase;
    }

    public static boolean isGemUnlocked(String id, int phase) {
        GemStyle g = gemById(id);
        return g != null && g.phase() <= phase;
    }

    /** Auras deja debloquees, dans l'ordre du catalogue. */
    public static List<AuraColor> unlockedAuras(int phase) {
        // Keeps catalog order, so at phase 2 the list is copper, lime, cyan, azure.
        List<AuraColor> out = new java.util.ArrayList<>();
        for (AuraColor a : AURAS) if (a.phase() <= phase) out.add(a);
        return out;
    }

    public static List<GemStyle> unlockedGems(int phase) {
        List<GemStyle> out = new java.util.ArrayList<>();
        for (GemStyle g : GEMS) if (g.phase() <= phase) out.add(g);
        return out;
    }

    /** Type {@code phase} : phase de deblocage (un objet premium = EXCLUSIVE). */
    public record Trail(String id, String displayName, int phase) {
    }

    /** Trainees : "auto" = la meilleure debloquee pour la phase. */
    private static final List<Trail> TRAILS = List.of(
            new Trail("none", "Aucune", 1),
            new Trail("auto", "Automatique", 1),
            new Trail("sillage", "Sillage", 1),
            new Trail("stardust", "Poussiere d'etoiles", 2),
            new Trail("petales", "Pluie de petales", 3),
            new Trail("comete", "Comete", 4),
            new Trail("etendard", "Etendard flottant", 5),
            new Trail("tresse", "Tresse de rubans", 5),
            new Trail("braises", "Serpent de braises", 6),
            new Trail("arcane", "Flux arcane", 7),
            new Trail("foudre", "Chaine d'eclairs", 8),
            new Trail("ailes", "Ailes de lumiere", 9),
            new Trail("artifices", "Feux d'artifice", 6),
            new Trail("mega_artifices", "Mega feux d'artifice", 10),
            new Trail("nebuleuse", "Nebuleuse", 10),
            new Trail("phenix", "Phenix", Cosmetics.EXCLUSIVE));

    /** Phase sentinelle des rewards exclusifs (hors progression). */
    public static final int EXCLUSIVE = 99;

    /** Un reward premium : categorie + identifiant. */
    public record Exclusive(String type, String id, String label, String shortLabel) {
        /**
         * Builds the lookup key; for example, type kill and id meteore give kill:meteore.
         * exclusiveByKey and labelFor match on this key.
         */
        public String key() {
            return type + ":" + id;
        }
    }

    /** Le catalogue premium complet. */
    private static final List<Exclusive> EXCLUSIVES = List.of(
            new Exclusive("trail", "phenix", "Trainee Phenix (ailes de feu)", "Phenix"),
            new Exclusive("kill", "meteore", "Finish Meteore", "Meteore"),
            new Exclusive("body", "lauriers", "Couronne de lauriers", "Lauriers"),
            new Exclusive("familiar", "coupe", "Familier Coupe du champion", "Coupe"));

    public static List<Exclusive> exclusives() {
        return EXCLUSIVES;
    }

    /** L'entree du catalogue pour une cle "type:id", ou null si absente. */
    public static Exclusive exclusiveByKey(String key) {
        // Null is rejected up front. A key with no matching exclusive, such as trail:sillage, also
        // returns null.
        if (key == null) return null;
        for (Exclusive e : EXCLUSIVES) if (e.key().equals(key)) return e;
        return null;
    }

    /** Un palier hors progression = reward exclusif. */
    public static boolean isExclusive(int itemPhase) {
        // Any phase at or above 99 counts, so the catalog phases 1 to 10 never qualify.
        return itemPhase >= EXCLUSIVE;
    }

    /**
     * Selectable si la phase est atteinte, ou, pour un reward exclusif,
     * s'il a ete debloque pour le joueur.
     */
    public static boolean canSelect(int itemPhase, int playerPhase, boolean unlocked) {
        // Exclusives ignore the player phase entirely. Item phase 99 with unlocked false is
        // refused even at a high phase, and unlocked true allows it at phase 1. Other items pass
        // when itemPhase is at most playerPhase.
        return isExclusive(itemPhase) ? unlocked : itemPhase <= playerPhase;
    }

    /** Nom joli d'un item d'apparence. */
    public static String labelFor(String type, String id) {
        // The exclusive catalog is checked first, so body lauriers returns the exclusive label
        // rather than a name prefixed with Corps.
        Exclusive ex = exclusiveByKey(type + ":" + id);
        if (ex != null) return ex.label();
        // Each arrow case returns only when the id is found. An unknown id, or a type not listed,
        // leaves the switch and ends on the plain string below.
        switch (type) {
            case "trail" -> { Trail t = trailById(id); if (t != null) return "Trainee " + t.displayName(); }
            case "ground" -> { Ground g = groundById(id); if (g != null) return "Aura " + g.displayName(); }
            case "body" -> { Body b = bodyById(id); if (b != null) return "Corps " + b.displayName(); }
            case "kill" -> { Kill k = killById(id); if (k != null) return "Finish " + k.displayName(); }
            case "action" -> { Action a = actionById(id); if (a != null) return "Mouvements " + a.displayName(); }
            case "aura" -> { AuraColor a = auraById(id); if (a != null) return "Couleur " + a.displayName(); }
            case "emblem" -> { Emblem e = emblemById(id); if (e != null) return "Embleme " + e.displayName(); }
            case "gem" -> { GemStyle g = gemById(id); if (g != null) return "Gemmes " + g.displayName(); }
            case "familiar" -> { return "Familier " + com.solvinix.data.Familiars.byId(id).displayName(); }
            default -> { }
        }
        // Fallback for an unmatched type or id; for example, ground xyz yields the text ground
        // xyz.
        return type + " " + id;
    }

    public static final int HALO_PHASE = 3;

    /** Aura au sol : un motif rendu sous les pieds. */
    public record Ground(String id, String displayName, int phase) {
    }

    private static final List<Ground> GROUNDS = List.of(
            new Ground("none", "Aucune", 1),
            new Ground("anneau", "Anneau runique", 3),
            new Ground("orbes", "Orbes en orbite", 5),
            new Ground("sceau", "Sceau arcanique", 7),
            new Ground("couronne", "Couronne de rayons", 9));

    /** Aura du corps : un voile/halo rendu sur le corps. */
    public record Body(String id, String displayName, int phase) {
    }

    private static final List<Body> BODIES = List.of(
            new Body("none", "Aucune", 1),
            new Body("aureole", "Aureole", 4),
            new Body("bouclier", "Bouclier hexagonal", 5),
            new Body("dome", "Dome d'os", 6),
            new Body("manteau", "Manteau de rayons", 8),
            new Body("cage", "Cage d'eclairs", 9),
            new Body("lauriers", "Couronne de lauriers", EXCLUSIVE));

    public static List<Body> bodies() {
        return BODIES;
    }

    public static Body bodyById(String id) {
        if (id == null) return null;
        for (Body b : BODIES) if (b.id().equals(id)) return b;
        return null;
    }

    public static boolean isBodyUnlocked(String id, int phase) {
        Body b = bodyById(id);
        return b != null && b.phase() <= phase;
    }

    /** Resout l'aura du corps : id inconnu ou verrouille -> "none". */
    public static String resolveBody(String selected, int phase) {
        // Exclusive bodies such as lauriers are kept before the phase test. isBodyUnlocked
        // compares 99 with the player phase and would reject them below phase 99. A null, unknown
        // or locked id gives none; for example, dome gives none at phase 5 and dome at phase 6.
        Body b = bodyById(selected);
        // Les rewards exclusifs ignorent la progression par phase.
        if (b != null && isExclusive(b.phase())) return selected;
        return isBodyUnlocked(selected, phase) ? selected : "none";
    }

    /** Signature de mise a mort rendue a l'impact du finish. */
    public record Kill(String id, String displayName, int phase) {
    }

    private static final List<Kill> KILLS = List.of(
            new Kill("none", "Aucun", 1),
            new Kill("eclat", "Eclat", 1),
            new Kill("ames", "Moisson d'ames", 3),
            new Kill("foudre", "Jugement", 5),
            new Kill("explosion", "Deflagration", 6),
            new Kill("gel", "Gel", 7),
            new Kill("sceau", "Sceau funeste", 8),
            new Kill("artifice", "Feu d'artifice", 9),
            new Kill("singularite", "Singularite", 10),
            new Kill("meteore", "Meteore", EXCLUSIVE));

    public static List<Kill> kills() {
        return KILLS;
    }

    public static Kill killById(String id) {
        if (id == null) return null;
        for (Kill k : KILLS) if (k.id().equals(id)) return k;
        return null;
    }

    public static boolean isKillUnlocked(String id, int phase) {
        Kill k = killById(id);
        return k != null && k.phase() <= phase;
    }

    /** Resout le finish : inconnu/verrouille -> "eclat". */
    public static String resolveKill(String selected, int phase) {
        // none is returned before the lookup, so an explicit opt-out is never replaced by eclat. A
        // null, unknown or locked id becomes eclat; for example, gel needs phase 7, so at phase 6
        // it becomes eclat.
        if ("none".equals(selected)) return "none"; // l'opt-out explicite respecte toujours
        Kill k = killById(selected);
        // Reward exclusif : valable quelle que soit la phase.
        if (k != null && isExclusive(k.phase())) return selected;
        return isKillUnlocked(selected, phase) ? selected : "eclat";
    }

    /** Jeu de mouvements. */
    public record Action(String id, String displayName, int phase) {
    }

    private static final List<Action> ACTIONS = List.of(
            new Action("classique", "Classique", 1),
            new Action("poussiere", "Poussiere", 2),
            new Action("etincelles", "Etincelles", 4),
            new Action("petales", "Petales", 5),
            new Action("flammes", "Flammes", 7),
            new Action("givre", "Givre", 8),
            new Action("arcane", "Arcane", 9),
            new Action("cosmique", "Cosmique", 10));

    public static List<Action> actions() {
        return ACTIONS;
    }

    public static Action actionById(String id) {
        if (id == null) return null;
        for (Action a : ACTIONS) if (a.id().equals(id)) return a;
        return null;
    }

    public static boolean isActionUnlocked(String id, int phase) {
        Action a = actionById(id);
        return a != null && a.phase() <= phase;
    }

    /** Inconnu/verrouille -> "classique". */
    public static String resolveAction(String selected, int phase) {
        // Follows the same rule as the other resolvers, with classique as the fallback. For
        // example, flammes stays at phase 7 and becomes classique at phase 6.
        Action a = actionById(selected);
        if (a != null && isExclusive(a.phase())) return selected;
        return isActionUnlocked(selected, phase) ? selected : "classique";
    }

    /** Emblemes. */
    private static final List<Emblem> EMBLEMS = List.of(
            new Emblem("none", "Aucun", "", 1),
            new Emblem("gear", "Engrenage", "\u2699", 2),
            new Emblem("plane", "Avion", "\u2708", 4),
            new Emblem("anchor", "Ancre", "\u2693", 5),
            new Emblem("star", "Etoile", "\u2605", 7),
            new Emblem("crown", "Couronne", "\u2654", 9));

    public static List<Trail> trails() {
        return TRAILS;
    }

    public static Trail trailById(String id) {
        if (id == null) return null;
        for (Trail t : TRAILS) if (t.id().equals(id)) return t;
        return null;
    }

    public static boolean isTrailUnlocked(String id, int phase) {
        Trail t = trailById(id);
        return t != null && t.phase() <= phase;
    }

    /** Derniere trainee du catalogue debloquee pour la phase ("sillage" par defaut). */
    public static String bestTrail(int phase) {
        // Picks the last qualifying entry in list order, not the one with the highest phase, and
        // skips none and auto. At phase 9, artifices (phase 6) comes after ailes (phase 9) in the
        // list, so artifices wins. When no entry qualifies, as at phase 0, sillage is returned.
        String best = "sillage";
        for (Trail t : TRAILS) {
            if (!t.id().equals("none") && !t.id().equals("auto") && t.phase() <= phase) best = t.id();
        }
        return best;
    }

    /** Resout la trainee : null/"auto"/inconnue/verrouillee -> la meilleure debloquee. */
    public static String resolveTrail(String selected, int phase) {
        // null and auto both defer to bestTrail. none is kept as an explicit choice, and
        // exclusives such as phenix are kept without any phase test. A locked or unknown id, such
        // as comete at phase 3, falls back to bestTrail(3), which is petales.
        if (selected == null || selected.equals("auto")) return bestTrail(phase);
        if (selected.equals("none")) return "none";
        Trail t = trailById(selected);
        if (t != null && isExclusive(t.phase())) return selected;
        return isTrailUnlocked(selected, phase) ? selected : bestTrail(phase);
    }

    /** Convertit un ancien style de particules en trainee. */
    public static String legacyTrail(String oldParticleStyle) {
        // Maps old particle style names onto trail ids. null and unlisted names become auto, which
        // resolveTrail later turns into the best unlocked trail.
        if (oldParticleStyle == null) return "auto";
        return switch (oldParticleStyle) {
            case "none" -> "none";
            case "motes" -> "sillage";
            case "sparks", "glints" -> "stardust";
            case "embers", "soul" -> "braises";
            case "vortex", "arcane" -> "arcane";
            case "wisps" -> "foudre";
            case "radiance" -> "ailes";
            case "ascension" -> "nebuleuse";
            default -> "auto";
        };
    }

    public static List<Ground> grounds() {
        return GROUNDS;
    }

    public static Ground groundById(String id) {
        if (id == null) return null;
        for (Ground g : GROUNDS) if (g.id().equals(id)) return g;
        return null;
    }

    public static boolean isGroundUnlocked(String id, int phase) {
        Ground g = groundById(id);
        return g != null && g.phase() <= phase;
    }

    /** Resout l'aura au sol : id inconnu ou verrouille -> "none". */
    public static String resolveGround(String selected, int phase) {
        // A null, unknown or locked id gives none; for example, sceau needs phase 7.
        Ground g = groundById(selected);
        if (g != null && isExclusive(g.phase())) return selected;
        return isGroundUnlocked(selected, phase) ? selected : "none";
    }

    /** Convertit une ancienne forme d'aura en aura au sol. */
    public static String legacyGround(String oldShape) {
        // Only orbit and glow have ground equivalents. Anything else, including null, becomes
        // none, which resolveGround returns unchanged.
        if (oldShape == null) return "none";
        return switch (oldShape) {
            case "orbit" -> "orbes";
            case "glow" -> "anneau";
            default -> "none";
        };
    }

    public static List<Emblem> emblems() {
        return EMBLEMS;
    }

    /**
     * Has no explicit null check: a null id simply matches no entry and yields null.
     */
    public static Emblem emblemById(String id) {
        for (Emblem e : EMBLEMS) if (e.id().equals(id)) return e;
        return null;
    }

    public static boolean isEmblemUnlocked(String id, int phase) {
        Emblem e = emblemById(id);
        return e != null && e.phase() <= phase;
    }

    /** Nombre de gemmes affichees (1-3 selon la phase). */
    public static int gemCount(int phase) {
        // Phases up to 2 show one gem, phases 3 and 4 show two, and phase 5 and above show three.
        // Zero or negative phases also give one.
        if (phase <= 2) return 1;
        if (phase <= 4) return 2;
        return 3;
    }

    // --- Effets de palette : defilement arc-en-ciel, boucle et degrade ---

    /**
     * Couleur animee sur une boucle de cycle (0..1), interpolee lineairement
     * entre les couleurs de la palette (boucle fermee). Palette vide =
     * arc-en-ciel {@code hsv}.
     */
    public static int animatedColor(float p, int[] palette) {
        // Wraps p into [0,1) so any fraction of the cycle works. For example, 1.3 becomes 0.3 and
        // -0.25 becomes 0.75.
        p -= (float) Math.floor(p); // p dans [0,1[
        if (palette == null || palette.length == 0) return hsv(p, 0.85F, 1.0F);
        // A single color is returned without its top byte. The multi-color path drops that byte
        // too, because lerpRgb only reads the low three bytes.
        if (palette.length == 1) return palette[0] & 0xFFFFFF;
        // The loop is closed. With three colors and p = 0.8, scaled is 2.4, so i is 2 and f is
        // 0.4, and the blend runs from palette[2] back to palette[0].
        float scaled = p * palette.length;
        int i = (int) scaled;
        float f = scaled - i;
        int a = palette[i % palette.length];
        int b = palette[(i + 1) % palette.length];
        return lerpRgb(a, b, f);
    }

    /**
     * Couleur a la position {@code t} (bornee a 0..1) dans un degrade via
     * la palette. Palette vide = blanc.
     */
    public static int gradientColor(float t, int[] palette) {
        // An open gradient, unlike the loop above. t is clamped, and i is capped at length minus
        // 2. With three colors, t = 1 gives scaled 2, i = 1 and a fraction of 1, which is exactly
        // palette[2]. t = 0.25 gives scaled 0.5, halfway between palette[0] and palette[1].
        if (palette == null || palette.length == 0) return 0xFFFFFF;
        if (palette.length == 1) return palette[0] & 0xFFFFFF;
        t = Math.max(0.0F, Math.min(1.0F, t));
        float scaled = t * (palette.length - 1);
        int i = Math.min(palette.length - 2, (int) scaled);
        return lerpRgb(palette[i], palette[i + 1], scaled - i);
    }

    /** Composante HSV -> RGB packe 0xRRGGBB. */
    public static int hsv(float h, float s, float v) {
        // Six-sector conversion. h is wrapped the same way as p above, and the modulo keeps the
        // sector in 0..5. For h 0.5, s 0.85 and v 1: the sector is 3 and f is 0, so r = 0.15, g =
        // 1 and b = 1. After truncation these pack as the components 38, 255 and 255.
        h -= (float) Math.floor(h);
        int i = (int) (h * 6.0F) % 6;
        float f = h * 6.0F - (int) (h * 6.0F);
        float pp = v * (1.0F - s);
        float q = v * (1.0F - f * s);
        float t = v * (1.0F - (1.0F - f) * s);
        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = pp; }
            case 1 -> { r = q; g = v; b = pp; }
            case 2 -> { r = pp; g = v; b = t; }
            case 3 -> { r = pp; g = q; b = v; }
            case 4 -> { r = t; g = pp; b = v; }
            default -> { r = v; g = pp; b = q; }
        }
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    /** Interpolation lineaire entre deux couleurs packees 0xRRGGBB. */
    public static int lerpRgb(int a, int b, float t) {
        // Ignores anything above the low 24 bits and truncates each channel toward zero; for
        // example, red going from 0 to 255 at t = 0.5 gives 127. With t in 0..1, each channel
        // stays in 0..255, so the shifted channels never overlap.
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = (int) (ar + (br - ar) * t);
        int g = (int) (ag + (bg - ag) * t);
        int bl = (int) (ab + (bb - ab) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** Symbole repete pour le style et la phase donnes (fallback par phase si defaut). */
    public static String gemString(String styleId, int phase) {
        // An unknown id, or a style with an empty symbol such as default, uses a phase-based
        // fallback. Phases up to 6 take the first symbol, 7 and 8 the second, and 9 and above the
        // third. The symbol is then repeated gemCount(phase) times; for example, phase 7 gives
        // three copies.
        GemStyle gs = gemById(styleId);
        String sym;
        if (gs == null || gs.symbol().isEmpty()) {
            sym = phase <= 6 ? "\u25C6" : phase <= 8 ? "\u2726" : "\u2605";
        } else {
            sym = gs.symbol();
        }
        return sym.repeat(gemCount(phase));
    }
}
