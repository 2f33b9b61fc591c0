package com.solvinix.client.fx;

import com.mojang.logging.LogUtils;
import com.solvinix.config.RanksClientConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Gestionnaire des effets in-world : maintient la liste des effets actifs,
 * tick, choisit le LOD par distance et rend chaque frame dans l'espace monde
 * relatif à la caméra.
 *
 * Batching : les primitives se bufferisent via MultiBufferSource
 * (ADDITIVE/TRANSLUCENT et RenderTypes texturés) et sont flushées en fin de frame.
 */
public final class ClientFx {

    private ClientFx() {}

    private static final List<FxEffect> EFFECTS = new ArrayList<>();
    /** Créés entre deux ticks : intégrés au prochain tic. */
    private static final List<FxEffect> PENDING = new ArrayList<>();

    /** Horloge globale (ticks) partagée entre les effets. */
    private static long tickCounter = 0L;

    // ---------- LOD par distance ----------

    /**
     * Décide si un effet est spawné, et si oui à quel LOD :
     *  - au-delà de maxDistance -> 0 (skip, jamais de spawn)
     *  - qualité 3 (ULTRA) -> 0.5 au lieu de 0.25 dès 0.7*max
     *  - distance <= 0.4*max (0.7 en qualité 3) -> 1 (plein détail)
     *  - <= 0.7*max -> 0.5 ; au-delà (qualité <= 2) -> 0.25 (léger)
     * Le LOD volontairement GROSSIER (3 paliers) est constant pendant toute
     * une animation : aucun pop visuel pendant le vol.
     */
    public static float lodFor(double d2) {
        double maxD = RanksClientConfig.maxDistance();
        // Distances are compared squared, so d2 must be a squared distance; beyond maxDistance the
        // result is 0, which add() rejects.
        if (d2 > maxD * maxD) return 0f;
        boolean ultra = RanksClientConfig.quality() >= 3;
        double full = maxD * (ultra ? 0.7 : 0.4);
        double mid = maxD * 0.7;
        if (d2 <= full * full) return 1f;
        if (!ultra && d2 <= mid * mid) return 0.5f;
        return ultra ? 0.5f : 0.25f;
    }

    public static void add(FxEffect e) {
        if (e == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        add(e, lodFor(mc.player.position().distanceToSqr(e.anchor())));
    }

    /** Ajoute avec un LOD déjà décidé (enfants : basés sur la distance du parent). */
    public static void add(FxEffect e, float lod) {
        // A lod of 0 or less means skip; effects are also dropped when there is no world or no
        // player.
        if (e == null || lod <= 0f) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        e.setLod(lod);
        // The effect is queued, not added directly, so tick() never changes EFFECTS while it is
        // iterating over it.
        PENDING.add(e);
    }

    public static void addAll(List<FxEffect> list) {
        if (list == null) return;
        for (FxEffect e : list) add(e);
    }

    public static void clear() {
        EFFECTS.clear();
        PENDING.clear();
    }

    public static int count() {
        return EFFECTS.size();
    }

    public static float time(float partial) {
        return tickCounter + partial;
    }

    // ---------- Tick ----------

    public static void tick() {
        tickCounter++;
        CameraShake.tick();
        Minecraft mc = Minecraft.getInstance();
        // Sans monde : tout est vidé ; en pause : les effets n'avancent pas.
        if (mc.level == null) {
            clear();
            return;
        }
        if (mc.isPaused()) return;

        int max = RanksClientConfig.maxEffects();
        if (!PENDING.isEmpty()) {
            EFFECTS.addAll(PENDING);
            PENDING.clear();
        }
        while (EFFECTS.size() > max) EFFECTS.remove(0);

        Iterator<FxEffect> it = EFFECTS.iterator();
        List<FxEffect> spawned = null;
        List<Float> spawnedLod = null;
        while (it.hasNext()) {
            FxEffect e = it.next();
            if (!e.tick()) {
                it.remove();
                // Children created by onFinish are collected and only queued after the loop, so
                // the list being iterated is never changed during iteration.
                List<FxEffect> f = e.onFinish();
                if (f != null) {
                    if (spawned == null) {
                        spawned = new ArrayList<>();
                        spawnedLod = new ArrayList<>();
                    }
                    for (FxEffect c : f) {
                        spawned.add(c);
                        spawnedLod.add(e.lod); // hérite du LOD : pas de pop en cascade
                    }
                }
            }
        }
        if (spawned != null) {
            for (int i = 0; i < spawned.size(); i++) add(spawned.get(i), spawnedLod.get(i));
        }
    }

    // ---------- Render ----------

    /**
     * Ouvre une frame : pousse une pose translatée en coordonnées relatives à la
     * caméra, puis crée le contexte de rendu. L'appelant dépile la pose avant
     * {@link #endFrame}.
     */
    public static FxContext beginFrame(com.mojang.blaze3d.vertex.PoseStack pose,
            net.minecraft.client.Camera camera, float partial) {
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers =
            mc.renderBuffers().bufferSource();

        Vec3 cam = camera.getPosition();
        org.joml.Vector3f l = camera.getLeftVector();
        org.joml.Vector3f u = camera.getUpVector();
        Vec3 camLeft = new Vec3(l.x(), l.y(), l.z());
        Vec3 camUp = new Vec3(u.x(), u.y(), u.z());

        pose.pushPose();
        // After this translate, effects draw in world coordinates; render() must pop the pose
        // before endFrame.
        pose.translate(-cam.x, -cam.y, -cam.z);

        return new FxContext(pose, cam, camLeft, camUp, buffers, mc.font,
            partial, RanksClientConfig.quality(), RanksClientConfig.textured(),
            tickCounter + partial);
    }

    /** Fermeture d'une frame : flush des RenderTypes custom, et du texte s'il a servi. */
    public static void endFrame(FxContext ctx) {
        net.minecraft.client.renderer.MultiBufferSource.BufferSource b = ctx.buffers;
        b.endBatch(FxRenderTypes.ADDITIVE);
        b.endBatch(FxRenderTypes.ADDITIVE_XRAY);
        b.endBatch(FxRenderTypes.TRANSLUCENT);
        // Each texture used this frame has its own RenderType, and each must be flushed
        // separately.
        for (ResourceLocation tex : ctx.usedTextures()) {
            b.endBatch(FxRenderTypes.additiveTex(tex));
        }
        for (ResourceLocation tex : ctx.usedSoftTextures()) {
            b.endBatch(FxRenderTypes.translucentTex(tex));
        }
        // The text batch is only flushed when text was drawn, because endBatch() with no argument
        // flushes the whole shared buffer source.
        if (ctx.textUsed) b.endBatch();
    }

    public static void render(com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.client.Camera camera, float partial) {
        if (EFFECTS.isEmpty()) return;
        FxContext ctx = beginFrame(pose, camera, partial);

        Iterator<FxEffect> itFx = EFFECTS.iterator();
        while (itFx.hasNext()) {
            FxEffect e = itFx.next();
            try {
                e.render(ctx);
            } catch (Throwable t) {
                // Un effet défaillant ne doit pas faire crasher la boucle de rendu.
                itFx.remove();
                LogUtils.getLogger().error("Ranks FX effect removed after a render error", t);
            }
        }

        pose.popPose();
        endFrame(ctx);
    }
}
