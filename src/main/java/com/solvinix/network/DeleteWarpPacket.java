/*
 * Handles a client request to delete a warp by id, and runs on the server thread. The warp must
 * exist, and the sender must own it or hold any staff rank other than NONE. Anyone else gets a red
 * refusal and nothing changes. On success the warp is removed, its name is echoed back, and the
 * sender's warp list is rebuilt and sent.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.StaffRank;
import com.solvinix.data.Warp;
import com.solvinix.data.WarpRegistry;

import java.util.UUID;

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
 * C->S : demande de suppression d'un warp.
 */
public record DeleteWarpPacket(UUID warpId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DeleteWarpPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "delete_warp"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteWarpPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> buf.writeUUID(val.warpId()),
                    buf -> new DeleteWarpPacket(buf.readUUID())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(DeleteWarpPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            WarpRegistry reg = Ranks.getWarps();
            // With no warp registry loaded, the request is ignored without feedback.
            if (reg == null) return;
            Warp w = reg.get(msg.warpId());
            // An unknown id, such as a warp someone already removed, ends here with no message.
            if (w == null) return;
            // Seul le proprietaire — ou un membre du staff — peut supprimer.
            PlayerRankData data = Ranks.getDatabase() != null ? Ranks.getDatabase().get(p.getUUID()) : null;
            // When the database is missing or has no record for the sender, data is null and staff
            // is false. In that case only ownership can allow the delete.
            boolean staff = data != null && data.getStaffRank() != StaffRank.NONE;
            if (!w.ownerUuid.equals(p.getUUID()) && !staff) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Ce warp ne t'appartient pas.").withStyle(ChatFormatting.RED)));
                return;
            }
            // w was read before removal, so its name is still available for the confirmation.
            reg.remove(msg.warpId());
            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Warp supprime : ").withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(w.name).withStyle(ChatFormatting.WHITE)));
            // Push updated list
            PacketDistributor.sendToPlayer(p, WarpsListResponsePacket.buildFor(p));
        });
    }
}
