/*
 * Lets a staff client validate or unvalidate one objective for a target player. The server-side
 * handler requires permission level 2, checks that the objective exists and that the target has
 * stored data, and then changes that data. If the target is online, it receives a fresh
 * SyncPlayerRankPacket, plus a chat notice when the objective was validated. The admin then always
 * gets an OpenAdminObjectivesPacket with the target's current grade and validated set.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.data.PlayerRankData;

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
 * Client → Server : toggle the validation status of an objective for a player (staff only).
 */
public record ToggleObjectivePacket(UUID targetUuid, String objectiveId, boolean validate)
        implements CustomPacketPayload {

    /**
     * The payload id ranks:toggle_objective must match on both sides.
     */
    public static final Type<ToggleObjectivePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "toggle_objective"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleObjectivePacket> STREAM_CODEC =
            StreamCodec.of(
                (buf, val) -> val.write(buf),
                buf -> read(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The fields are written as UUID, objective id, then the flag, and read takes them back in
     * that same order.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(targetUuid);
        buf.writeUtf(objectiveId);
        buf.writeBoolean(validate);
    }

    public static ToggleObjectivePacket read(RegistryFriendlyByteBuf buf) {
        return new ToggleObjectivePacket(buf.readUUID(), buf.readUtf(), buf.readBoolean());
    }

    public static void handle(ToggleObjectivePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The cast relies on this packet being handled on the server, where the sender is a
            // ServerPlayer.
            ServerPlayer admin = (ServerPlayer) ctx.player();
            // A sender below permission level 2 receives a red denial message, and no data
            // changes.
            if (!admin.hasPermissions(2)) {
                admin.sendSystemMessage(Component.literal("Permission denied.").withStyle(ChatFormatting.RED));
                return;
            }

            // Validate objective exists
            ObjectiveDefinition obj = Ranks.getGradeLoader().getObjectiveById(msg.objectiveId());
            // An unknown objective id is dropped without any reply to the admin.
            if (obj == null) return;

            // The target is looked up by UUID in the database rather than among online players.
            // Only a missing record stops the toggle here, again without a reply.
            PlayerRankData data = Ranks.getDatabase().get(msg.targetUuid());
            if (data == null) return;

            // validate true adds the objective, and false removes it.
            if (msg.validate()) {
                data.validateObjective(msg.objectiveId());
            } else {
                data.unvalidateObjective(msg.objectiveId());
            }

            // Notify the target
            ServerPlayer targetPlayer = admin.server.getPlayerList().getPlayer(msg.targetUuid());
            if (targetPlayer != null) {
                PacketDistributor.sendToPlayer(targetPlayer,
                        SyncPlayerRankPacket.create(data));
                // Only validation produces a chat notice, and unvalidation is silent for the
                // target. The admin panel refresh that follows is sent in either case.
                if (msg.validate()) {
                    targetPlayer.sendSystemMessage(
                            Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                                    .append(Component.literal("Objectif valide : ").withStyle(ChatFormatting.GREEN))
                                    .append(Component.literal(obj.displayName()).withStyle(ChatFormatting.WHITE))
                    );
                }
            }

            // Refresh admin panel
            PacketDistributor.sendToPlayer(admin,
                    new OpenAdminObjectivesPacket(msg.targetUuid(), data.getPlayerName(), data.getGradeIndex(),
                            new java.util.HashSet<>(data.getValidatedObjectives())));
        });
    }
}
