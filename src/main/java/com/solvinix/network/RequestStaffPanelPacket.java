/*
 * Serves the staff panel view: on the server thread it checks ranks.mod.panel through StaffPerms,
 * replies with a red refusal naming the node when denied, and otherwise sends a
 * StaffPanelResponsePacket built for the requester from the server and the client's search query.
 */
package com.solvinix.network;

import com.solvinix.moderation.StaffPerms;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client (panneau staff) → Server : demande la vue du panneau.
 * Vérifie la permission serveur {@code ranks.mod.panel}.
 */
public record RequestStaffPanelPacket(String query) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestStaffPanelPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_staff_panel"));

    /**
     * Only the query string travels on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestStaffPanelPacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> buf.writeUtf(val.query()),
                    buf -> new RequestStaffPanelPacket(buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final RequestStaffPanelPacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            // The check runs on the server, so a client that opens the panel without the
            // permission still gets no data.
            if (!StaffPerms.can(player, "ranks.mod.panel")) {
                player.sendSystemMessage(Component.literal("Permission refusee (ranks.mod.panel).")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            PacketDistributor.sendToPlayer(player,
                    StaffPanelResponsePacket.buildFor(player, player.server, msg.query()));
        });
    }
}
