/*
 * Client request for the list of events. The payload is empty. The server builds the reply with
 * EventsListResponsePacket.buildFor for the sending player and sends it straight back to that
 * player.
 */
package com.solvinix.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → serveur : demande la liste des événements.
 */
public record RequestEventsPacket() implements CustomPacketPayload {

    public static final Type<RequestEventsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_events"));

    /**
     * An empty codec: nothing is written and nothing is read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestEventsPacket> STREAM_CODEC =
            StreamCodec.of((buf, v) -> {}, buf -> new RequestEventsPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestEventsPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            // buildFor receives the requesting player, so the reply is built for that player and
            // sent only to them.
            PacketDistributor.sendToPlayer(p, EventsListResponsePacket.buildFor(p));
        });
    }
}
