package com.solvinix.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Stateless vertex-emission helpers for quads, billboards, ribbons and swept strips. The flat-colour
 * helpers emit POSITION_COLOR verts; the *Tex variants also carry UVs for POSITION_TEX_COLOR.
 */
public final class FxGeom {

    private FxGeom() {}

    /**
     * Clamps alpha to 0..1 before scaling, so out-of-range fades never wrap; the cast truncates,
     * e.g. 0.5 gives 127, not 128.
     */
    private static int a255(float alpha) {
        return (int) (Math.max(0f, Math.min(1f, alpha)) * 255f);
    }

    private static void v(VertexConsumer vc, Matrix4f m, Vec3 p, int r, int g, int b, int a) {
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, a);
    }

    /**
     * Sets position, then UV, then colour, which is the element order of POSITION_TEX_COLOR; use
     * only with a textured render type.
     */
    private static void vt(VertexConsumer vc, Matrix4f m, Vec3 p, int r, int g, int b, int a, float u, float vv) {
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setUv(u, vv).setColor(r, g, b, a);
    }

    // ---------------- Flat-colour primitives ----------------

    /** A plain quadrilateral with a uniform colour + alpha. */
    public static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb, float alpha) {
        // Splits packed 0xRRGGBB into channels; bits above 24 are dropped, so an ARGB value's
        // alpha byte is ignored here.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF, al = a255(alpha);
        v(vc, m, a, r, g, bl, al);
        v(vc, m, b, r, g, bl, al);
        v(vc, m, c, r, g, bl, al);
        v(vc, m, d, r, g, bl, al);
    }

    /** A plain quadrilateral with alpha varying along it (vertices a,b = alphaAB; c,d = alphaCD). */
    public static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb, float alphaAB, float alphaCD) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
        int a1 = a255(alphaAB), a2 = a255(alphaCD);
        v(vc, m, a, r, g, bl, a1);
        v(vc, m, b, r, g, bl, a1);
        v(vc, m, c, r, g, bl, a2);
        v(vc, m, d, r, g, bl, a2);
    }

    /**
     * A quad with per-end colours (vertices a,b carry rgbAB+alphaAB; c,d carry rgbCD+alphaCD) — the
     * vertex colours interpolate across, giving a hue blend instead of a fade-only.
     */
    public static void quad2(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            int rgbAB, float alphaAB, int rgbCD, float alphaCD) {
        // Vertices are emitted in the order a, b, c, d, so a and d must be adjacent corners for
        // QUADS mode to form a proper quadrilateral.
        int a1 = a255(alphaAB), a2 = a255(alphaCD);
        v(vc, m, a, (rgbAB >> 16) & 0xFF, (rgbAB >> 8) & 0xFF, rgbAB & 0xFF, a1);
        v(vc, m, b, (rgbAB >> 16) & 0xFF, (rgbAB >> 8) & 0xFF, rgbAB & 0xFF, a1);
        v(vc, m, c, (rgbCD >> 16) & 0xFF, (rgbCD >> 8) & 0xFF, rgbCD & 0xFF, a2);
        v(vc, m, d, (rgbCD >> 16) & 0xFF, (rgbCD >> 8) & 0xFF, rgbCD & 0xFF, a2);
    }

    /**
     * Side axis of a camera-facing ribbon between p0 and p1, scaled to hw: (segment dir) × (to-camera),
     * so the ribbon presents a broad quad to the viewer. Falls back to (segment dir) × up when the
     * segment points at the camera; returns null for a zero-length segment.
     */
    private static Vec3 ribbonSide(Vec3 cam, Vec3 p0, Vec3 p1, double hw) {
        Vec3 dir = p1.subtract(p0);
        // Rejects segments shorter than about 1e-4 so normalize never divides by a near-zero
        // length.
        if (dir.lengthSqr() < 1e-8) return null;
        dir = dir.normalize();
        // Aims at the segment midpoint so both ends share one side axis and the quad stays planar.
        Vec3 toCam = cam.subtract(p0.add(p1).scale(0.5));
        Vec3 side = dir.cross(toCam);
        // When the segment points straight at the camera the cross product vanishes; crossing with
        // world up gives a usable axis unless the segment is also vertical.
        if (side.lengthSqr() < 1e-8) side = dir.cross(new Vec3(0, 1, 0));
        return side.normalize().scale(hw);
    }

    public static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 p0, Vec3 p1, double hw,
            int rgb, float a0, float a1) {
        Vec3 side = ribbonSide(cam, p0, p1, hw);
        if (side == null) return;
        // Corners go +side, -side at p0, then -side, +side at p1, so the outline does not
        // self-intersect.
        quad(vc, m, p0.add(side), p0.subtract(side), p1.subtract(side), p1.add(side), rgb, a0, a1);
    }

    /** A camera-facing TAPERED ribbon — p0 end half-width hw0, p1 end hw1, its colour tinted from rgb0
     *  at p0 to rgb1 at p1. */
    public static void ribbonTapered(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 p0, Vec3 p1, double hw0, double hw1,
            int rgb0, float a0, int rgb1, float a1) {
        // Asks for a unit side so each end can be scaled independently; hw0 = 0.2 and hw1 = 0
        // gives a spike closing to a point at p1.
        Vec3 side = ribbonSide(cam, p0, p1, 1.0);              // unit side, then scale by each end's width
        if (side == null) return;
        Vec3 s0 = side.scale(hw0), s1 = side.scale(hw1);
        quad2(vc, m, p0.add(s0), p0.subtract(s0), p1.subtract(s1), p1.add(s1), rgb0, a0, rgb1, a1);
    }

    /** A textured camera-facing ribbon: u runs from u0 at p0 to u1 at p1, v spans the width (0..1). */
    public static void ribbonTex(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 p0, Vec3 p1, double hw, int rgb,
            float a0, float a1, float u0, float u1) {
        Vec3 side = ribbonSide(cam, p0, p1, hw);
        if (side == null) return;
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
        int c0 = a255(a0), c1 = a255(a1);
        // v is 0 on the +side edge and 1 on the -side edge at both ends, so the texture does not
        // twist across the ribbon.
        vt(vc, m, p0.add(side), r, g, bl, c0, u0, 0f);
        vt(vc, m, p0.subtract(side), r, g, bl, c0, u0, 1f);
        vt(vc, m, p1.subtract(side), r, g, bl, c1, u1, 1f);
        vt(vc, m, p1.add(side), r, g, bl, c1, u1, 0f);
    }

    /** The textured twin of {@link #ribbonTapered}: per-end width and colour, u from u0 to u1. */
    public static void ribbonTexTapered(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 p0, Vec3 p1, double hw0,
            double hw1, int rgb0, float a0, int rgb1, float a1, float u0, float u1) {
        Vec3 side = ribbonSide(cam, p0, p1, 1.0);              // unit side, then scale by each end's width
        if (side == null) return;
        Vec3 s0 = side.scale(hw0), s1 = side.scale(hw1);
        int c0 = a255(a0), c1 = a255(a1);
        vt(vc, m, p0.add(s0), (rgb0 >> 16) & 0xFF, (rgb0 >> 8) & 0xFF, rgb0 & 0xFF, c0, u0, 0f);
        vt(vc, m, p0.subtract(s0), (rgb0 >> 16) & 0xFF, (rgb0 >> 8) & 0xFF, rgb0 & 0xFF, c0, u0, 1f);
        vt(vc, m, p1.subtract(s1), (rgb1 >> 16) & 0xFF, (rgb1 >> 8) & 0xFF, rgb1 & 0xFF, c1, u1, 1f);
        vt(vc, m, p1.add(s1), (rgb1 >> 16) & 0xFF, (rgb1 >> 8) & 0xFF, rgb1 & 0xFF, c1, u1, 0f);
    }

    /** A two-plane "+" cross of a ribbon (width hw along p0→p1), not camera-facing — gives it volume
     *  from any angle instead of vanishing edge-on. */
    public static void ribbonCross(VertexConsumer vc, Matrix4f m, Vec3 p0, Vec3 p1, double hw, int rgb, float a0, float a1) {
        Vec3 dir = p1.subtract(p0);
        if (dir.lengthSqr() < 1e-8) return;
        dir = dir.normalize();
        // Picks a helper axis that is not nearly parallel to dir, here when |dir.y| > 0.9, so the
        // first cross product keeps a usable length.
        Vec3 up = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 s1 = dir.cross(up).normalize().scale(hw);        // first sheet's side
        // dir × s1 is perpendicular to both, so the two sheets meet at right angles along the
        // axis.
        Vec3 s2 = dir.cross(s1).normalize().scale(hw);        // second sheet, perpendicular to the first
        quad(vc, m, p0.add(s1), p0.subtract(s1), p1.subtract(s1), p1.add(s1), rgb, a0, a1);
        quad(vc, m, p0.add(s2), p0.subtract(s2), p1.subtract(s2), p1.add(s2), rgb, a0, a1);
    }

    /** A screen-facing square billboard tilted by rot, given camera left/up vectors. */
    public static void billboard(VertexConsumer vc, Matrix4f m, Vec3 camLeft, Vec3 camUp, Vec3 c,
            double hs, float rot, int rgb, float alpha) {
        double cs = Math.cos(rot), sn = Math.sin(rot);
        // Rotates the camera right (which is minus left) and up axes by rot; when rot is 0, r is
        // the right axis times hs and u is the up axis times hs.
        Vec3 r = camLeft.scale(-cs).add(camUp.scale(sn)).scale(hs);
        Vec3 u = camLeft.scale(sn).add(camUp.scale(cs)).scale(hs);
        quad(vc, m, c.subtract(r).subtract(u), c.add(r).subtract(u), c.add(r).add(u), c.subtract(r).add(u), rgb, alpha);
    }

    /** A flat (horizontal) ring band on the XZ plane at center: mid radius `radius`, band width `thick`,
     *  split into segs segments. */
    public static void ringFlat(VertexConsumer vc, Matrix4f m, Vec3 center, double radius, double thick,
            int rgb, float alpha, int segs) {
        // Clamps the inner radius to 0, so a band thicker than twice its radius fills to a disc
        // instead of inverting.
        double ri = Math.max(0, radius - thick * 0.5), ro = radius + thick * 0.5;
        for (int i = 0; i < segs; i++) {
            // Segment angles come from i and segs each time rather than being summed, so the last
            // edge closes exactly at 2π; segs ≤ 0 emits nothing.
            double a0 = (Math.PI * 2) * i / segs, a1 = (Math.PI * 2) * (i + 1) / segs;
            double c0 = Math.cos(a0), s0 = Math.sin(a0), c1 = Math.cos(a1), s1 = Math.sin(a1);
            Vec3 p0 = new Vec3(center.x + c0 * ri, center.y, center.z + s0 * ri);
            Vec3 p1 = new Vec3(center.x + c0 * ro, center.y, center.z + s0 * ro);
            Vec3 p2 = new Vec3(center.x + c1 * ro, center.y, center.z + s1 * ro);
            Vec3 p3 = new Vec3(center.x + c1 * ri, center.y, center.z + s1 * ri);
            quad(vc, m, p0, p1, p2, p3, rgb, alpha);
        }
    }

    /** A flat filled disc at `center` on the XZ plane, radius `radius`; alpha is alphaCenter at the hub
     *  and alphaEdge at the rim. */
    public static void discFlat(VertexConsumer vc, Matrix4f m, Vec3 center, double radius,
            int rgb, float alphaCenter, float alphaEdge, int segs) {
        for (int i = 0; i < segs; i++) {
            double a0 = (Math.PI * 2) * i / segs, a1 = (Math.PI * 2) * (i + 1) / segs;
            Vec3 p1 = new Vec3(center.x + Math.cos(a0) * radius, center.y, center.z + Math.sin(a0) * radius);
            Vec3 p2 = new Vec3(center.x + Math.cos(a1) * radius, center.y, center.z + Math.sin(a1) * radius);
            // Repeats the centre as the first two vertices, making a degenerate quad that draws as
            // a triangle wedge in QUADS mode.
            quad(vc, m, center, center, p1, p2, rgb, alphaCenter, alphaEdge);
        }
    }

    // ---------------- Shared RGB colour math ----------------

    /** Blend a colour towards white by t (0..1) — a highlight / brighter-shade. */
    public static int lighten(int rgb, float t) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // The int casts truncate; with t in 0..1 each channel stays within 0..255, and the min
        // below caps t > 1.
        r = (int) (r + (255 - r) * t); g = (int) (g + (255 - g) * t); b = (int) (b + (255 - b) * t);
        return (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    /** Scale a colour towards black by t (0..1) — a shadow / darker-shade. */
    public static int darken(int rgb, float t) {
        // No clamping is done here; t outside 0..1 can push a channel below 0 or above 255 and
        // spill into the neighbouring channel.
        int r = (int) (((rgb >> 16) & 0xFF) * (1f - t)), g = (int) (((rgb >> 8) & 0xFF) * (1f - t)), b = (int) ((rgb & 0xFF) * (1f - t));
        return (r << 16) | (g << 8) | b;
    }

    /** Linear blend between two colours by t (0..1). */
    public static int mix(int c1, int c2, float t) {
        // Truncation biases the result slightly down; mixing 0 and 255 at t = 0.5 gives 127.
        int r = (int) (((c1 >> 16) & 0xFF) * (1f - t) + ((c2 >> 16) & 0xFF) * t);
        int g = (int) (((c1 >> 8) & 0xFF) * (1f - t) + ((c2 >> 8) & 0xFF) * t);
        int b = (int) ((c1 & 0xFF) * (1f - t) + (c2 & 0xFF) * t);
        return (r << 16) | (g << 8) | b;
    }

    // ---------------- Shared swept-path geometry ----------------

    /**
     * Build a camera-facing side vector for each of {@code n} points on a swept path, scaled by hw[i].
     * The path direction at each point comes from its neighbours, and each side is sign-aligned to the
     * previous one so the strip doesn't flip 180° along a curving arc.
     */
    public static void camSides(Vec3 cam, Vec3[] pts, int n, double[] hw, Vec3[] outSides) {
        Vec3 last = null;
        for (int i = 0; i < n; i++) {
            // Takes a central difference using both neighbours; the endpoints fall back to a
            // one-sided difference because the index is clamped.
            Vec3 a = pts[Math.max(0, i - 1)], b = pts[Math.min(n - 1, i + 1)];
            Vec3 dir = b.subtract(a);
            Vec3 side;
            // A repeated point has no direction, so it reuses the previous side, or +X for the
            // first point.
            if (dir.lengthSqr() < 1e-8) { side = last != null ? last.normalize() : new Vec3(1, 0, 0); }
            else {
                Vec3 toCam = cam.subtract(pts[i]);
                side = dir.cross(toCam);
                if (side.lengthSqr() < 1e-8) side = dir.cross(new Vec3(0, 1, 0));
                // Last resort when dir is vertical and points at the camera, so the side is never
                // zero before normalize.
                if (side.lengthSqr() < 1e-8) side = new Vec3(1, 0, 0);
                side = side.normalize();
                // Adjacent sides are kept in the same hemisphere; without this the cross product
                // can flip as the view angle passes over the path and the strip would pinch.
                if (last != null && side.dot(last) < 0) side = side.scale(-1);   // keep the strip consistent
            }
            last = side;
            // The unit side is stored in last before scaling, so hw[i] = 0 does not break
            // alignment for later points.
            outSides[i] = side.scale(hw[i]);
        }
    }

    /** A simple up-facing side vector (+Y scaled by hw) per point — for non-camera-facing sweeps. */
    public static void upSides(int n, double[] hw, Vec3[] outSides) {
        for (int i = 0; i < n; i++) outSides[i] = new Vec3(0, hw[i], 0);
    }

    /**
     * Emit a swept strip of {@code n-1} quads between paired sides, vertex-coloured from rgb[i] /
     * alpha[i]. pts, sides, rgb and alpha are all index-paired per path sample.
     */
    public static void strip(VertexConsumer vc, Matrix4f m, Vec3[] pts, Vec3[] sides, int n,
            int[] rgb, float[] alpha) {
        // Needs n ≥ 2 to emit anything; each quad joins sample i to sample i + 1, so all arrays
        // need at least n entries.
        for (int i = 0; i + 1 < n; i++) {
            quad2(vc, m, pts[i].add(sides[i]), pts[i].subtract(sides[i]),
                    pts[i + 1].subtract(sides[i + 1]), pts[i + 1].add(sides[i + 1]),
                    rgb[i], alpha[i], rgb[i + 1], alpha[i + 1]);
        }
    }

    /**
     * The TEXTURED variant of {@link #strip}: vertices carry u along the sweep ({@code u[i]}) and v
     * across the strip width (0 at one side, 1 at the other). Use with a textured render type.
     */
    public static void stripTex(VertexConsumer vc, Matrix4f m, Vec3[] pts, Vec3[] sides, int n,
            int[] rgb, float[] alpha, float[] u) {
        for (int i = 0; i + 1 < n; i++) {
            int c0 = rgb[i], c1 = rgb[i + 1];
            int a0 = a255(alpha[i]), a1 = a255(alpha[i + 1]);
            // u[i] is shared by the two edges at a sample, so neighbouring quads meet seamlessly
            // in texture space.
            vt(vc, m, pts[i].add(sides[i]), (c0 >> 16) & 0xFF, (c0 >> 8) & 0xFF, c0 & 0xFF, a0, u[i], 0f);
            vt(vc, m, pts[i].subtract(sides[i]), (c0 >> 16) & 0xFF, (c0 >> 8) & 0xFF, c0 & 0xFF, a0, u[i], 1f);
            vt(vc, m, pts[i + 1].subtract(sides[i + 1]), (c1 >> 16) & 0xFF, (c1 >> 8) & 0xFF, c1 & 0xFF, a1, u[i + 1], 1f);
            vt(vc, m, pts[i + 1].add(sides[i + 1]), (c1 >> 16) & 0xFF, (c1 >> 8) & 0xFF, c1 & 0xFF, a1, u[i + 1], 0f);
        }
    }

    /**
     * Emit a single TEXTURED camera-facing square BILLBOARD — the textured twin of
     * {@link #billboard}: u runs from u0 to u1 across it, v from 1 at the bottom to 0 at the top.
     * Render with a textured render type ({@link FxRenderTypes#translucentTex} /
     * {@link FxRenderTypes#additiveTex}).
     */
    public static void billboardTex(VertexConsumer vc, Matrix4f m, Vec3 camLeft, Vec3 camUp, Vec3 c,
            double hs, float rot, int rgb, float alpha, float u0, float u1) {
        double cs = Math.cos(rot), sn = Math.sin(rot);
        Vec3 r = camLeft.scale(-cs).add(camUp.scale(sn)).scale(hs);
        Vec3 u = camLeft.scale(sn).add(camUp.scale(cs)).scale(hs);
        int r8 = (rgb >> 16) & 0xFF, g8 = (rgb >> 8) & 0xFF, b8 = rgb & 0xFF, a = a255(alpha);
        Vec3 a_ = c.subtract(r).subtract(u), b_ = c.add(r).subtract(u), c_ = c.add(r).add(u), d_ = c.subtract(r).add(u);
        // v = 1 is on the -u (bottom) edge and 0 on the top, so the image appears upright with rot
        // = 0.
        vt(vc, m, a_, r8, g8, b8, a, u0, 1f);
        vt(vc, m, b_, r8, g8, b8, a, u1, 1f);
        vt(vc, m, c_, r8, g8, b8, a, u1, 0f);
        vt(vc, m, d_, r8, g8, b8, a, u0, 0f);
    }
}
