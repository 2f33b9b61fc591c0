/*
 * Draws an animated glow around a player's feet for one of four named plinth styles, on the
 * context's additive layer. render sends the style to its routine, and any other style draws
 * nothing. Each routine takes its colors from the palette at c.time and moves its angles and
 * heights with c.time. It treats k above 0.75 as a detail level that doubles segment and element
 * counts. Flat rings, discs and ribbons go through FxGeom, and star draws textured cross sprites
 * at points on those shapes.
 */
package com.solvinix.client.fx;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Rendus au sol selon le style de socle, sur la couche
 * ADDITIVE (halos lumineux), colorés par le FxPalette fourni.
 */
public final class GroundRenderers {

    private GroundRenderers() {}

    /** Dispatch vers le rendu au sol selon le style du socle. */
    public static void render(FxContext c, String style, Player p, Vec3 feet, FxPalette pal, float k) {
        // Matching is exact and case-sensitive, and a null style throws NullPointerException from
        // the string switch.
        switch (style) {
            case "anneau" -> anneau(c, feet, pal, k);
            case "orbes" -> orbes(c, feet, pal, k);
            case "sceau" -> sceau(c, feet, pal, k);
            case "couronne" -> couronne(c, feet, pal, k);
            default -> { }
        }
    }

    /** Étoile/croix en billboard sur la couche additive (atlas fx/star, 4 cases). */
    private static void star(FxContext c, Vec3 at, int idx, double size, float angle, int color, float alpha) {
        // The atlas holds four cells side by side, each a quarter of the texture width; idx 0 maps
        // to u 0 to 0.25 and idx 2 to u 0.5 to 0.75, so idx must stay within 0 to 3.
        float u0 = idx * 0.25f;
        // The star texture comes from c.star(), not c.additive, and the u range limits sampling to
        // the chosen atlas cell.
        FxGeom.billboardTex(c.star(), c.matrix, c.camLeft, c.camUp, at, size, angle, color, alpha, u0, u0 + 0.25f);
    }

    // ---------- anneau ----------
    private static void anneau(FxContext c, Vec3 feet, FxPalette pal, float k) {
        Vec3 cc = feet.add(0, 0.06, 0);
        double R = 0.85;
        // Since sine spans -1 to 1, pulse swings between 0.7 and 1.0 and scales the alpha of both
        // rings together.
        float pulse = 0.85f + 0.15f * (float) Math.sin(c.time * 0.1);
        int segs = k > 0.75f ? 40 : 20;
        int outer = pal.pick(0, 3, c.time);
        int mark = pal.pickOr(1, 3, c.time, FxGeom.lighten(outer, 0.6f));
        int pearlColor = FxGeom.lighten(pal.pickOr(2, 3, c.time, outer), 0.6f);
        FxGeom.ringFlat(c.additive, c.matrix, cc, R, 0.05, outer, 0.32f * pulse, segs);
        // The mark ring sits at 0.985 R, a thin bright line just inside the wider outer band.
        FxGeom.ringFlat(c.additive, c.matrix, cc, R * 0.985, 0.014, mark, 0.5f * pulse, segs);
        // tirets lumineux tournant sur la circonférence
        int moons = k > 0.75f ? 8 : 4;
        double rot = c.time * 0.025;
        for (int i = 0; i < moons; i++) {
            // Dashes start at evenly spaced angles. Each spans 80% of half the spacing, so with 4
            // dashes they are 90 degrees apart and each covers 36 degrees.
            double a0 = rot + 2 * Math.PI * i / moons;
            double a1 = a0 + (Math.PI / moons) * 0.8;
            Vec3 p0 = cc.add(Math.cos(a0) * R, 0.02, Math.sin(a0) * R);
            Vec3 p1 = cc.add(Math.cos(a1) * R, 0.02, Math.sin(a1) * R);
            // Rainbow palettes give each dash the color at its own index; otherwise every dash
            // uses mark.
            int col = pal.rainbow() ? pal.pick(i, moons, c.time) : mark;
            FxGeom.ribbon(c.additive, c.matrix, c.cam, p0, p1, 0.045, col, 0.75f, 0.1f);
        }
        // perles lumineuses (3) circulant sur l'anneau
        int pearls = 3;
        for (int i = 0; i < pearls; i++) {
            // 2.094 is about a third of a turn, which spreads the three pearls evenly. The
            // negative time term makes them circle opposite to the dashes.
            double a = -c.time * 0.04 + i * 2.094;
            // Each pearl bobs between 0.02 and 0.08 above cc, with a phase shift per pearl.
            Vec3 at = cc.add(Math.cos(a) * R, 0.05 + 0.03 * Math.sin(c.time * 0.2 + i), Math.sin(a) * R);
            star(c, at, 2, 0.06, 0f, pearlColor, 0.9f);
        }
    }

    // ---------- orbes trainants ----------
    private static void orbes(FxContext c, Vec3 feet, FxPalette pal, float k) {
        int orbs = 3;
        double R = 0.68;
        int trail = k > 0.75f ? 6 : 3;
        for (int o = 0; o < orbs; o++) {
            int col = pal.pick(o, orbs, c.time);
            int hot = FxGeom.lighten(col, 0.75f);
            double ang = c.time * 0.07 + o * (2 * Math.PI / orbs);
            // Orbs float between 0.8 and 1.2 above the feet, each with its own phase.
            double y = 1.0 + Math.sin(c.time * 0.09 + o * 2.1) * 0.2;
            Vec3 p = feet.add(Math.cos(ang) * R, y, Math.sin(ang) * R);
            // traîne de sillage (segments fading vers l'arrière)
            Vec3 prev = p;
            for (int s = 1; s <= trail; s++) {
                double aa = ang - s * 0.09;
                // 0.116 is the orb's height phase 0.09 radians earlier: 0.09 rad at 0.07 per time
                // unit is about 1.29 units, and times 0.09 that gives 0.116. Each trail point
                // therefore follows the orb's past path.
                double ty = 1.0 + Math.sin(c.time * 0.09 - s * 0.116 + o * 2.1) * 0.2;
                Vec3 tp = feet.add(Math.cos(aa) * R, ty, Math.sin(aa) * R);
                float a0 = 0.55f * (1f - (s - 1) / (float) trail);
                // Alpha falls linearly to zero. With trail 3, the segments run 0.55 to 0.37, 0.37
                // to 0.18, and 0.18 to 0.
                float a1 = 0.55f * (1f - s / (float) trail);
                // Width shrinks per segment. With trail 3 it is 0.0375, then 0.025, then 0.0125.
                // Only the first segment starts at the orb, because prev is then chained forward.
                FxGeom.ribbon(c.additive, c.matrix, c.cam, prev, tp, 0.05 * (1 - s / (double) (trail + 1)), col, a0, a1);
                prev = tp;
            }
            // l'orbe : halo + cœur + étoile qui tourne
            star(c, p, 2, 0.24, 0f, col, 0.35f);
            star(c, p, 2, 0.10, 0f, hot, 0.95f);
            star(c, p, 0, 0.16, c.time * 0.08f + o, hot, 0.5f);
        }
        // légère aura au sol
        FxGeom.discFlat(c.additive, c.matrix, feet.add(0, 0.05, 0), 0.55, pal.main(c.time), 0.10f, 0f, k > 0.75f ? 24 : 12);
    }

    // ---------- sceau runique ----------
    private static void sceau(FxContext c, Vec3 feet, FxPalette pal, float k) {
        Vec3 cc = feet.add(0, 0.06, 0);
        int outer = pal.pick(0, 3, c.time);
        int mid = pal.pickOr(1, 3, c.time, outer);
        int in = FxGeom.lighten(outer, 0.7f);
        int rune = FxGeom.lighten(pal.pickOr(2, 3, c.time, outer), 0.7f);
        int segs = k > 0.75f ? 48 : 24;
        double R = 1.0;
        // pulse stays between 0.8 and 1.0.
        float pulse = 0.9f + 0.1f * (float) Math.sin(c.time * 0.12);
        // disque très léger + deux anneaux
        FxGeom.discFlat(c.additive, c.matrix, cc, R, outer, 0.12f, 0f, segs / 2);
        FxGeom.ringFlat(c.additive, c.matrix, cc, R, 0.04, in, 0.8f * pulse, segs);
        FxGeom.ringFlat(c.additive, c.matrix, cc, R * 0.62, 0.035, mid, 0.6f * pulse, segs);
        // motifs runiques : arcs disséminés + rayons concentriques animés
        int runes = k > 0.75f ? 12 : 6;
        for (int i = 0; i < runes; i++) {
            double a = c.time * 0.03 + 2 * Math.PI * i / runes;
            // Arc width is 90% of half the spacing, so with 6 runes each arc covers 27 degrees
            // every 60 degrees.
            double aw = Math.PI / runes * 0.9;
            Vec3 a0 = cc.add(Math.cos(a) * R * 0.82, 0.01, Math.sin(a) * R * 0.82);
            Vec3 a1 = cc.add(Math.cos(a + aw) * R * 0.82, 0.01, Math.sin(a + aw) * R * 0.82);
            FxGeom.ribbon(c.additive, c.matrix, c.cam, a0, a1, 0.05, pal.rainbow() ? pal.pick(i, runes, c.time) : in, 0.8f, 0.2f);
            // petits rayons internes
            double ri = -c.time * 0.05 + 2 * Math.PI * i / runes;
            Vec3 b0 = cc.add(Math.cos(ri) * R * 0.62, 0.01, Math.sin(ri) * R * 0.62);
            Vec3 b1 = cc.add(Math.cos(ri) * R * 0.98, 0.01, Math.sin(ri) * R * 0.98);
            // Only even indices draw a spoke, giving 3 or 6 spokes that run from the inner ring at
            // 0.62 R out to 0.98 R.
            if (i % 2 == 0) FxGeom.ribbon(c.additive, c.matrix, c.cam, b0, b1, 0.03, mid, 0.6f, 0.2f);
        }
        // symboles aux quatre points cardinaux + poussière qui s'élève
        for (int i = 0; i < 4; i++) {
            // The four glyph stars sit 90 degrees apart on the outer ring and turn at the same
            // rate as the arcs.
            double a = c.time * 0.03 + i * (Math.PI / 2);
            Vec3 at = cc.add(Math.cos(a) * R, 0.04, Math.sin(a) * R);
            star(c, at, 0, 0.09, c.time * 0.05f, rune, 0.9f);
        }
        int motes = k > 0.75f ? 5 : 2;
        for (int i = 0; i < motes; i++) {
            // fr is a sawtooth from 0 to just under 1 with a period of 50 time units. Offsets of
            // 0.2 stagger the motes evenly.
            float fr = (float) ((c.time * 0.02 + i * 0.2) % 1.0);
            double ma = c.time * 0.04 + i * 1.26;
            // As fr goes from 0 to 1, a mote climbs from 0.15 to 1.75 above the feet while its
            // orbit radius shrinks from 0.5 to 0.25.
            Vec3 mp = feet.add(Math.cos(ma) * 0.5 * (1 - fr * 0.5), 0.15 + fr * 1.6, Math.sin(ma) * 0.5 * (1 - fr * 0.5));
            // Size falls from 0.08 to 0.05 and alpha from 0.9 to 0, so motes fade out before they
            // wrap back to the bottom.
            star(c, mp, 2, 0.05 + 0.03 * (1 - fr), 0f, rune, (1 - fr) * 0.9f);
        }
    }

    // ---------- couronne ----------
    private static void couronne(FxContext c, Vec3 feet, FxPalette pal, float k) {
        int rays = k > 0.75f ? 10 : 5;
        double R = 0.72;
        double y0 = 0.15, y1 = 2.1;
        int segs = k > 0.75f ? 36 : 18;
        int main = pal.main(c.time);
        // anneau au sol + anneau en hauteur
        FxGeom.ringFlat(c.additive, c.matrix, feet.add(0, 0.05, 0), R + 0.08, 0.05, main, 0.3f, segs);
        FxGeom.ringFlat(c.additive, c.matrix, feet.add(0, y1 + 0.05, 0), R, 0.035, FxGeom.lighten(main, 0.6f), 0.35f, segs);
        double rot = c.time * 0.01;
        for (int i = 0; i < rays; i++) {
            int col = pal.pick(i, rays, c.time);
            int col2 = FxGeom.lighten(col, 0.6f);
            int tip = FxGeom.lighten(col, 0.9f);
            double ac = rot + 2 * Math.PI * i / rays;
            // Clamping at zero keeps each ray dark for half its cycle. The per-ray phase step
            // makes the brightness wave travel around the crown.
            float pulse = (float) Math.max(0, Math.sin(c.time * 0.14 + i * (6.283 / rays)));
            // Squaring sharpens the peaks, so alpha runs from a 0.12 floor up to 0.72.
            float al = 0.12f + 0.6f * pulse * pulse;
            Vec3 a0 = feet.add(Math.cos(ac) * R, y0, Math.sin(ac) * R);
            Vec3 a1 = feet.add(Math.cos(ac) * R, y1, Math.sin(ac) * R);
            // rayon fin + halo doux
            FxGeom.ribbonCross(c.additive, c.matrix, a0, a1, 0.03, col2, al, al * 0.15f);
            // The tip star appears only when pulse exceeds 0.6. Its alpha ramps from 0 to 1 as
            // pulse goes from 0.6 to 1.
            FxGeom.ribbonCross(c.additive, c.matrix, a0, a1, 0.09, col, al * 0.3f, 0f);
            // fleuron au sommet du rayon quand il pulse fort
            if (pulse > 0.6f) star(c, a1, 0, 0.10 * pulse, c.time * 0.06f, tip, (pulse - 0.6f) / 0.4f);
        }
    }
}
