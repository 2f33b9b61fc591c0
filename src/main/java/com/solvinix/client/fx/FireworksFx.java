package com.solvinix.client.fx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

/**
 * Feux d'artifice client : chaque fusee monte depuis son point de lancement en laissant une
 * trainee, puis eclate en gerbe d'etincelles aux couleurs de la palette. Le {@code tier} (0 a 3)
 * grossit la gerbe et les detonations de {@link FxSounds}.
 */
public final class FireworksFx {

    private FireworksFx() {}

    /**
     * These are the rockets still climbing. tick removes each one as it bursts, and clear drops
     * them without a burst.
     */
    private static final List<Rocket> ROCKETS = new ArrayList<>();

    private static final class Rocket {
        Vec3 pos;
        final Vec3 vel;
        int fuse;
        final FxPalette pal;
        final float time;
        final int style;
        final int tier;
        final long seed;

        Rocket(Vec3 at, FxPalette pal, float time, int style, int tier, long seed) {
            // Seeding the generator means one seed always gives the same drift and fuse.
            Random rng = new Random(seed);
            this.pos = at;
            // Legere derive laterale, pour qu'une salve ne monte pas en colonnes parfaites.
            this.vel = new Vec3((rng.nextDouble() - 0.5) * 0.04, 0.55 + tier * 0.08, (rng.nextDouble() - 0.5) * 0.04);
            // The fuse counts ticks. Tier 0 climbs 18 to 25 ticks at 0.55 blocks per tick, about
            // 10 to 14 blocks. Tier 3 climbs 30 to 37 ticks at 0.79 per tick.
            this.fuse = 18 + rng.nextInt(8) + tier * 4;
            this.pal = pal;
            this.time = time;
            this.style = style;
            this.tier = tier;
            this.seed = seed;
        }
    }

    public static void launch(Vec3 at, FxPalette pal, float time, int style, long seed) {
        launch(at, pal, time, style, seed, 0);
    }

    /** Faux = tier 0 ; vrai = tier 1, comme {@link FxSounds#fireworkBurst(Vec3, int, boolean)}. */
    public static void launch(Vec3 at, FxPalette pal, float time, int style, long seed, boolean mega) {
        launch(at, pal, time, style, seed, mega ? 1 : 0);
    }

    public static void launch(Vec3 at, FxPalette pal, float time, int style, long seed, int tier) {
        ROCKETS.add(new Rocket(at, pal, time, style, tier, seed));
        FxSounds.fireworkLaunch(at, tier);
    }

    public static void tick() {
        Iterator<Rocket> it = ROCKETS.iterator();
        while (it.hasNext()) {
            Rocket r = it.next();
            Vec3 next = r.pos.add(r.vel);
            // The seed shifts with the fuse so each trail segment differs.
            ClientFx.add(new FxParticleEffects.Streak(r.pos, next, 0xFFE9A0, 4, 0.05, r.seed + r.fuse));
            r.pos = next;
            if (--r.fuse > 0) continue;
            it.remove();
            burst(r);
        }
    }

    private static void burst(Rocket r) {
        FxSounds.fireworkBurst(r.pos, r.style, r.tier);
        // Tier 0 with one color gives 50 sparks. With three colors each layer gets 40 / 3 + 10 =
        // 23, using integer division.
        int n = 1 + r.tier;
        ClientFx.add(new FxEffects.Flash(r.pos, r.pal.main(r.time), 6, 1.5 + r.tier, r.seed));
        // Une gerbe par couleur de la palette (une seule sans palette), plus fournie a chaque tier.
        int layers = Math.max(1, Math.min(r.pal.stripes(), 3));
        for (int i = 0; i < layers; i++) {
            int color = r.pal.pick(i, layers, r.time);
            ClientFx.add(new FxParticleEffects.SparkBurst(r.pos, color, 30 + r.tier * 8, 40 * n / layers + 10,
                    0.2, 0.3 + r.tier * 0.12, 0.05, r.seed + i * 31));
        }
    }

    public static void clear() {
        ROCKETS.clear();
    }
}
