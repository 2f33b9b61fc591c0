/*
 * Answers a client's request for the rally course list, but only for players with permission level
 * 2 or the ranks.event.manage staff grant.
 */
package com.solvinix.network;

import com.solvinix.permission.RanksPermissionHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server : demande la liste des parcours (réservé aux gestionnaires d'événements). */
public record RequestRallyCoursesPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestRallyCoursesPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_rally_courses"));

    /**
     * The record has no fields, so nothing is written and a fresh instance is made on read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestRallyCoursesPacket> STREAM_CODEC =
            StreamCodec.of((buf, v) -> {}, buf -> new RequestRallyCoursesPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final RequestRallyCoursesPacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            // Unauthorized requests are dropped without any reply or message, so the client simply
            // receives nothing.
            if (!(p.hasPermissions(2) || RanksPermissionHandler.staffGrants(p, "ranks.event.manage"))) return;
            PacketDistributor.sendToPlayer(p, RallyCoursesResponsePacket.build());
        });
    }
}
