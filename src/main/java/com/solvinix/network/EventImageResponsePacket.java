/*
 * Delivers an event's image bytes to the client, keyed by the event UUID. handle passes the UUID
 * and the raw array to EventImages.receive on the client thread.
 */
package com.solvinix.network;

import com.solvinix.client.EventImages;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C : image d'un événement, transmise au client.
 * Taille max côté codec : 900 Ko.
 */
public record EventImageResponsePacket(UUID eventId, byte[] png) implements CustomPacketPayload {

    public static final Type<EventImageResponsePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("ranks", "event_image_response"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EventImageResponsePacket> STREAM_CODEC =
        StreamCodec.of(
            (b, v) -> { b.writeUUID(v.eventId()); b.writeByteArray(v.png()); },
            b -> new EventImageResponsePacket(b.readUUID(), b.readByteArray(900 * 1024))
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(EventImageResponsePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> EventImages.receive(msg.eventId(), msg.png()));
    }
}
