// Stand-in for net.minecraft.util.Mth, the part the mod calls (see README: stubs/).
package net.minecraft.util;

/** Plain math helpers. */
public final class Mth {
    private Mth() {}

    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    public static float lerp(float t, float a, float b) { return a + t * (b - a); }

    /** An angle in degrees brought into [-180, 180). */
    public static float wrapDegrees(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    /** Lerp between two angles in degrees the short way round. */
    public static float rotLerp(float t, float from, float to) {
        return from + t * wrapDegrees(to - from);
    }

    /** HSV (each 0..1, hue wraps) to a packed 0xRRGGBB. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        float h = (hue - (float) Math.floor(hue)) * 6f;
        int sector = (int) h % 6;
        float f = h - (float) Math.floor(h);
        float p = value * (1f - saturation);
        float q = value * (1f - f * saturation);
        float t = value * (1f - (1f - f) * saturation);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        int ri = clamp((int) (r * 255f), 0, 255), gi = clamp((int) (g * 255f), 0, 255), bi = clamp((int) (b * 255f), 0, 255);
        return ri << 16 | gi << 8 | bi;
    }

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
}
