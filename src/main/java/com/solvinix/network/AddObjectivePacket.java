/*
 * Carries a new objective's id, display name, description and grade id from a client to the
 * server, which adds it to the grade loader's objective pool. The codec writes and reads the four
 * strings in one fixed order. On the server thread the handler requires OP level 2 and rejects an
 * unknown grade or an id already in use with a red message. Otherwise it adds and saves the
 * objective, pushes the full grade and objective definitions to every online player, and then
 * tells the sender to reopen the objectives management screen.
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

/** Admin → Server: add a new objective to the grade pool. */
public record AddObjectivePacket(String id, String displayName, String description, String gradeId)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<AddObjectivePacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("ranks", "add_objective"));

    /**
     * Encoding is delegated to write and read, so those two methods must keep the same field
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AddObjectivePacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> val.write(buf), AddObjectivePacket::read);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(id);
        buf.writeUtf(displayName);
        buf.writeUtf(description);
        buf.writeUtf(gradeId);
    }

    /**
     * Reads the strings in the order write emitted them: id, display name, description, grade id.
     */
    public static AddObjectivePacket read(RegistryFriendlyByteBuf buf) {
        return new AddObjectivePacket(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf());
    }

    public static void handle(AddObjectivePacket msg, IPayloadContext ctx) {
        // enqueueWork runs the body on the main server thread, so the grade loader and the player
        // list are touched from the game thread rather than the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer admin = (ServerPlayer) ctx.player();
            // Non-operators are dropped silently, without any message.
            if (!admin.hasPermissions(2)) return;

            // Validate grade exists
            if (Ranks.getGradeLoader().getGradeIndexById(msg.gradeId()) < 0) {
                // A negative index from getGradeIndexById means the grade id is unknown, so
                // nothing is added or saved.
                admin.sendSystemMessage(Component.literal("Grade inconnu: " + msg.gradeId())
                        .withStyle(net.minecraft.ChatFormatting.RED));
                return;
            }

            // Check duplicate ID
            if (Ranks.getGradeLoader().getObjectiveById(msg.id()) != null) {
                // A non-null lookup means the id is taken, and the existing objective is left
                // untouched.
                admin.sendSystemMessage(Component.literal("Un objectif avec l'ID '" + msg.id() + "' existe deja.")
                        .withStyle(net.minecraft.ChatFormatting.RED));
                return;
            }

            ObjectiveDefinition newObj = new ObjectiveDefinition(msg.id(), msg.displayName(),
                    msg.description(), msg.gradeId());
            Ranks.getGradeLoader().addObjective(newObj);
            // The objective is written to disk right after it is added in memory, before any
            // client is told about it.
            Ranks.getGradeLoader().saveObjectivesToDisk();

            admin.sendSystemMessage(Component.literal("[Ranks] Objectif ajoute: " + msg.displayName()
                    + " [" + msg.gradeId() + "]")
                    .withStyle(net.minecraft.ChatFormatting.GREEN));

            // The sync packet carries the complete grade and objective lists plus the HUD
            // integration flag, so each client gets every definition again rather than only the
            // new objective.
            SyncRankDefinitionsPacket packet = new SyncRankDefinitionsPacket(
                    Ranks.getGradeLoader().getGrades(),
                    Ranks.getGradeLoader().getAllObjectives(),
                    HudCreatorIntegration.isAvailable());
            for (ServerPlayer player : admin.server.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(player, packet);
            }
            // Sent after the sync packet on the same connection, so the admin receives the updated
            // definitions before the request to reopen the management screen.
            PacketDistributor.sendToPlayer(admin, new OpenManageObjectivesPacket());
        });
    }
}
