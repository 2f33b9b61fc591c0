/*
 * Handles a client request to start a happening right away. The server-side handler checks that
 * the sender is an operator at permission level 2 or holds the staff node ranks.event.manage, then
 * asks HappeningScheduler to spawn one. On success the sender gets a rebuilt events list, and on
 * failure a red chat message. A sender with neither permission gets nothing back.
 */
package com.solvinix.network;

import com.solvinix.events.HappeningScheduler;
import com.solvinix.permission.RanksPermissionHandler;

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
 * Force l'apparition immédiate d'un happening. Réservé à un admin (permission opé) ou
 * à un staff porteur de "ranks.event.manage". Réponse = EventsListResponsePacket rafraîchi.
 */
public record ForceHappeningPacket() implements CustomPacketPayload {

    public static final Type<ForceHappeningPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "force_happening"));

    /**
     * The payload has no fields, so the encoder writes nothing and the decoder builds a fresh
     * empty instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ForceHappeningPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, pkt) -> {},
            buf -> new ForceHappeningPacket()
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ForceHappeningPacket msg, IPayloadContext ctx) {
        // The work runs on the main server thread rather than the network thread, where the
        // scheduler and player state are touched.
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            // Either check is enough, and a refused request is dropped silently with no reply.
            if (!p.hasPermissions(2) && !RanksPermissionHandler.staffGrants(p, "ranks.event.manage")) return;
            boolean ok = HappeningScheduler.forceSpawn(p.server);
            if (ok) {
                PacketDistributor.sendToPlayer(p, EventsListResponsePacket.buildFor(p));
            } else {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Impossible de lancer un happening maintenant.")
                        .withStyle(ChatFormatting.RED)));
            }
        });
    }
}
