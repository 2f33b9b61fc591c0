/*
 * Answers a client's request for the warp list. The payload carries no data, so its codec always
 * yields one fixed instance. Handling builds a WarpsListResponsePacket for the sender on the
 * server thread and sends it back to that same player.
 */
package com.solvinix.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestWarpsPacket() implements CustomPacketPayload {

    public static final Type<RequestWarpsPacket> TYPE=
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks","request_warps"));

    public static final StreamCodec<RegistryFriendlyByteBuf,RequestWarpsPacket> STREAM_CODEC=
            StreamCodec.unit(new RequestWarpsPacket());

    @Override
    public Type<? extends CustomPacketPayload> type(){ return TYPE; }

    public static void handle(RequestWarpsPacket msg, IPayloadContext ctx){
        // The reply is built inside queued work, so the warp data is read on the main server
        // thread rather than the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player=(ServerPlayer)ctx.player();
            PacketDistributor.sendToPlayer(player, WarpsListResponsePacket.buildFor(player));
        });
    }
}
