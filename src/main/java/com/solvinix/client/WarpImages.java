package com.solvinix.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.solvinix.network.RequestWarpImagePacket;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Cache client des photos de warps. Demande la photo au serveur la 1re fois
 * (RequestWarpImagePacket), puis la décode dans une DynamicTexture dès sa
 * réception.
 */
public final class WarpImages {
    private WarpImages() {}

    /** Texture prête à blitter, par id de warp. */
    private static final Map<UUID, ResourceLocation> textures = new HashMap<>();
    /** Ids déjà demandés (évite les doublons de requête). */
    private static final Set<UUID> requested = new HashSet<>();
    /** Ids dont le décodage a échoué (évite de retenter en boucle). */
    private static final Set<UUID> failed = new HashSet<>();

    /** Reçoit les octets PNG d'un warp et les enregistre comme texture. */
    public static void receive(UUID warpId, byte[] png) {
        // Cleared first so a later get() can ask again, even if decoding fails below.
        requested.remove(warpId);
        try {
            NativeImage img = NativeImage.read(new ByteArrayInputStream(png));
            DynamicTexture tex = new DynamicTexture(img);
            // Dashes are removed from the UUID so the texture path contains only hex digits.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ranks", "warp/" + warpId.toString().replace("-", ""));
            // Registering under the same id replaces the texture previously loaded for this warp.
            Minecraft.getInstance().getTextureManager().register(id, tex);
            textures.put(warpId, id);
            failed.remove(warpId);
        } catch (Exception e) {
            // The id stays in failed until invalidate, clear or a successful receive, so get()
            // will not request it again.
            failed.add(warpId); // photo illisible (pas un PNG) → inutile de réessayer
        }
    }

    /** Renvoie la texture d'un warp, ou null si pas (encore) de photo. Demande au serveur si besoin. */
    public static ResourceLocation get(UUID warpId) {
        ResourceLocation rl = textures.get(warpId);
        if (rl != null) return rl;
        // At most one request per id is sent while it is pending, and none for ids that failed to
        // decode.
        if (!requested.contains(warpId) && !failed.contains(warpId)) {
            requested.add(warpId);
            PacketDistributor.sendToServer(new RequestWarpImagePacket(warpId));
        }
        return null;
    }

    /** Décode des octets PNG dans une DynamicTexture temporaire (aperçu avant envoi). */
    public static ResourceLocation registerPreview(byte[] png) {
        try {
            NativeImage img = NativeImage.read(new ByteArrayInputStream(png));
            DynamicTexture tex = new DynamicTexture(img);
            // Every preview uses the same id, so a new capture replaces the previous preview
            // texture.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ranks", "warp_preview");
            Minecraft.getInstance().getTextureManager().register(id, tex);
            return id;
        } catch (Exception e) {
            // Unreadable bytes give null, and the screens then show no preview.
            return null;
        }
    }

    /** Supprime une photo (ex : avant changement de photo) pour forcer le recache. */
    public static void invalidate(UUID warpId) {
        textures.remove(warpId);
        requested.remove(warpId);
        failed.remove(warpId);
    }

    public static void clear() {
        textures.clear();
        requested.clear();
        failed.clear();
    }
}
