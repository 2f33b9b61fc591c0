package com.solvinix.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.solvinix.network.EventZonePacket;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Rally waypoints (start → stages → finish): a 3-state beacon (upcoming / next-to-do / done) with a
 * light column, ground rings and a floating label. Received via {@code EventZonePacket}
 * ({@code rally_wp} kinds); shown only while the player is in the beacons' dimension.
 * Multiple beacons can coexist.
 */
public final class RallyBeacons {

    private RallyBeacons() {}

    public static final String PREFIX = "rally_wp";

    private static final class Beacon {
        String state, title;
        double x, y, z, radius;
        /**
         * A negative value means not yet done; set to the clock time when the beacon turns done.
         */
        float doneAt = -1;

        Beacon(String state, double x, double y, double z, double radius, String title) {
            this.state = state; this.x = x; this.y = y; this.z = z; this.radius = radius; this.title = title;
        }

        /**
         * Start and finish are recognised only by the title prefix.
         */
        boolean start() { return title.startsWith("Depart"); }

        boolean finish() { return title.startsWith("Arrivee"); }
    }

    private static final Map<UUID, Beacon> BEACONS = new LinkedHashMap<>();
    /**
     * A single dimension for all beacons, taken from the latest packet.
     */
    private static String dim = "";

    public static boolean handles(String kind) {
        return kind != null && kind.startsWith(PREFIX);
    }

    public static void apply(EventZonePacket msg) {
        // Op 1 removes the beacon; any other op adds or updates it.
        if (msg.op() == 1) { BEACONS.remove(msg.id()); return; }
        // The kind is expected to be the prefix plus one separator and the state, such as a suffix
        // of "next".
        String state = msg.kind().substring(PREFIX.length() + 1);
        Beacon b = BEACONS.get(msg.id());
        // Even a packet that is then ignored below updates the shown dimension.
        dim = msg.dim();
        if (b == null) {
            if (state.equals("done")) return; // never seen it active → nothing to fade
            BEACONS.put(msg.id(), new Beacon(state, msg.x(), msg.y(), msg.z(), msg.radius(), msg.title()));
            return;
        }
        b.x = msg.x(); b.y = msg.y(); b.z = msg.z(); b.radius = msg.radius(); b.title = msg.title();
        // The fade clock starts only on the transition into done, so repeated done packets do not
        // restart it.
        if (state.equals("done") && !b.state.equals("done")) b.doneAt = ClientFx.time(0.0f);
        if (!state.equals("done")) b.doneAt = -1;
        b.state = state;
    }

    public static void clear() { BEACONS.clear(); }

    /**
     * Beacons are hidden, not deleted, while the player is in another dimension.
     */
    public static boolean any(String levelDim) { return !BEACONS.isEmpty() && dim.equals(levelDim); }

    private static final float FADE_TICKS = 80.0f; // validation fade duration

    public static void render(FxContext ctx, String levelDim, Vec3 cam, float t) {
        if (!any(levelDim)) return;
        // Beacon reach follows the render distance (80% of it, at least 48 blocks).
        double rd = Math.max(48.0, Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0 * 0.8);
        // Part of the core rides the x-ray buffer so the beacon stays readable through terrain.
        VertexConsumer xray = ctx.buffers.getBuffer(FxRenderTypes.ADDITIVE_XRAY);
        Iterator<Beacon> it = BEACONS.values().iterator();
        while (it.hasNext()) {
            Beacon b = it.next();
            float fade = 1.0f;
            if (b.state.equals("done")) {
                // A done beacon fades linearly over 80 ticks and is then removed from the map.
                fade = 1.0f - (t - b.doneAt) / FADE_TICKS; // ~4s validation fade, then gone
                if (fade <= 0.0f) { it.remove(); continue; }
            }
            draw(ctx, xray, b, cam, t, rd, fade);
        }
    }

    private static void draw(FxContext ctx, VertexConsumer xray, Beacon b, Vec3 cam, float t,
                             double rd, float fade) {
        boolean next = b.state.equals("next");
        boolean done = b.state.equals("done");
        // Palette: next = finish gold / start green / stage cyan; upcoming = pale grey-blue; done = green.
        int color = done ? 0x60FF90 : next ? (b.finish() ? 0xFFD24A : (b.start() ? 0x70FF70 : 0x40E0FF)) : 0xB8CCDD;
        int light = FxGeom.lighten(color, 0.6f);
        Matrix4f m = ctx.matrix;

        // Past `rd` the beacon is drawn ON the render-distance shell (same bearing), with every
        // dimension scaled by `s`, so it stays visible at the edge instead of vanishing.
        Vec3 real = new Vec3(b.x, b.y, b.z);
        Vec3 rel = real.subtract(cam);
        double dist = rel.length();
        double s = 1.0;
        Vec3 base = real;
        // Example: rd 100 and a beacon 400 away give s = 0.25, placed 100 blocks out along the
        // same bearing.
        if (dist > rd) { s = rd / dist; base = cam.add(rel.scale(s)); }
        // The tolerance absorbs rounding from rd / dist when the beacon is just at the edge.
        boolean near = s >= 0.999;

        // Column: a narrow bright core, a wide soft halo and a faint x-ray core.
        double height = (next ? 200.0 : done ? 90.0 : 110.0) * s;
        float intensity = (next ? 1.0f : done ? 0.7f : 0.45f) * fade;
        double coreW = (next ? 0.3 : 0.18) * s;
        double haloW = (next ? 1.6 : 0.9) * s;

        int segs = ctx.quality >= 2 ? 12 : 6;
        for (int k = 0; k < segs; k++) {
            double y0 = height * k / segs, y1 = height * (k + 1) / segs;
            // alpha fades toward the top
            float g0 = (float) Math.pow(1.0 - k / (double) segs, 0.7);
            float g1 = (float) Math.pow(1.0 - (k + 1) / (double) segs, 0.7);
            // brightness wave travelling up the column
            float s0 = 0.8f + 0.2f * (float) Math.sin(t * 0.14 - k * 0.9);
            float s1 = 0.8f + 0.2f * (float) Math.sin(t * 0.14 - (k + 1) * 0.9);
            Vec3 a = base.add(0, y0, 0), b1 = base.add(0, y1, 0);
            // core: narrow and bright
            FxGeom.ribbon(ctx.additive, m, cam, a, b1, coreW, light, 0.95f * g0 * s0 * intensity, 0.95f * g1 * s1 * intensity);
            // halo: wide, soft shell in the beacon colour
            FxGeom.ribbon(ctx.additive, m, cam, a, b1, haloW, color, 0.30f * g0 * intensity, 0.30f * g1 * intensity);
            // x-ray core: faintly visible through terrain
            FxGeom.ribbon(xray, m, cam, a, b1, coreW * 0.8, light, 0.10f * g0 * intensity, 0.10f * g1 * intensity);
        }

        FxGeom.billboard(ctx.additive, m, ctx.camLeft, ctx.camUp, base.add(0, 0.6 * s, 0), 1.2 * s, t * 0.02f, light, 0.6f * intensity);
        if (next) {
            // rotating side rays around the active waypoint
            int rays = ctx.quality >= 1 ? 4 : 2;
            for (int i = 0; i < rays; i++) {
                double a = i * (Math.PI * 2 / rays) + t * 0.025;
                double rr = 2.4 * s;
                Vec3 rb = base.add(Math.cos(a) * rr, 0, Math.sin(a) * rr);
                double h = 70.0 * s * (0.85 + 0.15 * Math.sin(t * 0.07 + i));
                FxGeom.ribbon(ctx.additive, m, cam, rb, rb.add(0, h, 0), 0.10 * s, light, 0.7f * fade, 0);
            }
        }

        // Near-field ornaments (only when the beacon is inside the render-distance shell)
        if (near) {
            Vec3 g = real.add(0, 0.08, 0);
            int ringSegs = ctx.quality >= 2 ? 48 : 28;
            if (!done) {
                // Ground footprint: ring of the waypoint radius
                FxGeom.ringFlat(ctx.additive, m, g, b.radius, next ? 0.20 : 0.10, color,
                        (next ? 0.60f : 0.30f) * fade, ringSegs);
                if (next) {
                    // expanding pulse ring + soft filled disc
                    float pulse = t * 0.015f % 1.0f;
                    FxGeom.ringFlat(ctx.additive, m, g.add(0, 0.03, 0), b.radius * (0.1 + 0.9 * pulse), 0.12, light,
                            (1.0f - pulse) * 0.6f, ringSegs);
                    FxGeom.discFlat(ctx.translucent, m, g, b.radius, color, 0.12f, 0.0f, ringSegs);
                }
            }

            String prefix = done ? "\u00A7a\u2714 " : next ? (b.finish() ? "\u00A76\u00A7l\uD83C\uDFC1 " : "\u00A7b\u00A7l\u25BC ") : "\u00A77";
            holo(ctx, real.add(0, 3.2 + Math.sin(t * 0.05) * 0.15, 0), prefix + b.title, next ? "va y" : null,
                    color, next ? 1.6f : 1.0f, fade);
            if (next) {
                holo(ctx, real.add(0, 26, 0), prefix + b.title, null, color, 5.0f, fade);  // readable from afar
            }
            if (next && b.finish()) {
                EventZoneClient.finishGate(ctx, real, color, t);
            }
        } else if (next) {
            holo(ctx, base.add(0, 26.0 * s, 0),
                    (b.finish() ? "\u00A76\u00A7l\uD83C\uDFC1 " : "\u00A7b\u00A7l\u25BC ") + b.title, null, color,
                    (float) (5.0 * s), fade);
        }
    }

    private static void holo(FxContext ctx, Vec3 pos, String text, String sub, int color, float scale, float alpha) {
        // Labels fading below 0.15 alpha are dropped early rather than drawn faint.
        if (alpha < 0.15f) return;
        EventZoneClient.holoScaled(ctx, pos, text, sub, color, scale);
    }
}
