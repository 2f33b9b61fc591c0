/*
 * Handles a field-less request for the current rank leaderboard by building a
 * RanksTopResponsePacket for the requesting player and sending it back to them alone.
 */
package com.solvinix.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server : demande le top des rangs actuels. */
public record RequestRanksTopPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestRanksTopPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_ranks_top"));

    /**
     * No fields, so nothing is encoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestRanksTopPacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> {}, buf -> new RequestRanksTopPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final RequestRanksTopPacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            // No permission check applies; buildFor receives the requester, so the response can
            // depend on who asked.
            PacketDistributor.sendToPlayer(player, RanksTopResponsePacket.buildFor(player));
        });
    }
}
