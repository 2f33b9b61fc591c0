/*
 * Sends one event's image to the requesting player on demand. The handler reads the image bytes
 * from the EventRegistry by event UUID. It replies with an EventImageResponsePacket only when
 * there are bytes to send.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.EventRegistry;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client Ranks → serveur : image d'un événement, à la demande. */
public record RequestEventImagePacket(UUID eventId) implements CustomPacketPayload {

    public static final Type<RequestEventImagePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_event_image"));
    /**
     * The payload is a single UUID in both directions.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestEventImagePacket> STREAM_CODEC =
            StreamCodec.of((buf, v) -> buf.writeUUID(v.eventId()), buf -> new RequestEventImagePacket(buf.readUUID()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestEventImagePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            EventRegistry reg = Ranks.getEvents();
            // If the event registry is not available, the request is dropped with no reply.
            if (reg == null) return;
            byte[] png = reg.readImage(msg.eventId());
            if (png == null || png.length == 0) return;   // pas d'image : rien à envoyer
            // The event id is echoed back with the bytes so the client can match the image to the
            // event it asked for.
            PacketDistributor.sendToPlayer(p, new EventImageResponsePacket(msg.eventId(), png));
        });
    }
}
