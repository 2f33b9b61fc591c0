/*
 * Lets staff turn a stored rally course into a scheduled game event. handle runs on the main
 * thread and checks the sender's rights, then loads the course and requires at least two
 * waypoints. It clamps the duration and start time and builds a GameEvent anchored at the first
 * waypoint, then adds it to the event registry. Afterwards it may broadcast a schedule
 * announcement, then sends the sender feedback and a refreshed events list. writeTo and readFrom
 * encode the four fields in one fixed order.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.GameEvent;
import com.solvinix.data.RallyCourse;
import com.solvinix.permission.RanksPermissionHandler;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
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
 * Client → serveur : lance un parcours existant comme RALLYE (event planifié).
 * Revalidé serveur (staff) ; le parcours est relu par id et son premier
 * waypoint devient le point de départ de l'event. Réservé au staff.
 */
public record StartRallyPacket(UUID courseId, long startAt, int durationMinutes,
                               int reputationReward) implements CustomPacketPayload {

    public static final Type<StartRallyPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "start_rally"));

    /**
     * The codec goes through writeTo and readFrom, which must keep the order UUID, long, int, int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartRallyPacket> STREAM_CODEC =
            StreamCodec.of((buf, value) -> writeTo(buf, value), buf -> readFrom(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final StartRallyPacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The cast assumes the sender is a server-side player.
            ServerPlayer p = (ServerPlayer) ctx.player();
            // The request needs operator level 2 or the "ranks.event.manage" staff grant;
            // otherwise it is dropped without any feedback.
            if (!p.hasPermissions(2) && !RanksPermissionHandler.staffGrants(p, "ranks.event.manage")) return;
            EventRegistry events = Ranks.getEvents();
            // A missing course registry is treated the same as a missing course.
            RallyCourse c = (Ranks.getRallyCourses() != null) ? Ranks.getRallyCourses().get(msg.courseId()) : null;
            if (events == null || c == null) { feedback(p, "Ce parcours n'existe plus.", ChatFormatting.RED); return; }
            if (c.waypoints.size() < 2) {
                feedback(p, "Il faut au moins un depart et une arrivee (2 points) pour lancer ce rallye.", ChatFormatting.RED);
                return;
            }
            long now = System.currentTimeMillis();
            // Duration is clamped to between 5 and 1440 minutes: 0 becomes 5 and 2000 becomes
            // 1440.
            int minutes = Math.max(5, Math.min(24 * 60, msg.durationMinutes()));
            // A start time in the past is moved to now, which starts the rally at once.
            long start = Math.max(now, msg.startAt());

            GameEvent e = new GameEvent(UUID.randomUUID());
            e.type = GameEvent.Type.SCHEDULED;
            e.kind = "rallye";
            // variant stores the course id as text, linking the event back to its course.
            e.variant = c.id.toString();
            e.title = "Rallye : " + c.name;
            e.description = "Un rallye a " + c.waypoints.size() + " points ! Suis la boussole de point en point, "
                    + "du depart a l'arrivee. Chaque arrivant est recompense — le premier decroche le badge "
                    + "et une recompense DOUBLE.";
            e.iconItem = "minecraft:recovery_compass";
            e.dim = c.dim;
            // Each waypoint is read as x, y, z at indices 0 to 2.
            double[] startWp = c.waypoints.get(0); // 1ER waypoint = DEPART
            e.x = startWp[0]; e.y = startWp[1]; e.z = startWp[2];
            // endAt adds the clamped duration in milliseconds: 90 minutes gives start plus
            // 5,400,000.
            e.createdAt = now; e.startAt = start; e.endAt = start + minutes * 60_000L;
            e.state = GameEvent.State.ANNOUNCED;
            // A negative reward sent by the client is raised to 0.
            e.reward.reputation = Math.max(0, msg.reputationReward());
            e.createdBy = p.getUUID();
            events.add(e);

            // Only starts more than one second ahead count as scheduled and get a server-wide
            // announcement. The date uses the server's default time zone and French day names.
            if (start > now + 1_000L) {
                String when = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault())
                        .format(DateTimeFormatter.ofPattern("EEEE dd/MM 'a' HH:mm", Locale.FRENCH));
                p.server.getPlayerList().broadcastSystemMessage(
                        Component.literal("[Evenement] ").withStyle(ChatFormatting.GOLD)
                                .append(Component.literal("\uD83D\uDCC5 \u00AB " + e.title + " \u00BB " + when
                                        + " \u2014 ouvre le Calendrier (R).").withStyle(ChatFormatting.GRAY)), false);
            }
            // The same one-second threshold chooses between the "scheduled" and "launched"
            // messages.
            feedback(p, start > now + 1_000L
                    ? "Rallye programme : " + e.title : "Rallye lance : " + e.title, ChatFormatting.GREEN);
            // Only the author receives the updated events list.
            PacketDistributor.sendToPlayer(p,
                    EventsListResponsePacket.buildFor(p)); // refresh auteur
        });
    }

    private static void feedback(ServerPlayer p, String msg, ChatFormatting color) {
        p.sendSystemMessage(Component.literal("[Rallye] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(msg).withStyle(color)));
    }

    /**
     * Reads in the order writeTo writes.
     */
    private static StartRallyPacket readFrom(RegistryFriendlyByteBuf buf) {
        return new StartRallyPacket(buf.readUUID(), buf.readLong(), buf.readInt(), buf.readInt());
    }

    private static void writeTo(RegistryFriendlyByteBuf buf, StartRallyPacket v) {
        buf.writeUUID(v.courseId());
        buf.writeLong(v.startAt());
        buf.writeInt(v.durationMinutes());
        buf.writeInt(v.reputationReward());
    }

}
