/*
 * Keeps a client-side map from event UUIDs to registered dynamic textures. get returns a stored
 * id, or sends one RequestEventImagePacket per id and returns null until receive handles the
 * reply. The requested and failed sets stop repeat requests while a reply is pending or after
 * decoding has failed. receive decodes the PNG, registers it under a path made from the UUID
 * without dashes, and records it. invalidate and clear reset the state, so the next get asks the
 * server again. The editor preview always uses one fixed id, so each preview replaces the last.
 */
package com.solvinix.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.solvinix.network.RequestEventImagePacket;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** Caches event images (and the editor preview) as DynamicTextures. */
public final class EventImages {
    private EventImages() {}

    private static final Map<UUID, ResourceLocation> textures = new HashMap<>();
    private static final Set<UUID> requested = new HashSet<>();
    private static final Set<UUID> failed = new HashSet<>();

    public static void receive(UUID eventId, byte[] png) {
        // The id leaves the pending set before decoding, so a failed decode moves it to failed
        // instead of leaving it stuck as requested.
        requested.remove(eventId);
        try {
            NativeImage img = NativeImage.read(new ByteArrayInputStream(png));
            DynamicTexture tex = new DynamicTexture(img);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ranks",
                    "event/" + eventId.toString().replace("-", ""));
            Minecraft.getInstance().getTextureManager().register(id, tex);
            textures.put(eventId, id);
            // A successful load clears an earlier failure for this id.
            failed.remove(eventId);
        } catch (Exception e) {
            failed.add(eventId); // don't re-request every frame on a corrupt image
        }
    }

    /** Returns the texture id if loaded, else requests it from the server and returns null. */
    public static ResourceLocation get(UUID eventId) {
        ResourceLocation rl = textures.get(eventId);
        if (rl != null) return rl;
        // An id is requested only when it is neither pending nor failed, so get can be called
        // every frame without flooding the server.
        if (!requested.contains(eventId) && !failed.contains(eventId)) {
            requested.add(eventId);
            PacketDistributor.sendToServer(new RequestEventImagePacket(eventId), new CustomPacketPayload[0]);
        }
        return null;
    }

    /** Register an already-encoded PNG (the editor's live preview). Returns its texture id, or null on failure. */
    public static ResourceLocation registerPreview(byte[] png) {
        try {
            NativeImage img = NativeImage.read(new ByteArrayInputStream(png));
            DynamicTexture tex = new DynamicTexture(img);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ranks", "event_preview");
            // Registering under the same fixed id replaces the previous preview texture.
            Minecraft.getInstance().getTextureManager().register(id, tex);
            return id;
        } catch (Exception e) {
            return null;
        }
    }

    public static void invalidate(UUID eventId) {
        // Removing the id from all three collections makes the next get send a fresh request.
        textures.remove(eventId);
        requested.remove(eventId);
        failed.remove(eventId);
    }

    public static void clear() {
        textures.clear();
        requested.clear();
        failed.clear();
    }
}
