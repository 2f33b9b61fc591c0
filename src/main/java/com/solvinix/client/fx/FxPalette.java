package com.solvinix.client.fx;

import com.solvinix.data.Cosmetics;

/**
 * The colours an FX element paints: a base colour, an optional custom palette, or rainbow.
 * Consumers read colours through {@link #at} / {@link #pick}.
 */
public record FxPalette(int base, int[] colors, boolean rainbow) {

    /** Empty colour list: no custom palette. */
    public static final int[] NONE = new int[0];

    /**
     * True when the palette should replace an element's stock colour, that is, rainbow or at least
     * one listed colour.
     */
    public boolean custom() { return rainbow || colors.length > 0; }

    /** Colour at gradient position t (0..1): rainbow scrolls hue with time; a custom palette reads as
     *  a gradient across its colours; no palette = `base`. */
    public int at(float t, float time) {
        // The hue spans 0.85 of the wheel across t rather than all of it, so the two ends of a
        // gradient do not land on the same hue; time scrolls it slowly.
        if (rainbow) return Cosmetics.hsv(t * 0.85f + time * 0.008f, 0.85f, 1f);
        if (colors.length == 0) return base;
        if (colors.length == 1) return colors[0];
        return Cosmetics.gradientColor(t, colors);
    }

    /** Cycle across a handful of elements: rainbow spaces them around the wheel (+ slow scroll); a
     *  custom palette takes them round-robin in order; no palette = `base`. */
    public int pick(int i, int n, float time) {
        // Guards n ≤ 0 to avoid dividing by zero; with n = 3 the hues are spaced at 0, 1/3 and 2/3
        // of the wheel.
        if (rainbow) return Cosmetics.hsv(i / (float) Math.max(1, n) + time * 0.008f, 0.85f, 1f);
        if (colors.length == 0) return base;
        // floorMod keeps negative i in range; with 2 colours, i = -1 picks colours[1].
        return colors[Math.floorMod(i, colors.length)];
    }

    /** As pick, but with no custom palette returns `fallback` (the element's own stock colour) rather
     *  than `base`. */
    public int pickOr(int i, int n, float time, int fallback) {
        return custom() ? pick(i, n, time) : fallback;
    }

    /** The lead colour (gradient start / first palette entry / rainbow base hue). */
    public int main(float time) { return at(0f, time); }

    /** Stripe count for a banded trail — one band per palette colour (rainbow = six). */
    public int stripes() { return rainbow ? 6 : Math.max(1, colors.length); }
}
