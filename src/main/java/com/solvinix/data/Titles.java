/*
 * Fixed registry of ten cosmetic titles, each bound to the phase that unlocks it. unlockedFor
 * keeps, in declaration order, every title whose phase is at most the given one. For example,
 * phase 3 gives pieton, mecano and cheminot, and phase 0 gives an empty list. isUnlocked runs the
 * byId lookup and then the same comparison, so an unknown id is never unlocked.
 */
package com.solvinix.data;

import java.util.ArrayList;
import java.util.List;

/** Registre des titres cosmétiques débloqués par palier (1 à 10). */
public final class Titles {

    /**
     * color is a 0xRRGGBB value with no alpha byte.
     */
    public record TitleDef(String id, String displayName, int phase, int color) {}

    private static final List<TitleDef> ALL = List.of(
        new TitleDef("pieton",      "Pieton",      1, 0x888888),
        new TitleDef("mecano",      "Mecano",      2, 0x55FF55),
        new TitleDef("cheminot",    "Cheminot",    3, 0x55FFFF),
        new TitleDef("routier",     "Routier",     4, 0xFFFF55),
        new TitleDef("pilote",      "Pilote",      5, 0xFFAA00),
        new TitleDef("navigateur",  "Navigateur",  6, 0x5555FF),
        new TitleDef("aviateur",    "Aviateur",    7, 0xAA00AA),
        new TitleDef("capitaine",   "Capitaine",   8, 0xFF55FF),
        new TitleDef("commandant",  "Commandant",  9, 0xFF5555),
        new TitleDef("as_du_ciel",  "As du ciel", 10, 0xFFD700)
    );

    private Titles() {}

    public static List<TitleDef> all() { return ALL; }

    public static TitleDef byId(String id) {
        // Null and empty ids return null without a scan. Otherwise the id must match exactly, with
        // case.
        if (id == null || id.isEmpty()) return null;
        for (TitleDef t : ALL) {
            if (t.id().equals(id)) return t;
        }
        return null;
    }

    /** Titres débloqués pour un palier donné (prérequis : palier atteint). */
    public static List<TitleDef> unlockedFor(int phase) {
        List<TitleDef> out = new ArrayList<>();
        for (TitleDef t : ALL) {
            if (t.phase() <= phase) out.add(t);
        }
        return out;
    }

    public static boolean isUnlocked(String id, int phase) {
        TitleDef t = byId(id);
        return t != null && t.phase() <= phase;
    }
}
