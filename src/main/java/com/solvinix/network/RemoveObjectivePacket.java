/*
 * Lets an operator delete an objective definition by id. The handler requires permission level 2
 * and looks the objective up first, so an unknown id gets an error message. It then removes the
 * objective and saves the objective list to disk. A fresh SyncRankDefinitionsPacket goes to every
 * online player so all clients get the updated lists, and the admin's manage-objectives screen is
 * reopened.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.integration.HudCreatorIntegration;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RemoveObjectivePacket(String objectiveId) implements CustomPacketPayload {

    public static final Type<RemoveObjectivePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "remove_objective"));

    /**
     * Encoding goes through write and read, which must stay symmetric: one UTF string each way.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoveObjectivePacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> val.write(buf), RemoveObjectivePacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void write(RegistryFriendlyByteBuf buf) { buf.writeUtf(objectiveId); }
    public static RemoveObjectivePacket read(RegistryFriendlyByteBuf buf) { return new RemoveObjectivePacket(buf.readUtf()); }

    public static void handle(RemoveObjectivePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer admin = (ServerPlayer) ctx.player();
            // Senders below op level 2 are dropped with no message at all.
            if (!admin.hasPermissions(2)) return;

            // The lookup happens before removal so the objective's display name is still at hand
            // for the confirmation message.
            ObjectiveDefinition obj = Ranks.getGradeLoader().getObjectiveById(msg.objectiveId());
            if (obj == null) {
                admin.sendSystemMessage(Component.literal("Objectif introuvable: " + msg.objectiveId()).withStyle(net.minecraft.ChatFormatting.RED));
                return;
            }

            Ranks.getGradeLoader().removeObjective(msg.objectiveId());
            // Saving right after the removal keeps the stored objective list in step with the
            // in-memory one.
            Ranks.getGradeLoader().saveObjectivesToDisk();
            admin.sendSystemMessage(Component.literal("[Ranks] Objectif supprime: " + obj.displayName()).withStyle(net.minecraft.ChatFormatting.YELLOW));

            // A single packet carrying the full grade and objective lists is built once and sent
            // to every online player, the admin included.
            SyncRankDefinitionsPacket packet = new SyncRankDefinitionsPacket(
                    Ranks.getGradeLoader().getGrades(), Ranks.getGradeLoader().getAllObjectives(),
                    HudCreatorIntegration.isAvailable());
            for (ServerPlayer player : admin.server.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(player, packet);
            }

            // Reouvrir le menu GUI
            PacketDistributor.sendToPlayer(admin, new OpenManageObjectivesPacket());
        });
    }
}
