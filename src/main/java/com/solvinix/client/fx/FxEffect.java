package com.solvinix.client.fx;

import java.util.List;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

/** Effet 3D individuel : vit dans le repere 3D du monde et se dessine a chaque frame.
 * Chaque classe concrete implemente {@link #render}. */
public abstract class FxEffect {

    protected int age = 0;
    protected final int life;
    protected final Vec3 anchor;
    /** Multiplicateur de detail 0..1. Peut etre mis a jour entre deux ticks. */
    protected float lod = 1f;
    protected final Random rng;

    protected FxEffect(Vec3 anchor, int life, long seed) {
        this.anchor = anchor;
        // life is clamped to at least 1 so progress never divides by zero and tick ends after one
        // call for zero or negative lifetimes.
        this.life = Math.max(1, life);
        this.rng = new Random(seed);
    }

    public Vec3 anchor() { return anchor; }

    public void setLod(float lod) { this.lod = lod; }

    /** @return true si l'effet vit encore. */
    public boolean tick() {
        age++;
        onTick();
        // age is incremented before onTick, so onTick first sees age 1; the effect dies when age
        // reaches life.
        return age < life;
    }

    protected void onTick() {}

    /** progression 0..1 */
    protected float progress(float partial) {
        // Clamped to 1 so a partial tick on the last frame cannot overshoot, e.g. age 19, partial
        // 0.5, life 20 gives 0.975.
        return Math.min(1f, (age + partial) / life);
    }

    public abstract void render(FxContext c);

    /** Effets enfants a lancer quand celui-ci se termine (chainage), ou null. */
    public List<FxEffect> onFinish() { return null; }
}
