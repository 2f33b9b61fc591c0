package com.solvinix.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.solvinix.client.ClientRankData;
import com.solvinix.config.RanksClientConfig;
import com.solvinix.data.Cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

/**
 * The player show — trails, ground rings, body effects, and familiars (quality 1 and up).
 * One FX frame for the whole batch: at most {@link RanksClientConfig#maxPlayers} players
 * (closest first). A player whose particles are off is skipped, your own player included.
 */
public final class PlayerFxRenderer {

    private PlayerFxRenderer() {}

    /**
     * Shared scratch buffers reused by every player each frame; sized to the trail cap so a built
     * path never overflows them.
     */
    private static final Vec3[] PTS = new Vec3[PlayerTrails.CAP];
    private static final float[] AGES = new float[PlayerTrails.CAP];
    private static final long[] IDS = new long[PlayerTrails.CAP];
    private record Candidate(AbstractClientPlayer player, double d2) {}
    private static final List<Candidate> CANDIDATES = new ArrayList<>();

    /** Render all player FX for the frame. */
    public static void render(PoseStack pose, Camera camera, Frustum frustum, float partial) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Without a world or a local player there is nothing to draw and no camera type to ask.
        if (level == null || mc.player == null) return;

        boolean showOthers = RanksClientConfig.showOthers();
        boolean showSelf = RanksClientConfig.showSelf();
        int quality = RanksClientConfig.quality();
        double maxD = RanksClientConfig.maxDistance();
        Vec3 camPos = camera.getPosition();

        // 1) Candidates (cheap checks only) -> closest-first, capped at the player budget.
        //    Build the frame only if there is something to draw (a candidate, or — quality 1 and
        //    up — a nearby familiar). Own player is d2 = -1 so it always sorts first (and survives the cap).
        CANDIDATES.clear();
        for (AbstractClientPlayer p : level.players()) {
            boolean self = p == mc.player;
            if (self ? !showSelf : !showOthers) continue;
            if (p.isSpectator() || p.isInvisible() || p.isDeadOrDying()) continue;
            double d2 = p.distanceToSqr(camPos);
            // Compared squared to avoid a square root; with maxD = 64 the cut-off is 4096.
            if (d2 > maxD * maxD) continue;
            if (!ClientRankData.getPlayerParticles(p.getUUID())) continue;
            CANDIDATES.add(new Candidate(p, self ? -1 : d2));
        }
        if (CANDIDATES.isEmpty() && (quality < 1 || !FamiliarFxRenderer.anyNearby())) return;
        // Ascending distance, so the own player (-1) lands first and the nearest others follow.
        CANDIDATES.sort((a, b) -> Double.compare(a.d2, b.d2));
        // The cap is taken after sorting, so the farthest candidates are the ones dropped.
        int budget = Math.min(CANDIDATES.size(), RanksClientConfig.maxPlayers());

        // Opens the batch and pushes the pose; the finally block pops it on every path, including
        // errors.
        FxContext ctx = ClientFx.beginFrame(pose, camera, partial);
        double now = PlayerTrails.now(partial);
        boolean any = false;
        try {
            for (int ci = 0; ci < budget; ci++) {
                AbstractClientPlayer p = CANDIDATES.get(ci).player;
                boolean self = p == mc.player;
                UUID id = p.getUUID();

                int phase = ClientRankData.cosmeticPhaseOfPlayer(id);
                // A phase of zero or below means no cosmetics unlocked, so nothing below applies.
                if (phase <= 0) continue;
                Vec3 feet = p.getPosition(partial);
                float lod = ClientFx.lodFor(feet.distanceToSqr(ctx.cam));
                // A zero level of detail means the player is too far for any effect.
                if (lod <= 0) continue;
                // Frustum test on the bounding box grown by 3 blocks; only ground/body use it.
                boolean onScreen = frustum == null
                        || frustum.isVisible(p.getBoundingBox().inflate(3.0));
                // In first person the camera sits inside the player, so body-attached effects
                // would fill the view.
                boolean firstPersonSelf = self && mc.options.getCameraType().isFirstPerson();
                // Ground/body: always for your own player, for others only from quality 1 up.
                boolean extras = self || quality >= 1;

                // Per-player colour: negative = none -> white; 0xFF6AD5 is the rainbow sentinel, animated here.
                int color = ClientRankData.auraColorOfPlayer(id);
                // Only after the negative case is handled can the rainbow sentinel be compared,
                // since it is a positive value.
                if (color < 0) color = 0xFFFFFF;
                if (color == 0xFF6AD5) color = Cosmetics.hsv(ctx.time * 0.008f, 0.8f, 1.0f);

                // ---- Trail (in first person the newest samples are skipped) ----
                String trail = Cosmetics.resolveTrail(ClientRankData.getPlayerTrail(id), phase);
                if (!trail.equals("none")) {
                    PlayerTrails.Path path = PlayerTrails.get(id);
                    if (path != null) {
                        FxPalette trailPal = new FxPalette(color, ClientRankData.getPlayerTrailColors(id),
                                ClientRankData.getPlayerTrailRainbow(id));
                        float maxAge = TrailRenderers.maxAge(trail);
                        float yOff = TrailRenderers.heightOffset(p);
                        // Example: lod 0.5 keeps every second sample and lod 0.3 every third.
                        int step = lod > 0.75f ? 1 : lod > 0.4f ? 2 : 3;              // thin the path with distance
                        // A min age of 6 ticks in first person hides the samples right under the
                        // camera; with 0 the live feet position is seeded as node 0.
                        int n = path.build(feet.add(0, yOff, 0), now, firstPersonSelf ? 6.0f : 0.0f,
                                maxAge, step, 0.03, PTS, AGES, IDS);
                        if (firstPersonSelf) {
                            // Every node is a stored sample here, so all of them need the height
                            // offset.
                            for (int i = 0; i < n; i++) PTS[i] = PTS[i].add(0, yOff, 0);
                        } else {
                            // Node 0 is the live head, already offset when passed in, so only the
                            // stored samples are raised.
                            for (int i = 1; i < n; i++) PTS[i] = PTS[i].add(0, yOff, 0);
                        }
                        if (n >= 1) {
                            TrailRenderers.render(ctx, trail, p, PTS, AGES, IDS, n, maxAge, trailPal, lod);
                            any = true;
                        }
                    }
                }

                // ---- Ground + body (player-local, so off-screen is harmless — just skipped) ----
                if (onScreen && !firstPersonSelf && extras) {
                    String ground = Cosmetics.resolveGround(ClientRankData.getPlayerGround(id), phase);
                    if (!ground.equals("none")) {
                        FxPalette groundPal = new FxPalette(color, ClientRankData.getPlayerGroundColors(id),
                                ClientRankData.getPlayerGroundRainbow(id));
                        GroundRenderers.render(ctx, ground, p, feet, groundPal, lod);
                        any = true;
                    }
                    String body = Cosmetics.resolveBody(ClientRankData.getPlayerBody(id), phase);
                    if (!body.equals("none")) {
                        FxPalette bodyPal = new FxPalette(color, ClientRankData.getPlayerBodyColors(id),
                                ClientRankData.getPlayerBodyRainbow(id));
                        BodyRenderers.render(ctx, body, p, feet, bodyPal, lod);
                        any = true;
                    }
                }
            }
            // Familiars bundled into the SAME batch — one FX frame covers both.
            if (quality >= 1 && FamiliarFxRenderer.render(ctx)) any = true;
        } catch (Throwable t) {
            // Errors are logged rather than thrown so a bad effect cannot break the rest of the
            // world render.
            LogUtils.getLogger().error("Ranks player FX render error", t);
        } finally {
            pose.popPose();
            // Ending an empty frame is skipped; the pose pop above must still run in that case.
            if (any) ClientFx.endFrame(ctx);
        }
    }
}
