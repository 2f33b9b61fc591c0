package com.solvinix.client.fx;

import com.solvinix.config.RanksClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Caméra "trauma" : un signal de trauma ∈[0;1] qui décroît chaque tic, et un
 * décalage aléatoire de caméra proportionnel à trauma^2.
 * L'amplitude décroît quadratiquement avec la distance du joueur, plafonnée à 12
 * blocs : une AoE à 30 blocs ne secoue pas l'écran.
 *
 * Purement client. L'offset est ajouté chaque frame aux angles de la caméra.
 * Multiplié par le slider Config.
 */
@EventBusSubscriber(modid = "ranks", value = Dist.CLIENT)
public final class CameraShake {

    private CameraShake() {}

    private static float trauma = 0f;
    private static float lastYaw = 0f;
    private static float lastPitch = 0f;
    private static long lastFrame = 0L;

    private static final double MAX_RADIUS = 12.0;
    private static final float MAX_YAW = 3.2f;
    private static final float MAX_PITCH = 2.2f;

    /**
     * Ajoute du trauma selon la distance EN BLOCS de `at` au joueur :
     * falloff quadratique sur `radius` (plafonné à 12 blocs) ; slider = 0 -> ignoré.
     */
    public static void add(float strength, Vec3 at, double radius) {
        float mult = RanksClientConfig.cameraShake();
        if (mult <= 0f) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The radius is capped at 12 blocks, so a larger AoE radius never reaches further.
        radius = Math.min(radius, MAX_RADIUS);
        double d = mc.player.position().distanceTo(at);
        if (d > radius) return;
        // The falloff is quadratic: for example, d=6 with radius 12 gives lin 0.5 and falloff
        // 0.25. A radius of zero or less gives a falloff that is not finite.
        float lin = (float) (1.0 - d / radius);
        float falloff = lin * lin; // quadratique : au bord du rayon -> 0
        // Trauma adds up across calls but is clamped at 1.
        trauma = Math.min(1f, trauma + strength * falloff * mult);
    }

    public static void tick() {
        // Trauma drops by 0.04 per tick, so a full trauma of 1 fades out in 25 ticks.
        trauma = Math.max(0f, trauma - 0.04f);
    }

    /**
     * Les angles aléatoires sont renouvelés au plus toutes les 30 ms et
     * réappliqués à chaque frame entre-temps.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Below this threshold no offset is applied at all, so the camera returns exactly to its
        // normal angles.
        if (trauma <= 0.001f) return;
        long now = System.currentTimeMillis();
        // The random offsets are renewed at most every 30 ms, which keeps the shake speed
        // independent of the frame rate.
        if (now - lastFrame > 30L) {
            lastFrame = now;
            float amp = trauma * trauma; // trauma^2 -> décroissance quadratique
            lastYaw = (float) ((Math.random() * 2 - 1) * MAX_YAW * amp);
            lastPitch = (float) ((Math.random() * 2 - 1) * MAX_PITCH * amp);
        }
        event.setYaw(event.getYaw() + lastYaw);
        event.setPitch(event.getPitch() + lastPitch);
        // Roll uses a quarter of the yaw offset, so it moves in step with the yaw.
        event.setRoll(event.getRoll() + lastYaw * 0.25f);
    }

}
