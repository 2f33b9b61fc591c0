/*
 * Teleports the requesting player to a warp. For a player other than the owner, it also counts the
 * visit. The handler runs on the server thread and resolves the warp and its dimension, each with
 * a message on failure. Visits by the owner are never recorded. A non-owner's visit is added, and
 * when addVisit reports a new visitor, the owner is granted the configured reputation through
 * WarpNet. The sender then gets a rebuilt warps list.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.Warp;
import com.solvinix.data.WarpRegistry;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-bound: teleport the viewer to a warp. A new visitor
 * other than the owner also feeds the owner's reputation through
 * {@link WarpNet#awardOwnerReputation}.
 */
public record VisitWarpPacket(UUID warpId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<VisitWarpPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "visit_warp"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VisitWarpPacket> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> buf.writeUUID(v.warpId()),
            buf -> new VisitWarpPacket(buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(VisitWarpPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            WarpRegistry reg = Ranks.getWarps();
            if (reg == null) return;
            Warp w = reg.get(msg.warpId());
            if (w == null) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Ce warp n'existe plus.").withStyle(ChatFormatting.RED)));
                return;
            }
            ServerLevel level = Ranks.levelByDim(w.dim);
            if (level == null) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("La dimension de ce warp est indisponible.")
                                .withStyle(ChatFormatting.RED)));
                return;
            }
            // The owner's own teleports neither add a visit nor grant reputation.
            boolean isOwner = p.getUUID().equals(w.ownerUuid);
            boolean newVisitor = false;
            if (!isOwner) {
                // newVisitor takes whatever addVisit returns; markDirty runs on every non-owner
                // visit, whether or not the visitor is new.
                newVisitor = w.addVisit(p.getUUID());
                reg.markDirty();
            }
            // The teleport happens after the visit is recorded, so the data is already updated if
            // later steps fail.
            p.teleportTo(level, w.x, w.y, w.z, w.yaw, w.pitch);
            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal((isOwner ? "Teleporte a ton warp " : "Teleporte au warp ")).withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(w.name).withStyle(ChatFormatting.WHITE))
                    .append(isOwner ? Component.empty()
                            : Component.literal(" de " + w.ownerName).withStyle(ChatFormatting.GRAY)));
            // WarpNet.awardOwnerReputation returns early for a non-positive configured amount or a
            // staff owner, so a new visitor does not always yield reputation.
            if (newVisitor) {
                WarpNet.awardOwnerReputation(w.ownerUuid, Ranks.getConfig().getWarpVisitReputation(),
                        "un joueur a visite ton warp «" + w.name + "»");
            }
            // Sends the sender a rebuilt warps list after the visit.
            PacketDistributor.sendToPlayer(p, WarpsListResponsePacket.buildFor(p));
        });
    }
}
