/*
 * Applies one edit from the rally course editor to the server's course registry, chosen by an int
 * action code. Senders need permission level 2 or the "ranks.event.manage" grant. CREATE builds a
 * new course under the client-sent id. Every other action first looks up the existing course and
 * reports if it is gone. Waypoint and radius edits are bounds-checked and followed by reg.save(),
 * and past the lookup the full course list is always resent so the editor matches the server.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.RallyCourse;
import com.solvinix.data.RallyCourseRegistry;
import com.solvinix.permission.RanksPermissionHandler;

import java.util.Collections;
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

public record EditRallyCoursePacket(
        int action,
        UUID courseId,
        String text,
        int index,
        double value
) implements CustomPacketPayload {

    /**
     * Action codes are carried in the action field. Once the course is found, a code outside these
     * matches no case and only causes the list to be resent.
     */
    public static final int CREATE = 0;
    public static final int RENAME = 1;
    public static final int DELETE = 2;
    public static final int ADD_WAYPOINT = 3;
    public static final int REMOVE_WAYPOINT = 4;
    public static final int MOVE_UP = 5;
    public static final int MOVE_DOWN = 6;
    public static final int TELEPORT = 7;
    public static final int SET_RADIUS = 8;

    public static final CustomPacketPayload.Type<EditRallyCoursePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "edit_rally_course"));

    /**
     * The field order here must match the decoder's read order: action, courseId, text, index,
     * value. Each action uses only the fields it needs. For example, RENAME reads text, MOVE_UP
     * reads index and SET_RADIUS reads value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditRallyCoursePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> {
                        buf.writeInt(val.action());
                        buf.writeUUID(val.courseId());
                        buf.writeUtf(val.text());
                        buf.writeInt(val.index());
                        buf.writeDouble(val.value());
                    },
                    buf -> new EditRallyCoursePacket(buf.readInt(), buf.readUUID(), buf.readUtf(), buf.readInt(), buf.readDouble())
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(EditRallyCoursePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            if (!p.hasPermissions(2) && !RanksPermissionHandler.staffGrants(p, "ranks.event.manage")) return;
            RallyCourseRegistry reg = Ranks.getRallyCourses();
            if (reg == null) return;

            // CREATE is handled before the lookup because the course does not exist yet. The
            // packet's courseId becomes its id.
            if (msg.action() == CREATE) {
                // A null or blank name such as "   " is rejected with a message, and nothing is
                // created.
                String name = msg.text() == null ? "" : msg.text().trim();
                if (name.isEmpty()) { feedback(p, "Donne un nom au parcours.", ChatFormatting.RED); return; }
                RallyCourse c = new RallyCourse(msg.courseId());
                c.name = name;
                // The course is bound to the dimension the creator stands in. Waypoints can later
                // be added only from that dimension.
                c.dim = p.level().dimension().location().toString();
                // Uses the configured waypoint radius, or 20.0 when no config is loaded.
                c.radius = Ranks.getConfig() != null ? Ranks.getConfig().getRallyWaypointRadius() : 20.0;
                c.createdBy = p.getUUID();
                c.createdAt = System.currentTimeMillis();
                reg.add(c);
                feedback(p, "Parcours cree : " + name + " — ajoute maintenant ses points (depart, etapes, arrivee).",
                        ChatFormatting.GREEN);
                PacketDistributor.sendToPlayer(p, RallyCoursesResponsePacket.build());
                return;
            }

            RallyCourse c = reg.get(msg.courseId());
            // A stale id, such as a course deleted in another editor, gets a message and a fresh
            // list so the client drops it.
            if (c == null) {
                feedback(p, "Ce parcours n'existe plus.", ChatFormatting.RED);
                PacketDistributor.sendToPlayer(p, RallyCoursesResponsePacket.build());
                return;
            }
            switch (msg.action()) {
                case RENAME -> {
                    String name = msg.text() == null ? "" : msg.text().trim();
                    // A blank name is ignored without feedback, and the old name is kept.
                    if (!name.isEmpty()) { c.name = name; reg.save(); }
                }
                case DELETE -> {
                    reg.remove(c.id);
                    feedback(p, "Parcours supprime : " + c.name, ChatFormatting.YELLOW);
                }
                case ADD_WAYPOINT -> {
                    // Le point doit etre place depuis la dimension du parcours.
                    if (!p.level().dimension().location().toString().equals(c.dim)) {
                        feedback(p, "Ce parcours est dans " + c.dim + " — place ses points depuis cette dimension.",
                                ChatFormatting.RED);
                    } else {
                        // Each waypoint is the sender's exact position, stored as {x, y, z}. The
                        // number reported is the new list size, so the first point added reads
                        // "Point 1".
                        c.waypoints.add(new double[]{ p.getX(), p.getY(), p.getZ() });
                        reg.save();
                        feedback(p, "Point " + c.waypoints.size() + " ajoute a ta position.", ChatFormatting.GREEN);
                    }
                }
                case REMOVE_WAYPOINT -> {
                    // Out-of-range indexes do nothing.
                    if (msg.index() >= 0 && msg.index() < c.waypoints.size()) {
                        c.waypoints.remove(msg.index());
                        reg.save();
                    }
                }
                case MOVE_UP -> {
                    // Index 0 is already first, so MOVE_UP needs index > 0. With 3 points, index 2
                    // swaps with index 1.
                    if (msg.index() > 0 && msg.index() < c.waypoints.size()) {
                        Collections.swap(c.waypoints, msg.index(), msg.index() - 1);
                        reg.save();
                    }
                }
                case MOVE_DOWN -> {
                    // The upper bound is size - 1 because the last point cannot move down. With an
                    // empty list that bound is -1, so no index passes.
                    if (msg.index() >= 0 && msg.index() < c.waypoints.size() - 1) {
                        Collections.swap(c.waypoints, msg.index(), msg.index() + 1);
                        reg.save();
                    }
                }
                case TELEPORT -> {
                    if (msg.index() >= 0 && msg.index() < c.waypoints.size()) {
                        // The teleport targets the course's stored dimension, which may differ
                        // from the sender's. It keeps the sender's current yaw and pitch.
                        ServerLevel lvl = Ranks.levelByDim(c.dim);
                        if (lvl == null) {
                            feedback(p, "La dimension de ce parcours est indisponible.", ChatFormatting.RED);
                        } else {
                            double[] wp = c.waypoints.get(msg.index());
                            p.teleportTo(lvl, wp[0], wp[1], wp[2], p.getYRot(), p.getXRot());
                            // The position shown is 1-based, so index 0 of 4 points reads "1/4".
                            feedback(p, "Teleporte au point " + (msg.index() + 1) + "/" + c.waypoints.size()
                                    + " de « " + c.name + " ».", ChatFormatting.GREEN);
                        }
                    }
                }
                case SET_RADIUS -> {
                    // The radius is clamped to 4.0..200.0. A request of 250 gives 200.0, and a
                    // request of 1.5 gives 4.0.
                    c.radius = Math.max(4.0, Math.min(200.0, msg.value()));
                    reg.save();
                }
                default -> { /* no-op */ }
            }
            // Sent after every action here, including no-ops and rejected edits, so the editor
            // always redraws from server state.
            PacketDistributor.sendToPlayer(p, RallyCoursesResponsePacket.build());
        });
    }

    /**
     * Prefixes each message with a gold "[Rallye] " tag and colors the text with the given color.
     */
    private static void feedback(ServerPlayer p, String msg, ChatFormatting color) {
        p.sendSystemMessage(Component.literal("[Rallye] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(msg).withStyle(color)));
    }
}
