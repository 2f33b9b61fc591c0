/*
 * Handles a client request to delete a scheduled event by id, and runs on the server work queue.
 * The sender needs permission level 2 or the "ranks.event.manage" staff grant. The event is looked
 * up, the scheduler is told about it, and then it is removed from the registry. The sender gets a
 * chat confirmation and a rebuilt event list.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.GameEvent;
import com.solvinix.events.HappeningScheduler;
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

/**
 * Client demande la suppression d'un evenement. Staff-only.
 */
public record DeleteEventPacket(UUID eventId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DeleteEventPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "delete_event"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteEventPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> buf.writeUUID(val.eventId()),
                    buf -> new DeleteEventPacket(buf.readUUID())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(DeleteEventPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            // Either check is enough, level 2 or the staff grant. Players with neither are dropped
            // with no message.
            if (!p.hasPermissions(2) && !RanksPermissionHandler.staffGrants(p, "ranks.event.manage")) return;
            EventRegistry reg = Ranks.getEvents();
            // With no event registry loaded, the request is ignored without feedback.
            if (reg == null) return;
            GameEvent e = reg.get(msg.eventId());
            // An unknown id, such as an event already deleted from another screen, ends here
            // silently.
            if (e == null) return;
            // Previent le planificateur avant de retirer l'evenement.
            HappeningScheduler.onEventDeleted(e);
            // The event object e was read before removal, so its title can still be shown in the
            // confirmation below.
            reg.remove(msg.eventId());
            // A null title is shown as an empty string, so the message still builds.
            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Evenement supprime : ").withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(e.title == null ? "" : e.title).withStyle(ChatFormatting.WHITE)));
            // Push updated list
            PacketDistributor.sendToPlayer(p, EventsListResponsePacket.buildFor(p));
        });
    }
}
