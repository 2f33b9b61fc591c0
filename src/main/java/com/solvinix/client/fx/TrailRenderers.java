package com.solvinix.client.fx;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Rendus des styles de traine. La plupart des passes se dessinent en mode
 * additif face camera ; l'etendard dessine son tissu en translucide.
 */
public final class TrailRenderers {

    private TrailRenderers() {}

    // Buffers partages par tout le rendu.
    private static final int CAP = 64;
    /**
     * All scratch arrays are static and shared by every style, so rendering must stay on one
     * thread and a style must finish using P, HW, SIDES and the others before calling anything
     * that refills them; n above 64 would index past their end.
     */
    private static final Vec3[] P = new Vec3[CAP];
    private static final Vec3[] P2 = new Vec3[CAP];
    private static final Vec3[] P3 = new Vec3[CAP];
    private static final Vec3[] SIDES = new Vec3[CAP];
    private static final double[] HW = new double[CAP];
    private static final double[] HW2 = new double[CAP];
    private static final int[] RGB = new int[CAP];
    private static final float[] ALPHA = new float[CAP];
    private static final float[] U = new float[CAP];
    // Longueur d'arc cumulee le long de la traine (UV des rubans textures).
    private static final float[] ARC = new float[CAP];
    private static final float[] AGES2 = new float[CAP];
    /**
     * Copied from the context at the start of render so forwardOf can interpolate body yaw without
     * the context being passed down to it.
     */
    private static float partial = 0f;

    /** Duree de vie d'un point de traine selon le style. */
    public static float maxAge(String style) {
        return switch (style) {
            case "comete" -> 26f;
            case "etendard", "tresse", "arcane" -> 30f;
            case "nebuleuse" -> 46f;
            case "braises" -> 28f;
            case "petales", "stardust" -> 44f;
            case "foudre" -> 24f;
            case "mega_artifices" -> 18f;
            case "artifices" -> 18f;
            case "ailes", "phenix" -> 24f;
            default -> 22f; // sillage
        };
    }

    /** Hauteur artistique de depart de la traine (au-dessus de la position). */
    public static float heightOffset(Player p) {
        if (p.isFallFlying()) return 0.45f;
        if (p.isSwimming()) return 0.35f;
        if (p.isCrouching()) return 0.65f;
        return 0.95f;
    }

    /**
     * Rendu de la traine. {@code player} fournit l'orientation (flancs du
     * corps, repere des ailes).
     */
    public static void render(FxContext ctx, String style, Player player, Vec3[] pts, float[] ages,
                              long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        if (n < 1) return;
        partial = ctx.partial;
        switch (style) {
            case "sillage" -> sillage(ctx, pts, ages, ids, n, maxAge, pal, lod);
            case "stardust" -> stardust(ctx, pts, ages, ids, n, maxAge, pal, lod);
            case "artifices" -> stardust(ctx, pts, ages, ids, n, maxAge, pal, lod * 0.6f);
            case "mega_artifices" -> stardust(ctx, pts, ages, ids, n, maxAge, pal, lod);
            case "petales" -> petales(ctx, pts, ages, ids, n, maxAge, pal, lod);
            case "comete" -> comete(ctx, pts, ages, ids, n, maxAge, pal, lod);
            case "etendard" -> etendard(ctx, player, pts, ages, n, maxAge, pal, lod);
            case "tresse" -> tresse(ctx, player, pts, ages, ids, n, maxAge, pal, lod);
            case "braises" -> braises(ctx, pts, ages, ids, n, maxAge, pal, lod);
            case "arcane" -> arcane(ctx, player, pts, ages, ids, n, maxAge, pal, lod);
            case "foudre" -> foudre(ctx, player, pts, ages, ids, n, maxAge, pal, lod);
            case "ailes" -> ailes(ctx, player, pts, ages, n, maxAge, pal, lod);
            case "nebuleuse" -> nebuleuse(ctx, pts, ages, ids, n, maxAge, pal, lod);
            case "phenix" -> phenix(ctx, player, pts, ages, ids, n, maxAge, pal, lod);
            default -> {}
        }
    }

    // ------------------------------------------------------------------
    // Helpers communs
    // ------------------------------------------------------------------

    /** Alpha doux en expiration (smoothstep). */
    private static float fade(float age, float maxAge) {
        // Age 0 gives 1, age at or beyond maxAge gives 0; halfway gives 0.5 through the smoothstep
        // curve.
        float f = 1f - age / maxAge;
        return f <= 0f ? 0f : f >= 1f ? 1f : f * f * (3f - 2f * f);
    }

    /** Hash pur -> [0,1[ : particule reproductible mais bien repartie (pas de
     *  bandes coherentes quand l'id croit lineairement). */
    private static float rnd(long id, int salt) {
        // Two different odd multipliers for id and salt keep streams for the same id but different
        // salts decorrelated; the shift-xor-multiply steps spread consecutive ids across all bits.
        long h = id * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L;
        h ^= (h >>> 31);
        h *= -7723592293110705685L;
        h ^= (h >>> 29);
        // Keeps the low 24 bits and divides by 2^24, so the result is in [0,1) and never reaches
        // 1; for example, 0x800000 gives 0.5.
        return ((h & 0xFFFFFF) / (float) 0x1000000);
    }

    /** Position normalisee le long de la traine (0 = tete/nouveau, 1 = queue). */
    private static float tOf(int i, int n) {
        // A single point counts as the head, avoiding a division by zero.
        return n > 1 ? i / (float) (n - 1) : 0f;
    }

    private static Vec3 sideAt(Player player, Vec3[] pts, int i, int n) {
        Vec3 a = pts[Math.max(0, i - 1)];
        Vec3 b = pts[Math.min(n - 1, i + 1)];
        double dx = b.x - a.x, dz = b.z - a.z;
        double l = Math.sqrt(dx * dx + dz * dz);
        // When the neighbouring points almost coincide in the horizontal plane the trail has no
        // direction, so the player's right side is used instead.
        if (l < 1.0e-4) return rightOf(player);
        return new Vec3(-dz / l, 0, dx / l);
    }

    /** Direction avant du joueur, interpolee sur la rotation du corps. */
    private static Vec3 forwardOf(Player player) {
        double yaw = Math.toRadians(Mth.rotLerp(partial, player.yBodyRotO, player.yBodyRot));
        return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    /** Direction de deplacement horizontale autour de pts[i] (pts[0] = plus
     *  recent) par difference centree, repli sur {@code fallback} si immobile. */
    private static Vec3 travelAt(Vec3[] pts, int i, int n, Vec3 fallback) {
        Vec3 newer = pts[Math.max(0, i - 1)];
        Vec3 older = pts[Math.min(n - 1, i + 1)];
        double dx = newer.x - older.x, dz = newer.z - older.z;
        double l = Math.sqrt(dx * dx + dz * dz);
        // Below 1e-4 the difference is too short to normalise, so the caller's fallback is
        // returned unchanged.
        return l < 1.0e-4 ? fallback : new Vec3(dx / l, 0, dz / l);
    }

    private static Vec3 rightOf(Player player) {
        Vec3 f = forwardOf(player);
        return new Vec3(-f.z, 0, f.x);
    }

    /** Remplit ARC[i] = longueur cumulee le long de la traine (pts[0] -> pts[i]). */
    private static void arcLengths(Vec3[] pts, int n) {
        // Only ARC[0..n-1] is valid after this; callers rely on it being refilled for the current
        // points before reading U from it.
        ARC[0] = 0f;
        for (int i = 1; i < n; i++) {
            ARC[i] = ARC[i - 1] + (float) pts[i].distanceTo(pts[i - 1]);
        }
    }

    /** Etoile : un des quatre motifs de la texture etoile. */
    private static void star(FxContext ctx, Vec3 at, int sprite, double hs, float rot, int rgb, float alpha) {
        float u0 = sprite * 0.25f;
        FxGeom.billboardTex(ctx.star(), ctx.matrix, ctx.camLeft, ctx.camUp,
                at, hs, rot, rgb, alpha, u0, u0 + 0.25f);
    }

    /** Petale (partie droite de la texture plume). */
    private static void petal(FxContext ctx, Vec3 at, double hs, float rot, int rgb, float alpha) {
        FxGeom.billboardTex(ctx.feather(), ctx.matrix, ctx.camLeft, ctx.camUp,
                at, hs, rot, rgb, alpha, 0.55f, 1f);
    }

    /** Bouffee de fumee (un des quatre motifs de la texture). */
    private static void smokePuff(FxContext ctx, Vec3 at, int sprite, double hs, float rot, int rgb, float alpha) {
        // Masking keeps the sprite in 0..3 so the u range stays inside the texture even for sprite
        // 4.
        float u0 = (sprite & 3) * 0.25f;
        FxGeom.billboardTex(ctx.smoke(), ctx.matrix, ctx.camLeft, ctx.camUp,
                at, hs, rot, rgb, alpha, u0, u0 + 0.25f);
    }

    /** Ruban face camera : demi-largeur = width * fade^widthPow (le fil
     *  s'effile a la queue), couleur de la palette eventuellement eclaircie. */
    private static void camStrip(FxContext ctx, Vec3[] pts, float[] ages, int n, float maxAge,
                                 double width, FxPalette pal, float lightenBy, float alphaMax, float widthPow) {
        for (int i = 0; i < n; i++) {
            float f = fade(ages[i], maxAge);
            HW[i] = width * Math.pow(f, widthPow);
            int c = pal.at(tOf(i, n), ctx.time);
            RGB[i] = lightenBy > 0f ? FxGeom.lighten(c, lightenBy) : c;
            ALPHA[i] = alphaMax * f;
        }
        FxGeom.camSides(ctx.cam, pts, n, HW, SIDES);
        FxGeom.strip(ctx.additive, ctx.matrix, pts, SIDES, n, RGB, ALPHA);
    }

    // ------------------------------------------------------------------
    // Sillage — fil de lumiere, deux strates + miettes
    // ------------------------------------------------------------------

    private static void sillage(FxContext ctx, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        // The strips need at least two points; a single point draws nothing here.
        if (n < 2) return;
        // Couche 1 : halo de lumiere (large, doux).
        camStrip(ctx, pts, ages, n, maxAge, 0.20, pal, 0f, 0.20f, 0.7f);
        // Couche 2 : coeur (fin, lumineux, eclairci).
        camStrip(ctx, pts, ages, n, maxAge, 0.06, pal, 0.55f, 0.9f, 1f);
        // Miettes le long du fil, qui montent doucement avec l'age.
        int stepMote = lod > 0.75f ? 4 : 8;
        for (int i = 2; i < n; i += stepMote) {
            // The same id always gives the same decision, so motes do not flicker between frames.
            if (rnd(ids[i], 1) > 0.5f) continue; // environ une miette sur deux
            float f = fade(ages[i], maxAge);
            Vec3 at = pts[i].add((rnd(ids[i], 2) - 0.5) * 0.25,
                    (rnd(ids[i], 3) - 0.5) * 0.25 + ages[i] * 0.006,
                    (rnd(ids[i], 4) - 0.5) * 0.25);
            star(ctx, at, 2, 0.04, 0f, FxGeom.lighten(pal.at(tOf(i, n), ctx.time), 0.7f), 0.8f * f);
        }
    }

    // ------------------------------------------------------------------
    // Stardust — constellation qui s'evade + etoiles filantes
    // ------------------------------------------------------------------

    private static void stardust(FxContext ctx, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        int step = lod > 0.75f ? 1 : 2;
        for (int i = 0; i < n; i += step) {
            float f = fade(ages[i], maxAge);
            float r1 = rnd(ids[i], 1), r2 = rnd(ids[i], 2), r3 = rnd(ids[i], 3), r4 = rnd(ids[i], 4);
            double spread = 0.25 + ages[i] * 0.012;
            Vec3 at = pts[i].add((r1 - 0.5) * spread * 2,
                    (r2 - 0.5) * 0.5 - ages[i] * 0.014, // derive vers le bas avec l'age
                    (r3 - 0.5) * spread * 2);
            float twinkle = 0.5f + 0.5f * (float) Math.sin(ctx.time * (0.25 + r4 * 0.35) + r1 * 20f);
            // Sprite 2 is reserved for the round halo and core layers.
            int sprite = (r4 > 0.5f) ? 0 : 1; // l'un des deux motifs d'etoile
            double size = 0.15 + 0.14 * r2;
            int c = pal.pick(i, 4, ctx.time);
            int bright = FxGeom.lighten(c, 0.6f);
            // Trois strates : halo, etoile, point blanc.
            star(ctx, at, 2, size * 2.2, 0f, c, f * 0.22f);
            star(ctx, at, sprite, size * (0.7 + 0.3 * f), r3 * 6.28f + ctx.time * (r4 - 0.5f) * 0.08f,
                    r1 > 0.5f ? bright : c, f * twinkle);
            star(ctx, at, 2, size * 0.35, 0f, 0xFFFFFF, f * twinkle);
            // Etoile filante : rare, courte, file sur sa trajectoire.
            if (r1 > 0.86f && ages[i] < maxAge * 0.5f) {
                Vec3 dir = new Vec3(r2 - 0.5, 0.3 + r3 * 0.4, r4 - 0.5).normalize();
                // The streak grows over the first 10 age units and then keeps length 1.4.
                float sp = Math.min(1f, ages[i] / 10f);
                Vec3 head = at.add(dir.scale(sp * 1.4));
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, at, head, 0.03, 0xFFFFFF, 0f, f * 0.9f);
                star(ctx, head, 2, 0.06, 0f, 0xFFFFFF, f);
            }
        }
    }

    // ------------------------------------------------------------------
    // Petales — chute en ondulation
    // ------------------------------------------------------------------

    private static void petales(FxContext ctx, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        int step = lod > 0.75f ? 1 : 2;
        for (int i = 0; i < n; i += step) {
            float f = fade(ages[i], maxAge);
            float r1 = rnd(ids[i], 1), r2 = rnd(ids[i], 2), r3 = rnd(ids[i], 3), r4 = rnd(ids[i], 4);
            // Ondulation laterale dans le temps, dephasee par petale.
            double flutter = Math.sin(ctx.time * 0.18 + r1 * 30f) * 0.18;
            // Chute proportionnelle a l'age, vitesse propre a chaque petale.
            double fall = ages[i] * 0.020 * (0.6 + r2 * 0.8);
            Vec3 at = pts[i].add((r1 - 0.5) * 0.9 + flutter,
                    0.4 + (r2 - 0.5) * 0.6 - fall,
                    (r3 - 0.5) * 0.9 + flutter * 0.5);
            // Rotation dans le plan du billboard, sens propre a chaque petale.
            float rot = r4 * 6.28f + ctx.time * (0.06f + r1 * 0.08f) * (r2 > 0.5f ? 1 : -1);
            // Teinte de la palette, parfois eclaircie.
            int base = pal.pickOr(i, 4, ctx.time, pal.base());
            int c = (r3 > 0.5f) ? base : FxGeom.lighten(base, 0.35f);
            double size = 0.11 + 0.09 * r2;
            petal(ctx, at, size, rot, c, f * 0.95f);
            // Liseré plus large, très transparent, même orientation : aura.
            petal(ctx, at, size * 1.6, rot, c, f * 0.18f);
            // Un pollen lumineux de temps en temps.
            if (r1 > 0.8f) star(ctx, at, 2, 0.05, 0f, FxGeom.lighten(c, 0.8f), f * 0.7f);
        }
    }

    // ------------------------------------------------------------------
    // Comete — noyau, triple halo, chapelet de perles
    // ------------------------------------------------------------------

    private static void comete(FxContext ctx, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        // Trois rubans superposes : halo large, couche intermediaire, coeur clair.
        if (n >= 2) {
            camStrip(ctx, pts, ages, n, maxAge, 0.42, pal, 0f, 0.26f, 0.55f);
            camStrip(ctx, pts, ages, n, maxAge, 0.20, pal, 0.35f, 0.55f, 0.85f);
            camStrip(ctx, pts, ages, n, maxAge, 0.07, pal, 0.85f, 0.95f, 1.2f);
        }
        // Noyau : halo + eclats tournants + coeur blanc.
        Vec3 head = pts[0];
        int c0 = pal.main(ctx.time);
        float pulse = 0.85f + 0.15f * (float) Math.sin(ctx.time * 0.5);
        star(ctx, head, 2, 0.42 * pulse, 0f, c0, 0.55f);
        star(ctx, head, 0, 0.55 * pulse, ctx.time * 0.04f, FxGeom.lighten(c0, 0.5f), 0.5f);
        star(ctx, head, 0, 0.30, -ctx.time * 0.07f, 0xFFFFFF, 0.5f);
        star(ctx, head, 2, 0.14, 0f, 0xFFFFFF, 0.95f);
        // Perles : dispersion qui grandit avec l'age.
        int step = lod > 0.75f ? 2 : 4;
        for (int i = 2; i < n; i += step) {
            float f = fade(ages[i], maxAge);
            float r1 = rnd(ids[i], 1), r2 = rnd(ids[i], 2), r3 = rnd(ids[i], 3);
            Vec3 at = pts[i].add((r1 - 0.5) * (0.3 + ages[i] * 0.02),
                    (r2 - 0.5) * 0.4 + ages[i] * 0.010,
                    (r3 - 0.5) * (0.3 + ages[i] * 0.02));
            star(ctx, at, 2, 0.04 + 0.04 * rnd(ids[i], 4), 0f,
                    FxGeom.lighten(pal.at(tOf(i, n), ctx.time), 0.6f), 0.9f * f);
        }
    }

    // ------------------------------------------------------------------
    // Etendard — ruban de tissu a bandes, ourlets clairs
    // ------------------------------------------------------------------

    private static void etendard(FxContext ctx, Player player, Vec3[] pts, float[] ages, int n, float maxAge, FxPalette pal, float lod) {
        if (n < 2) return;
        arcLengths(pts, n);
        for (int i = 0; i < n; i++) {
            float f = fade(ages[i], maxAge);
            // Ondulation laterale qui voyage le long du tissu, nulle a l'ancrage.
            double wave = Math.sin(ctx.time * 0.32 - i * 0.85) * 0.11 * Math.min(1.0, i / 4.0);
            Vec3 side = sideAt(player, pts, i, n);
            P[i] = pts[i].add(side.scale(wave))
                    .add(0, 0.30 + Math.sin(ctx.time * 0.2 - i * 0.5) * 0.03 *
                            Math.min(1.0, i / 3.0), 0); // houle verticale lente
            // Demi-hauteur du tissu, qui se resserre en vieillissant.
            HW2[i] = 0.42 * (0.55 + 0.45 * f);
            // Square root makes the cloth fade later than the smoothstep would alone.
            ALPHA[i] = 0.95f * (float) Math.sqrt(f);
            // UV par longueur d'arc, defilement lent.
            U[i] = ARC[i] * 0.85f + ctx.time * 0.015f;
        }
        // Tissu en bandes jointives, une couleur de palette par bande.
        int stripes = pal.stripes();
        for (int k = 0; k < stripes; k++) {
            int c = pal.pick(k, stripes, ctx.time);
            for (int i = 0; i < n; i++) {
                double sh = HW2[i] / stripes;
                // Bands tile the cloth height: with 3 stripes and half-height 0.42, band k is
                // centred at -0.42 + (2k+1) * 0.14, i.e. -0.28, 0, 0.28.
                double off = -HW2[i] + (2 * k + 1) * sh;
                P2[i] = P[i].add(0, off, 0);
                SIDES[i] = new Vec3(0, sh, 0); // demi-hauteur de cette bande
                RGB[i] = c;
            }
            if (ctx.textured) FxGeom.stripTex(ctx.cloth(), ctx.matrix, P2, SIDES, n, RGB, ALPHA, U);
            else FxGeom.strip(ctx.translucent, ctx.matrix, P2, SIDES, n, RGB, ALPHA);
        }
        // Ourlets en haut et en bas du tissu, fil fin.
        int edge = FxGeom.lighten(pal.main(ctx.time), 0.6f);
        // Pass 0 draws the top hem, pass 1 the bottom, each at the band's outer half-height.
        for (int pass = 0; pass < 2; pass++) {
            double sign = pass == 0 ? 1 : -1;
            for (int i = 0; i < n; i++) {
                P3[i] = P[i].add(0, HW2[i] * sign, 0);
                HW[i] = 0.018;
                RGB[i] = edge;
                ALPHA[i] = 0.55f * fade(ages[i], maxAge);
            }
            FxGeom.camSides(ctx.cam, P3, n, HW, SIDES);
            FxGeom.strip(ctx.additive, ctx.matrix, P3, SIDES, n, RGB, ALPHA);
        }
    }

    // ------------------------------------------------------------------
    // Tresse — trois brins en helice + etoiles aux noeuds
    // ------------------------------------------------------------------

    private static void tresse(FxContext ctx, Player player, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        if (n < 2) return;
        Vec3 up = new Vec3(0, 1, 0);
        // Trois brins de la palette, relies aux 3 premieres teintes. Un
        // decalage de phase par brin.
        int base = pal.base();
        // Fallback shades used for strands when the palette gives fewer colours.
        int[] fallback = {base, FxGeom.lighten(base, 0.55f), FxGeom.darken(base, 0.30f)};
        for (int s = 0; s < 3; s++) {
            int c = pal.pickOr(s, 3, ctx.time, fallback[s]);
            for (int i = 0; i < n; i++) {
                float f = fade(ages[i], maxAge);
                // 2.094 is about 2π/3, spacing the three strands a third of a turn apart.
                double ang = i * 0.5 + s * 2.094 + ctx.time * 0.18; // tourne lentement
                // Le rayon se resserre vers la queue.
                double r = 0.05 + 0.20 * Math.sqrt(f);
                Vec3 side = sideAt(player, pts, i, n);
                P[i] = pts[i].add(side.scale(Math.cos(ang) * r)).add(up.scale(Math.sin(ang) * r * 0.8));
                HW[i] = 0.045 * (0.5 + 0.5 * f);
                RGB[i] = c;
                ALPHA[i] = 0.9f * f;
            }
            FxGeom.camSides(ctx.cam, P, n, HW, SIDES);
            FxGeom.strip(ctx.additive, ctx.matrix, P, SIDES, n, RGB, ALPHA);
        }
        // Noeuds lumineux le long de la tresse (couleur claire).
        int step = lod > 0.75f ? 6 : 12;
        for (int i = 3; i < n; i += step) {
            float f = fade(ages[i], maxAge);
            star(ctx, pts[i], 0, 0.09, ctx.time * 0.08f + i, FxGeom.lighten(base, 0.8f), 0.9f * f);
        }
    }

    // ------------------------------------------------------------------
    // Braises — ruban de chaleur qui respire + braises qui montent + fumee
    // ------------------------------------------------------------------

    private static void braises(FxContext ctx, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        if (n >= 2) {
            // Ruban de chaleur : texture feu qui defile vers la queue, largeur
            // et alpha qui palpitent.
            arcLengths(pts, n);
            float flicker = 0.85f + 0.15f * (float) Math.sin(ctx.time * 1.7);
            for (int i = 0; i < n; i++) {
                float f = fade(ages[i], maxAge);
                int c = pal.at(tOf(i, n), ctx.time);
                HW[i] = 0.36 * Math.pow(f, 0.55) * (0.85 + 0.15 * Math.sin(ctx.time * 0.9 + i));
                RGB[i] = FxGeom.mix(FxGeom.darken(c, 0.35f), FxGeom.lighten(c, 0.45f), f);
                ALPHA[i] = 0.95f * f * flicker;
                U[i] = ARC[i] * 0.7f - ctx.time * 0.10f;
            }
            FxGeom.camSides(ctx.cam, pts, n, HW, SIDES);
            if (ctx.textured) FxGeom.stripTex(ctx.fire(), ctx.matrix, pts, SIDES, n, RGB, ALPHA, U);
            else FxGeom.strip(ctx.additive, ctx.matrix, pts, SIDES, n, RGB, ALPHA);
        }
        // Braises : montent avec l'age, puis s'eteignent.
        int step = lod > 0.75f ? 1 : 2;
        for (int i = 1; i < n; i += step) {
            float f = fade(ages[i], maxAge);
            float r1 = rnd(ids[i], 1), r2 = rnd(ids[i], 2), r3 = rnd(ids[i], 3);
            int c = pal.at(tOf(i, n), ctx.time);
            Vec3 at = pts[i].add((r1 - 0.5) * 0.45,
                    (r2 - 0.5) * 0.3 + ages[i] * 0.028, // monte franchement
                    (r3 - 0.5) * 0.45);
            float flick = 0.6f + 0.4f * (float) Math.sin(ctx.time * 0.7 + r1 * 30f);
            star(ctx, at, 2, 0.04 + 0.05 * r2, 0f, FxGeom.lighten(c, 0.5f), f * flick);
            // Fumee au-dessus des braises les plus agees, environ une sur deux.
            if (ages[i] > 8f && r2 > 0.5f) {
                smokePuff(ctx, at.add(0, 0.25 + ages[i] * 0.010, 0), (int) (r3 * 4f),
                        0.18 + ages[i] * 0.006, r1 * 6.28f + ctx.time * 0.01f,
                        FxGeom.mix(0x6A6A6A, c, 0.25f), f * 0.22f);
            }
        }
    }

    // ------------------------------------------------------------------
    // Arcane — deux brins en spirale + anneaux + runes
    // ------------------------------------------------------------------

    private static void arcane(FxContext ctx, Player player, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        if (n < 2) return;
        Vec3 up = new Vec3(0, 1, 0);
        int base = pal.base();
        int[] strandColor = {pal.pickOr(0, 2, ctx.time, base), pal.pickOr(1, 2, ctx.time, FxGeom.lighten(base, 0.55f))};
        // Deux brins enroules en opposition, qui se resserrent vers la queue.
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < n; i++) {
                float f = fade(ages[i], maxAge);
                double ang = i * 0.62 + ctx.time * 0.28 + s * Math.PI;
                // Le rayon diminue vers la queue.
                double r = 0.06 + 0.34 * Math.sqrt(f);
                Vec3 side = sideAt(player, pts, i, n);
                P[i] = pts[i].add(side.scale(Math.cos(ang) * r)).add(up.scale(Math.sin(ang) * r));
                HW[i] = 0.05 * (0.4 + 0.6 * f);
                RGB[i] = strandColor[s];
                ALPHA[i] = 0.85f * f;
            }
            FxGeom.camSides(ctx.cam, P, n, HW, SIDES);
            FxGeom.strip(ctx.additive, ctx.matrix, P, SIDES, n, RGB, ALPHA);
        }
        // Anneaux qui se resserrent et s'evanouissent le long de la volute.
        int step = lod > 0.75f ? 5 : 10;
        int glyph = FxGeom.lighten(base, 0.8f);
        for (int i = 2; i < n; i += step) {
            float f = fade(ages[i], maxAge);
            double r = 0.10 + 0.30 * Math.sqrt(f); // se resserre en vieillissant
            // Alternating ring colour by ring index, not by point index.
            FxGeom.ringFlat(ctx.additive, ctx.matrix, pts[i], r, 0.025, strandColor[(i / step) % 2],
                    0.8f * f, lod > 0.75f ? 20 : 10);
            star(ctx, pts[i], 1, 0.10 * (0.5 + 0.5 * f), ctx.time * 0.12f * ((i / step) % 2 == 0 ? 1 : -1), glyph, 0.95f * f);
        }
    }

    // ------------------------------------------------------------------
    // Foudre — eclair qui tremble par a-coups, branches laterales et
    // impacts au sol
    // ------------------------------------------------------------------

    private static void foudre(FxContext ctx, Player player, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        if (n < 2) return;
        // Jitter renouvele toutes les 2 unites de temps, nul a la tete.
        int frame = (int) (ctx.time / 2.0f);
        for (int i = 0; i < n; i++) {
            // Amplitude ramps from 0 at the head to full at i = 2, keeping the bolt attached to
            // the player.
            float amp = 0.18f * Math.min(1f, i / 2f);
            // Mixing the frame number into the id changes the jitter only every 2 time units,
            // giving jerky steps instead of per-frame noise.
            long id = ids[i] * 31L + frame;
            P[i] = pts[i].add((rnd(id, 1) - 0.5) * amp,
                    (rnd(id, 2) - 0.5) * amp,
                    (rnd(id, 3) - 0.5) * amp);
        }
        // Halo large et doux.
        for (int i = 0; i < n; i++) {
            float f = fade(ages[i], maxAge);
            HW[i] = 0.30 * f;
            RGB[i] = pal.at(tOf(i, n), ctx.time);
            ALPHA[i] = 0.28f * f;
        }
        FxGeom.camSides(ctx.cam, P, n, HW, SIDES);
        FxGeom.strip(ctx.additive, ctx.matrix, P, SIDES, n, RGB, ALPHA);
        float flicker = 0.8f + 0.2f * (float) Math.sin(ctx.time * 7.0);
        for (int i = 0; i < n; i++) {
            float f = fade(ages[i], maxAge);
            HW[i] = 0.11 * (0.5 + 0.5 * f) * flicker;
            RGB[i] = FxGeom.lighten(pal.at(tOf(i, n), ctx.time), 0.85f);
            ALPHA[i] = f * flicker;
            U[i] = i * 0.27f + ctx.time * 0.30f; // defilement de la texture
        }
        FxGeom.camSides(ctx.cam, P, n, HW, SIDES);
        // Coeur : texture eclair si disponible, ruban sinon.
        if (ctx.textured) FxGeom.stripTex(ctx.lightning(), ctx.matrix, P, SIDES, n, RGB, ALPHA, U);
        else FxGeom.strip(ctx.additive, ctx.matrix, P, SIDES, n, RGB, ALPHA);
        // Branches : tantot vers une direction aleatoire, tantot jusqu'au sol
        // avec un eclat d'impact.
        int step = lod > 0.75f ? 3 : 6;
        float yOff = heightOffset(player);
        for (int i = 1; i < n; i += step) {
            // Branches use frame / 2, so they change half as often as the jitter of the bolt
            // itself.
            long id = ids[i] * 17L + frame / 2;
            float f = fade(ages[i], maxAge);
            int core = FxGeom.lighten(pal.at(tOf(i, n), ctx.time), 0.85f);
            if (rnd(id, 9) < 0.45f) {
                Vec3 dir = new Vec3(rnd(id, 4) - 0.5, rnd(id, 5) - 0.5, rnd(id, 6) - 0.5)
                        .normalize().scale(0.35 + 0.45 * rnd(id, 7));
                Vec3 mid = P[i].add(dir.scale(0.5)).add((rnd(id, 8) - 0.5) * 0.15, (rnd(id, 10) - 0.5) * 0.15, 0);
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, P[i], mid, 0.03, core, 0.8f * f, 0.5f * f);
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, mid, P[i].add(dir), 0.02, core, 0.5f * f, 0f);
            } else if (rnd(id, 11) < 0.25f) { // parfois jusqu'au sol
                // The ground is estimated by removing the trail height offset from the jittered
                // point, so impacts sit 0.02 above the player's feet level, not a real terrain
                // height.
                Vec3 g = new Vec3(P[i].x + (rnd(id, 12) - 0.5) * 0.6, P[i].y - yOff + 0.02, P[i].z + (rnd(id, 13) - 0.5) * 0.6);
                Vec3 mid = P[i].add(g).scale(0.5).add((rnd(id, 14) - 0.5) * 0.3, 0, (rnd(id, 15) - 0.5) * 0.3);
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, P[i], mid, 0.03, core, 0.9f * f, 0.7f * f);
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, mid, g, 0.025, core, 0.7f * f, 0.3f * f);
                star(ctx, g, 2, 0.08, 0f, core, 0.8f * f);
            }
        }
        // Eclat blanc occasionnel a la tete.
        if (rnd(frame, 21) > 0.8f) star(ctx, pts[0], 2, 0.35, 0f, 0xFFFFFF, 0.5f);
    }


    // ------------------------------------------------------------------
    // Ailes / Phenix — plumes en rubans partant des omoplates, ouvertes a
    // l'arret et repliees vers l'arriere en mouvement, avec battement lent.
    // Le phenix ajoute foyer, traine de feu, fumee, braises et couronne.
    // ------------------------------------------------------------------

    // Repere des ailes rempli par drawWings : 0-2 = forward/right/back,
    // 3 = base des ailes (omoplates).
    private static final Vec3[] WING_FRAME = new Vec3[4];

    // Part de mouvement 0..1 calculee par drawWings.
    private static float wingMotion = 0f;

    /**
     * Dessine les deux ailes (une bande par plume, liseré sur les deux
     * premieres plumes, membrane translucide entre plumes voisines) et
     * renvoie les courbes des plumes, indexees [aile][plume][segment].
     * Remplit aussi WING_FRAME et wingMotion.
     */
    private static Vec3[][][] drawWings(FxContext ctx, Player player, Vec3[] pts, float[] ages, int n, FxPalette pal, float lod,
                                         double scale, int feathers, boolean fire, int colRoot, int colTip, int edgeCol,
                                         float membrane) {
        Vec3 up = new Vec3(0, 1, 0);
        // Distance et direction parcourues sur les points recents.
        double moved = 0;
        Vec3 travel = null;
        // Stops at the first point older than 8 age units; moved ends as the distance from the
        // newest point to the last recent one, not the sum of steps.
        for (int i = 1; i < n && ages[i] <= 8f; i++) {
            moved = pts[0].distanceTo(pts[i]);
            travel = pts[0].subtract(pts[i]);
        }
        // Reaches full motion at 1.2 blocks of recent travel: 0.6 blocks gives m = 0.5, sweeping
        // wings half back.
        float m = (float) Math.min(1.0, moved / 1.2);
        // L'avant suit le corps a l'arret et le deplacement reel en mouvement.
        Vec3 forward = forwardOf(player);
        if (travel != null) {
            Vec3 tr = new Vec3(travel.x, 0, travel.z);
            if (tr.lengthSqr() > 1.0e-6) {
                // Linear blend between body facing and travel direction; the length check guards
                // the case where they cancel, such as walking backwards at m = 0.5.
                Vec3 blended = forward.scale(1f - m).add(tr.normalize().scale(m));
                if (blended.lengthSqr() > 1.0e-6) forward = blended.normalize();
            }
        }
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        Vec3 back = forward.scale(-1);
        Vec3 shoulder = pts[0].add(0, 0.38, 0); // base des ailes
        WING_FRAME[0] = forward;
        WING_FRAME[1] = right;
        WING_FRAME[2] = back;
        WING_FRAME[3] = shoulder;
        wingMotion = m;
        double sweep = 0.30 + 0.55 * m;                        // ouvertes a l'arret, repliees en mouvement
        double flap = Math.sin(ctx.time * (0.16 + 0.08 * m)) * (0.32 - 0.12 * m); // lent, amorti en mouvement
        int segs = fire ? 6 : 5;
        Vec3[][][] out = new Vec3[2][feathers][];
        for (int w = -1; w <= 1; w += 2) {
            Vec3[][] store = out[w < 0 ? 0 : 1];
            for (int f = 0; f < feathers; f++) {
                // A single feather gets t0 = 0, avoiding division by zero.
                double t0 = feathers > 1 ? f / (double) (feathers - 1) : 0; // 0 = premiere plume .. 1 = derniere
                double elev = 0.62 - t0 * 0.95 + flap;
                double len = (1.55 - t0 * 0.55) * (0.85 + 0.15 * m) * scale;
                double swp = sweep + t0 * 0.45;
                Vec3 dir = right.scale(w * Math.cos(swp)).add(back.scale(Math.sin(swp)));
                Vec3[] curve = new Vec3[segs];
                for (int j = 0; j < segs; j++) {
                    double t = j / (double) (segs - 1);
                    double e = elev - t * t * 0.55; // la plume retombe vers son bout
                    Vec3 d = dir.scale(Math.cos(e)).add(up.scale(Math.sin(e)));
                    // The extra right offset pushes the feather root 0.18 outward at t = 0 and
                    // vanishes at the tip, so the two wings do not start on the same point.
                    curve[j] = shoulder.add(d.scale(len * t)).add(right.scale(w * 0.18 * (1 - t)));
                    P[j] = curve[j];
                    HW[j] = (fire ? 0.17 : 0.13) * scale - (fire ? 0.07 : 0.06) * scale * t;
                    RGB[j] = pal.rainbow() ? pal.at((float) (t0 * 0.6 + t * 0.4), ctx.time)
                            : FxGeom.mix(colRoot, colTip, (float) (t * 0.7 + t0 * 0.3));
                    ALPHA[j] = 0.92f - 0.25f * (float) t;
                    U[j] = fire ? (float) (t * 1.2 - ctx.time * 0.08 - f * 0.17) : (float) t;
                }
                store[f] = curve;
                FxGeom.camSides(ctx.cam, P, segs, HW, SIDES);
                if (ctx.textured) FxGeom.stripTex(fire ? ctx.fire() : ctx.feather(), ctx.matrix, P, SIDES, segs, RGB, ALPHA, U);
                else FxGeom.strip(ctx.additive, ctx.matrix, P, SIDES, segs, RGB, ALPHA);
                // Liseré sur les deux premieres plumes.
                if (f < 2) {
                    // Lining reuses P from the feather just drawn, so it must run before the next
                    // feather overwrites P.
                    for (int j = 0; j < segs; j++) { HW[j] = 0.018 * scale; RGB[j] = edgeCol; ALPHA[j] = 0.6f - 0.4f * j / segs; }
                    FxGeom.camSides(ctx.cam, P, segs, HW, SIDES);
                    FxGeom.strip(ctx.additive, ctx.matrix, P, SIDES, segs, RGB, ALPHA);
                }
            }
            // Membrane translucide entre plumes voisines.
            if (lod > 0.4f && membrane > 0f) {
                // Each membrane joins feather f to f + 1 segment by segment; both curves have segs
                // points.
                for (int f = 0; f + 1 < feathers; f++) {
                    Vec3[] a = store[f];
                    Vec3[] b = store[f + 1];
                    int mem = FxGeom.mix(colRoot, colTip, (float) f / feathers);
                    for (int j = 1; j < segs; j++) {
                        float fa = membrane * (1f - (float) j / segs);
                        FxGeom.quad(ctx.additive, ctx.matrix, a[j - 1], a[j], b[j], b[j - 1], mem, fa);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Traines laissees par la pointe de la premiere plume de chaque aile :
     * le decalage de la pointe par rapport au corps est reporte le long de
     * la traine dans le repere local de deplacement. Seulement en mouvement.
     */
    private static void wingtipTrails(FxContext ctx, Vec3[] pts, float[] ages, int n, float maxAge,
                                             Vec3[][][] wings, int col, double width, float alpha, boolean fire) {
        float m = wingMotion;
        // With m at or below 0.15 (almost still) or fewer than three points there are no tip
        // trails; WING_FRAME and wingMotion must already be set by drawWings this frame.
        if (n < 3 || m <= 0.15f) return;
        Vec3 forward = WING_FRAME[0];
        Vec3 right = WING_FRAME[1];
        Vec3 back = WING_FRAME[2];
        if (fire) arcLengths(pts, n); // UV fire par longueur de traine
        for (int w = -1; w <= 1; w += 2) {
            Vec3[] lead = wings[w < 0 ? 0 : 1][0];
            Vec3 tip = lead[lead.length - 1];
            Vec3 rel = tip.subtract(pts[0]);
            // Lateral, backward and vertical offsets of the tip in the wing frame are replayed at
            // each older point in its own travel frame, so the trail bends with the path instead
            // of staying parallel.
            double lat = rel.dot(right) * w;
            double bk = rel.dot(back);
            double h = rel.y;
            // Premier point = la pointe elle-meme.
            P2[0] = tip;
            HW[0] = width; RGB[0] = col; ALPHA[0] = alpha * m;
            U[0] = -ctx.time * 0.10f;
            for (int i = 1; i < n; i++) {
                float f = fade(ages[i], maxAge);
                // Decalage repris dans le repere de deplacement local.
                Vec3 fwd = travelAt(pts, i, n, forward);
                Vec3 side = new Vec3(-fwd.z, 0, fwd.x);
                P2[i] = pts[i].add(side.scale(w * lat)).add(fwd.scale(-bk)).add(0, h, 0);
                HW[i] = width * (fire ? Math.pow(f, 0.6) : f);
                RGB[i] = col;
                ALPHA[i] = alpha * f * m;
                U[i] = fire ? ARC[i] * 0.8f - ctx.time * 0.10f : 0f;
            }
            FxGeom.camSides(ctx.cam, P2, n, HW, SIDES);
            if (fire && ctx.textured) FxGeom.stripTex(ctx.fire(), ctx.matrix, P2, SIDES, n, RGB, ALPHA, U);
            else FxGeom.strip(ctx.additive, ctx.matrix, P2, SIDES, n, RGB, ALPHA);
        }
    }

    private static void ailes(FxContext ctx, Player player, Vec3[] pts, float[] ages, int n, float maxAge, FxPalette pal, float lod) {
        int base = pal.base();
        int wingCol = pal.pickOr(0, 2, ctx.time, FxGeom.lighten(base, 0.45f));
        int edgeCol = FxGeom.lighten(pal.pickOr(1, 2, ctx.time, base), 0.85f);
        Vec3[][][] wings = drawWings(ctx, player, pts, ages, n, pal, lod, 1.0, lod > 0.75f ? 7 : 4, false,
                wingCol, wingCol, edgeCol, 0.16f);
        // Lueur a l'attache des ailes.
        star(ctx, WING_FRAME[3], 2, 0.32, 0f, pal.main(ctx.time), 0.4f);
        wingtipTrails(ctx, pts, ages, n, maxAge, wings, edgeCol, 0.055, 0.6f, false);
        // Plumes detachees qui derivent lentement.
        int step = lod > 0.75f ? 5 : 10;
        for (int i = 4; i < n; i += step) {
            float f = fade(ages[i], maxAge);
            // Feather drift ids depend on position index and time, renewed every 40 time units,
            // not on the point ids.
            float r1 = rnd(i * 7919L + (long) (ctx.time / 40f), 1); // tirage renouvele periodiquement
            float r2 = rnd(i * 7919L + (long) (ctx.time / 40f), 2);
            Vec3 at = pts[i].add((r1 - 0.5) * 1.2,
                    0.3 - ages[i] * 0.012 + Math.sin(ctx.time * 0.15 + i) * 0.06,
                    (r2 - 0.5) * 1.2);
            petal(ctx, at, 0.09, ctx.time * 0.05f + i, wingCol, 0.8f * f);
        }
    }

    private static void phenix(FxContext ctx, Player player, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        // Couleurs racine / pointe / coeur de la palette personnalisee,
        // sinon teintes de feu fixes.
        boolean custom = pal.custom();
        int root = custom ? pal.pick(0, 3, ctx.time) : 0xFF3A10;
        int tip = custom ? pal.pick(1, 3, ctx.time) : 0xFFD24A;
        int hot = custom ? FxGeom.lighten(pal.pick(2, 3, ctx.time), 0.60f) : 0xFFF0A0;
        Vec3[][][] wings = drawWings(ctx, player, pts, ages, n, pal, lod, 1.45, lod > 0.75f ? 9 : 5, true,
                root, tip, hot, 0.22f);
        // Foyer aux omoplates : nimbe large qui palpite + coeur plus dense.
        Vec3 shoulder = WING_FRAME[3];
        float m = wingMotion;
        float flicker = 0.85f + 0.15f * (float) Math.sin(ctx.time * 1.7);
        star(ctx, shoulder, 2, 0.90 * flicker, 0f, root, 0.22f);  // nimbe large
        star(ctx, shoulder, 2, 0.45, 0f, tip, 0.35f);             // coeur
        wingtipTrails(ctx, pts, ages, n, maxAge, wings, tip, 0.16, 0.85f, true);
        // Traine de feu le long du parcours, puis fumee qui monte.
        if (n >= 2) {
            arcLengths(pts, n);
            for (int i = 0; i < n; i++) {
                float f = fade(ages[i], maxAge);
                HW[i] = 0.38 * Math.pow(f, 0.55) * (0.85 + 0.15 * Math.sin(ctx.time * 0.9 + i));
                RGB[i] = FxGeom.mix(FxGeom.darken(root, 0.2f), tip, f);
                ALPHA[i] = 0.9f * f * flicker;
                U[i] = ARC[i] * 0.6f - ctx.time * 0.12f;
            }
            FxGeom.camSides(ctx.cam, pts, n, HW, SIDES);
            if (ctx.textured) FxGeom.stripTex(ctx.fire(), ctx.matrix, pts, SIDES, n, RGB, ALPHA, U);
            else FxGeom.strip(ctx.additive, ctx.matrix, pts, SIDES, n, RGB, ALPHA);
            int stepS = lod > 0.75f ? 3 : 6;
            for (int i = 6; i < n; i += stepS) {
                float f = fade(ages[i], maxAge);
                float r1 = rnd(ids[i], 5), r2 = rnd(ids[i], 6);
                smokePuff(ctx, pts[i].add((r1 - 0.5) * 0.4, 0.25 + ages[i] * 0.012, (r2 - 0.5) * 0.4),
                        (int) (r1 * 4f), 0.22 + ages[i] * 0.008, r2 * 6.28f + ctx.time * 0.01f,
                        FxGeom.mix(0x5A4A40, root, 0.25f), f * 0.2f);
            }
        }
        // Braises qui s'envolent depuis des points des plumes.
        int emberCol = FxGeom.lighten(tip, 0.35f);
        int embers = lod > 0.75f ? 14 : 6;
        for (int k = 0; k < embers; k++) {
            // Ember positions are redrawn every 24 time units.
            long id = k * 977L + (long) (ctx.time / 24f); // tirage renouvele periodiquement
            float r1 = rnd(id, 1), r2 = rnd(id, 2), r3 = rnd(id, 3);
            Vec3[][] side = wings[k % 2];
            // The modulo keeps the index in range, though r1 is below 1.
            Vec3[] feather = side[(int) (r1 * side.length) % side.length];
            Vec3 base = feather[Math.min(feather.length - 1, (int) (r2 * feather.length))];
            float life = ((ctx.time / 24f) % 1f);
            // Each ember has its own phase; alpha falls as it rises to 0.9 above its base.
            float ph = (life + r3) % 1f;
            Vec3 at = base.add((r1 - 0.5) * 0.15, ph * 0.9 + Math.sin(ctx.time * 0.3 + k) * 0.05,
                    (r2 - 0.5) * 0.15);
            float fl = 0.6f + 0.4f * (float) Math.sin(ctx.time * 0.8 + k * 3);
            star(ctx, at, 2, 0.04 + 0.05 * r3, 0f, emberCol, (1f - ph) * fl);
        }
        // Couronne au-dessus de la tete : trois flammes effilees qui tournent
        // lentement autour d'un coeur chaud.
        Vec3 crown = pts[0].add(0, 0.95, 0);
        for (int i = 0; i < 3; i++) {
            double a = i * 2.094 + ctx.time * 0.05;
            Vec3 b = crown.add(Math.cos(a) * 0.12, 0, Math.sin(a) * 0.12);
            double h = 0.45 + 0.18 * Math.sin(ctx.time * 0.7 + i * 2.1);
            Vec3 t = b.add(Math.sin(ctx.time * 0.5 + i) * 0.08, h, Math.cos(ctx.time * 0.45 + i) * 0.08);
            if (ctx.textured) {
                // Defilement dephase par flamme : elles ne scintillent pas pareil.
                float u = (float) ((ctx.time * 0.10 + i * 0.3) % 1.0);
                FxGeom.ribbonTex(ctx.fire(), ctx.matrix, ctx.cam, b, t, 0.11,
                        FxGeom.mix(root, tip, 0.5f), 0.95f, 0f, u, u + 0.5f);
            } else {
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, b, t, 0.07, tip, 0.9f, 0f);
            }
        }
        star(ctx, crown.add(0, 0.25, 0), 0, 0.22, ctx.time * 0.06f, hot, 0.55f + 0.25f * flicker);
    }

    // ------------------------------------------------------------------
    // Nebuleuse — poussiere d'etoiles dans des nuees de gaz lentes
    // ------------------------------------------------------------------

    private static void nebuleuse(FxContext ctx, Vec3[] pts, float[] ages, long[] ids, int n, float maxAge, FxPalette pal, float lod) {
        // Nuages : trois teintes de la palette si elle est personnalisee,
        // sinon teintes fixes.
        int[] gas = pal.custom()
                ? new int[]{pal.pick(0, 3, ctx.time), pal.pick(1, 3, ctx.time), pal.pick(2, 3, ctx.time)}
                : new int[]{0x6A35C8, 0xE24AB0, 0x3CC8FF};
        int step = lod > 0.75f ? 1 : 2;
        int puffs = lod > 0.75f ? 2 : 1;
        // Une ou deux bouffees decalees par point, qui grossissent avec l'age.
        for (int i = 0; i < n; i += step) {
            float f = fade(ages[i], maxAge);
            float grow = 1.0f + ages[i] / maxAge * 0.7f; // dilatation nuage
            for (int k = 0; k < puffs; k++) {
                long id = ids[i] * 3L + k;
                float r1 = rnd(id, 1), r2 = rnd(id, 2), r3 = rnd(id, 3), r4 = rnd(id, 4);
                double spread = 0.35 + ages[i] * 0.012;
                Vec3 at = pts[i].add((r1 - 0.5) * spread * 2,
                        (r2 - 0.5) * spread * 1.4 + ages[i] * 0.004,
                        (r3 - 0.5) * spread * 2);
                // Colour mixes two of the three gas tints chosen by independent draws.
                int c = FxGeom.mix(gas[(int) (r4 * 3f) % 3], gas[(int) (r1 * 3f) % 3], r2);
                double size = (0.30 + 0.35 * r3) * grow;
                float rot = r4 * 6.28f + ctx.time * (0.004f + r1 * 0.006f) * (r2 > 0.5f ? 1 : -1);
                if (ctx.textured) {
                    // Couche sombre large (volume) + teinte par-dessus, sur un
                    // des quatre motifs de fumee.
                    float u0 = ((int) (r1 * 4f) & 3) * 0.25f;
                    FxGeom.billboardTex(ctx.smoke(), ctx.matrix, ctx.camLeft, ctx.camUp, at, size * 1.6,
                            rot, FxGeom.darken(c, 0.35f), f * 0.14f, u0, u0 + 0.25f);
                    FxGeom.billboardTex(ctx.smoke(), ctx.matrix, ctx.camLeft, ctx.camUp, at, size,
                            rot, c, f * 0.26f, u0, u0 + 0.25f);
                } else {
                    star(ctx, at, 2, size, 0f, c, f * 0.20f);
                }
            }
            // Etoiles qui scintillent, chacune avec sa propre phase.
            float s1 = rnd(ids[i], 11), s2 = rnd(ids[i], 12), s3 = rnd(ids[i], 13), s4 = rnd(ids[i], 14);
            Vec3 sp = pts[i].add((s1 - 0.5) * 1.3, (s2 - 0.5) * 1.0 + ages[i] * 0.003, (s3 - 0.5) * 1.3);
            float tw = 0.55f + 0.45f * (float) Math.sin(ctx.time * (0.25 + s4 * 0.5) + s1 * 25f);
            if (s4 > 0.82f) { // quelques etoiles plus grosses, avec halo
                int sc = s2 > 0.5f ? 0xFFFFFF : FxGeom.lighten(gas[(int) (s3 * 3f) % 3], 0.6f);
                star(ctx, sp, 2, 0.28, 0f, sc, f * tw * 0.25f); // halo autour
                star(ctx, sp, s1 > 0.5f ? 0 : 1, 0.11 + 0.08 * s2,
                        s3 * 6.28f + ctx.time * 0.02f, sc, f * tw);
            } else {
                star(ctx, sp, 2, 0.035 + 0.025 * s2, 0f, s3 > 0.6f ? 0xFFFFFF : 0xE8F0FF, f * (0.6f + 0.4f * tw));
            }
        }
        // Noyau a la tete : halo + eclat.
        Vec3 head = pts[0];
        star(ctx, head, 2, 0.45, 0f, gas[0], 0.35f);
        star(ctx, head, 2, 0.16, 0f, 0xFFFFFF, 0.8f);
        // Bras spiraux : trois branches qui tournent lentement.
        int arms = 3;
        int per = lod > 0.75f ? 7 : 4;
        for (int a = 0; a < arms; a++) {
            int c = FxGeom.lighten(gas[a % 3], 0.35f);
            for (int k = 0; k < per; k++) {
                double ang = ctx.time * 0.09 + a * 2.094 + k * 0.42;
                double r = 0.07 + k * 0.075;
                Vec3 at = head.add(Math.cos(ang) * r, Math.sin(ang * 0.5 + k) * 0.04, Math.sin(ang) * r);
                star(ctx, at, 2, 0.05 + 0.012 * (per - k), 0f, (k % 3 == 0) ? 0xFFFFFF : c, 0.9f - k * 0.08f);
            }
        }
    }

    /** Teinte (0..1) d'une couleur RGB. */
    private static float hueOf(int rgb) {
        float r = (rgb >> 16 & 0xFF) / 255f;
        float g = (rgb >> 8 & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        if (d < 1.0e-4f) return 0f;
        float h;
        // Red-max hue uses a float remainder that can be negative, corrected on return; a grey
        // colour yields 0.
        if (max == r) h = (g - b) / d % 6f;
        else if (max == g) h = (b - r) / d + 2f;
        else h = (r - g) / d + 4f;
        h /= 6f;
        return h < 0f ? h + 1f : h;
    }
}
