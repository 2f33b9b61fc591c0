/*
 * Answers a client's request for the players it may validate for promotion. The request carries no
 * data. The handler loads the sender's rank data and asks PeerValidationService for the eligible
 * targets and for the sender's validator cooldown expiry. It sends both back together in one
 * EligibleTargetsResponsePacket.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.promotion.PeerValidationService;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Le client demande la liste des cibles qu'il peut valider pour la promotion.
 */
public record RequestEligibleTargetsPacket() implements CustomPacketPayload {

    public static final Type<RequestEligibleTargetsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_eligible_targets"));

    /**
     * With no fields, the encoder writes nothing and the decoder reads nothing but still yields a
     * new instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestEligibleTargetsPacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> {}, buf -> new RequestEligibleTargetsPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestEligibleTargetsPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            // The sender's own record is looked up by their UUID.
            PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
            // With no rank data the client receives no response at all, not an empty list.
            if (data == null) return;

            List<PeerValidationService.EligibleTarget> targets = PeerValidationService.getEligibleTargets(data);
            // The expiry travels with the list, so the client gets targets and cooldown state in a
            // single reply.
            long expiry = PeerValidationService.getValidatorCooldownExpiry(data);

            PacketDistributor.sendToPlayer(player, new EligibleTargetsResponsePacket(targets, expiry));
        });
    }
}
