/*
 * Teleports the requesting player to an event's saved position and records them as a participant.
 * The handler works on the server thread. It rejects unknown events, and for happenings it
 * enforces the ACTIVE state. Non-staff players only receive the coordinates of a happening; staff
 * and all other event types continue to the teleport. After a successful teleport, the sender gets
 * a confirmation and a refreshed events list.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.GameEvent;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StaffRank;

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

/** Server-bound: teleport the viewer to an event. Happenings are rejected until active. */
public record VisitEventPacket(UUID eventId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<VisitEventPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "visit_event"));

    /**
     * The only payload is the event UUID.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VisitEventPacket> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> buf.writeUUID(v.eventId()),
            buf -> new VisitEventPacket(buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(VisitEventPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            EventRegistry reg = Ranks.getEvents();
            if (reg == null) return;
            GameEvent e = reg.get(msg.eventId());
            // A stale id from an old list gets a message rather than silent failure, unlike a
            // missing registry.
            if (e == null) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Cet evenement n'existe plus.").withStyle(ChatFormatting.RED)));
                return;
            }
            if (e.type == GameEvent.Type.HAPPENING) {
                // Only while active. Non-staff get the location to walk to;
                // staff fall through to a direct teleport.
                if (e.state != GameEvent.State.ACTIVE) {
                    p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(
                                    "Ce happening n'a pas encore commence — le lieu sera revele a l'heure prevue !")
                                    .withStyle(ChatFormatting.YELLOW)));
                    return;
                }
                RanksDatabase db = Ranks.getDatabase();
                // A missing database or a missing record both leave pd null, and that player is
                // then treated as non-staff.
                PlayerRankData pd = db != null ? db.get(p.getUUID()) : null;
                boolean staff = pd != null && pd.getStaffRank() != StaffRank.NONE;
                if (!staff) {
                    p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal("Rends-toi sur place : " + (int) e.x + ", " + (int) e.y
                                    + ", " + (int) e.z + "  —  suis la boussole au-dessus de ta barre d'objets !")
                                    .withStyle(ChatFormatting.AQUA)));
                    return;
                }
            }
            // Reached by every non-happening event and by staff on an active happening; the
            // dimension is resolved from the stored e.dim.
            ServerLevel level = Ranks.levelByDim(e.dim);
            if (level == null) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("La dimension de cet evenement est indisponible.")
                                .withStyle(ChatFormatting.RED)));
                return;
            }
            // add returns true only for a first visit, so repeat visits do not dirty the registry;
            // the participant is recorded before the teleport.
            if (e.participants.add(p.getUUID())) reg.markDirty();
            p.teleportTo(level, e.x, e.y, e.z, e.yaw, e.pitch);
            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Teleporte a l'evenement ").withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(e.title == null ? "" : e.title).withStyle(ChatFormatting.WHITE)));
            // The refreshed list reflects the updated participants set.
            PacketDistributor.sendToPlayer(p, EventsListResponsePacket.buildFor(p));
        });
    }
}
