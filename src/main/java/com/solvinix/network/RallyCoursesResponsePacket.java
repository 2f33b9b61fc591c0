/*
 * Carries every defined rally course from server to client as CourseView records and stores it in
 * the client's rank data on arrival. build snapshots the server's course registry, replacing a
 * null name with an empty string and copying each waypoint list; a missing registry yields an
 * empty list. The codec writes a course count, then per course its id, name, dimension, radius, a
 * waypoint count and three doubles per waypoint. The reader mirrors that order exactly.
 */
package com.solvinix.network;

import com.solvinix.Ranks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serveur → Client : liste complète des parcours de rallye définis. */
public record RallyCoursesResponsePacket(List<RallyCoursesResponsePacket.CourseView> courses) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RallyCoursesResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "rally_courses"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RallyCoursesResponsePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, v) -> {
                        // Each list is prefixed by its size so the reader knows how many entries
                        // follow and can pre-size its lists.
                        buf.writeInt(v.courses().size());
                        for (CourseView c : v.courses()) {
                            buf.writeUUID(c.id());
                            buf.writeUtf(c.name());
                            buf.writeUtf(c.dim());
                            buf.writeDouble(c.radius());
                            buf.writeInt(c.waypoints().size());
                            for (double[] wp : c.waypoints()) {
                                // Only indices 0 to 2 are written, so every waypoint array needs
                                // at least three elements; any extra values are dropped.
                                buf.writeDouble(wp[0]); buf.writeDouble(wp[1]); buf.writeDouble(wp[2]);
                            }
                        }
                    },
                    buf -> {
                        // Example: two courses with 3 and 0 waypoints read 2, then the first
                        // course's fields and 3 coordinate triples, then the second course's
                        // fields and a waypoint count of 0.
                        int n = buf.readInt();
                        List<CourseView> list = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            UUID id = buf.readUUID();
                            String name = buf.readUtf();
                            String dim = buf.readUtf();
                            double radius = buf.readDouble();
                            int wn = buf.readInt();
                            List<double[]> wps = new ArrayList<>(wn);
                            for (int j = 0; j < wn; j++) {
                                wps.add(new double[]{buf.readDouble(), buf.readDouble(), buf.readDouble()});
                            }
                            list.add(new CourseView(id, name, dim, radius, wps));
                        }
                        return new RallyCoursesResponsePacket(list);
                    });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Vue minimaliste envoyée au client. */
    public record CourseView(UUID id, String name, String dim, double radius, List<double[]> waypoints) {}

    public static RallyCoursesResponsePacket build() {
        com.solvinix.data.RallyCourseRegistry reg = Ranks.getRallyCourses();
        List<CourseView> views = new ArrayList<>();
        if (reg != null) {
            for (com.solvinix.data.RallyCourse c : reg.all()) {
                // A null name becomes empty because writeUtf cannot encode null. The new ArrayList
                // copies the list but shares the coordinate arrays with the registry.
                views.add(new CourseView(c.id, c.name == null ? "" : c.name, c.dim, c.radius,
                        new ArrayList<>(c.waypoints)));
            }
        }
        // Sent even when empty, so the client receives an empty course list rather than nothing.
        return new RallyCoursesResponsePacket(views);
    }

    public static void handle(RallyCoursesResponsePacket msg, IPayloadContext ctx) {
        // Stored on the client's main thread, replacing whatever course list the client held
        // before.
        ctx.enqueueWork(() -> com.solvinix.client.ClientRankData.setRallyCourses(msg));
    }
}
