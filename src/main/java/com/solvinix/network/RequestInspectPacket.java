/*
 * Lets an operator or a staff member with the history grant inspect another player's rank profile
 * by UUID. The handler checks access and loads the profile from the database. It reports in chat
 * when no profile is found, and otherwise sends the reply built by InspectResponsePacket.buildFor.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.permission.RanksPermissionHandler;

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

public record RequestInspectPacket(UUID targetUuid) implements CustomPacketPayload {

    public static final Type<RequestInspectPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_inspect"));

    /**
     * The payload is a single UUID in both directions.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestInspectPacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> buf.writeUUID(val.targetUuid()), buf -> new RequestInspectPacket(buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestInspectPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            // Either op level 2 or the ranks.mod.history staff grant is enough. A refused request
            // is dropped silently, unlike the death-detail request, which answers with a message.
            if (!player.hasPermissions(2) && !RanksPermissionHandler.staffGrants(player, "ranks.mod.history")) return;

            RanksDatabase db = Ranks.getDatabase();
            // A null database and an unknown UUID both end in the same "profile not found"
            // message.
            PlayerRankData data = db != null ? db.loadOffline(msg.targetUuid()) : null;
            if (data == null) {
                player.sendSystemMessage(Component.literal("Profil introuvable.").withStyle(ChatFormatting.RED));
                return;
            }
            // buildFor gets the viewer, the loaded profile and the server, and its result goes
            // only to the requesting player.
            PacketDistributor.sendToPlayer(player, InspectResponsePacket.buildFor(player, data, player.server));
        });
    }
}
