/*
 * Builds, serializes and delivers the snapshot behind the events screen: every event in the
 * registry, every community goal, and the time of the next happening. On the server, buildFor
 * turns GameEvent and CommunityGoal objects into flat EventView and GoalView records, adding the
 * viewer's own vote, difficulty vote, participation and contribution. write and the private read
 * mirror each other field for field and must change together. On the client, handle stores the
 * whole packet through ClientRankData.setEvents. Enum values travel as ordinals, so their meaning
 * follows the declaration order of GameEvent.Type, GameEvent.State and the goal metric enum.
 */
package com.solvinix.network;

import com.solvinix.client.ClientRankData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Liste des événements en cours / à venir / archivés + tes participations,
 * ainsi que les objectifs communautaires.
 */
public record EventsListResponsePacket(List<EventView> events,
                                       List<GoalView> goals,
                                       long nextHappeningAt) implements CustomPacketPayload {

    public static final Type<EventsListResponsePacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "events_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EventsListResponsePacket> STREAM_CODEC =
        StreamCodec.of((b, v) -> v.write(b), (b) -> read(b));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    private void write(RegistryFriendlyByteBuf buf) {
        // Each list is prefixed by an int count, so an empty registry writes 0, 0 and then the
        // next-happening time.
        buf.writeInt(events.size());
        for (EventView e : events) {
            buf.writeUUID(e.id());
            buf.writeInt(e.type());
            buf.writeUtf(e.kind());
            buf.writeUtf(e.title());
            buf.writeUtf(e.description());
            buf.writeUtf(e.dim());
            buf.writeDouble(e.x()); buf.writeDouble(e.y()); buf.writeDouble(e.z());
            buf.writeLong(e.startAt());
            buf.writeLong(e.endAt());
            buf.writeInt(e.state());
            buf.writeInt(e.participants());
            buf.writeBoolean(e.joined());
            buf.writeBoolean(e.hasPhoto());
            buf.writeUtf(e.iconItem());
            buf.writeUtf(e.rewardLabel());
            buf.writeUtf(e.altTitle());
            buf.writeVarInt(e.votesA()); buf.writeVarInt(e.votesB());
            // The shift keeps the VarInt non-negative, and read subtracts 1 to restore the value.
            buf.writeVarInt(e.myVote() + 1);            // -1 → 0, 0 → 1, 1 → 2
            // These arrays are fixed at four entries with no length prefix. diffCounts and
            // diffInfos must each hold at least four elements, and read always rebuilds arrays of
            // exactly four.
            for (int i = 0; i < 4; i++) buf.writeVarInt(e.diffCounts()[i]);
            buf.writeUtf(e.myDiff());
            buf.writeUtf(e.difficulty());
            for (int i = 0; i < 4; i++) buf.writeUtf(e.diffInfos()[i]);
        }
        buf.writeInt(goals.size());
        for (GoalView g : goals) {
            buf.writeUUID(g.id());
            buf.writeUtf(g.title());
            buf.writeUtf(g.description());
            buf.writeInt(g.metric());
            buf.writeLong(g.target());
            buf.writeLong(g.current());
            buf.writeLong(g.endAt());
            buf.writeBoolean(g.completed());
            buf.writeLong(g.ownContribution());
            // Only the length of milestonePcts is sent, and milestoneReached is read at the same
            // indexes, so it must be at least as long.
            buf.writeInt(g.milestonePcts().length);
            for (int i = 0; i < g.milestonePcts().length; i++) {
                buf.writeInt(g.milestonePcts()[i]);
                buf.writeBoolean(g.milestoneReached()[i]);
            }
        }
        buf.writeLong(nextHappeningAt);
    }

    private static EventsListResponsePacket read(RegistryFriendlyByteBuf buf) {
        int n = buf.readInt();
        List<EventView> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            UUID id = buf.readUUID();
            int type = buf.readInt();
            String kind = buf.readUtf();
            String title = buf.readUtf();
            String desc = buf.readUtf();
            String dim = buf.readUtf();
            double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
            long startAt = buf.readLong();
            long endAt = buf.readLong();
            int state = buf.readInt();
            int participants = buf.readInt();
            boolean joined = buf.readBoolean();
            boolean hasPhoto = buf.readBoolean();
            String icon = buf.readUtf();
            String reward = buf.readUtf();
            String altTitle = buf.readUtf();
            int va = buf.readVarInt(), vb = buf.readVarInt();
            // Undoes the +1 applied in write.
            int my = buf.readVarInt() - 1;
            int[] dc = new int[4];
            for (int j = 0; j < 4; j++) dc[j] = buf.readVarInt();
            String myDiff = buf.readUtf();
            String diff = buf.readUtf();
            String[] infos = new String[4];
            for (int j = 0; j < 4; j++) infos[j] = buf.readUtf();
            list.add(new EventView(id, type, kind, title, desc, dim, x, y, z, startAt, endAt,
                state, participants, joined, hasPhoto, icon, reward, altTitle, va, vb, my, dc, myDiff, diff, infos));
        }
        int gn = buf.readInt();
        List<GoalView> goals = new ArrayList<>(gn);
        for (int i = 0; i < gn; i++) {
            UUID id = buf.readUUID();
            String title = buf.readUtf();
            String desc = buf.readUtf();
            int metric = buf.readInt();
            long target = buf.readLong();
            long current = buf.readLong();
            long endAt = buf.readLong();
            boolean completed = buf.readBoolean();
            long own = buf.readLong();
            int mc = buf.readInt();
            int[] pcts = new int[mc];
            boolean[] reached = new boolean[mc];
            // Percentage and reached flag are interleaved per milestone, matching the pairs
            // emitted by write.
            for (int j = 0; j < mc; j++) { pcts[j] = buf.readInt(); reached[j] = buf.readBoolean(); }
            goals.add(new GoalView(id, title, desc, metric, target, current, endAt, completed, own, pcts, reached));
        }
        long nextHappeningAt = buf.readLong();
        return new EventsListResponsePacket(list, goals, nextHappeningAt);
    }

    public static EventsListResponsePacket buildFor(ServerPlayer viewer) {
        com.solvinix.data.EventRegistry reg = com.solvinix.Ranks.getEvents();
        List<EventView> views = new ArrayList<>();
        List<GoalView> goals = new ArrayList<>();
        if (reg != null) {
            // Sorting this copy leaves whatever reg.all() returned in its own order.
            List<com.solvinix.data.GameEvent> all = new ArrayList<>(reg.all());
            // ACTIVE events come first (key 0), every other state next (1) and ARCHIVED last (2),
            // each group by ascending startAt. For example, an ARCHIVED event at 50, an ANNOUNCED
            // one at 100 and an ACTIVE one at 500 come out as ACTIVE, ANNOUNCED, ARCHIVED.
            all.sort(java.util.Comparator
                .comparingInt((com.solvinix.data.GameEvent e) -> e.state == com.solvinix.data.GameEvent.State.ACTIVE ? 0
                    : e.state == com.solvinix.data.GameEvent.State.ARCHIVED ? 2 : 1)
                .thenComparingLong(e -> e.startAt));
            for (com.solvinix.data.GameEvent e : all) {
                int va = 0, vb = 0;
                // Each vote value counts toward B when true and toward A when false. For example,
                // true, false, false gives va = 2 and vb = 1.
                for (boolean alt : e.votes.values()) if (alt) vb++; else va++;
                // null means the viewer has not voted and is sent as -1; otherwise it is sent as 1
                // for B and 0 for A.
                Boolean mine = e.votes.get(viewer.getUUID());
                boolean happening = e.type == com.solvinix.data.GameEvent.Type.HAPPENING;
                // While a happening is still ANNOUNCED, the difficulty shown comes from
                // leadingDifficulty. In every other case the stored difficulty is used, and a null
                // result falls back to "normal".
                String diff = (happening && e.state == com.solvinix.data.GameEvent.State.ANNOUNCED)
                    ? com.solvinix.events.HappeningScheduler.leadingDifficulty(e) : e.difficulty;
                // Null title, description and reward become empty strings because writeUtf cannot
                // write null; kind, dim and iconItem are passed as stored.
                views.add(new EventView(e.id, e.type.ordinal(), e.kind,
                    e.title == null ? "" : e.title,
                    e.description == null ? "" : e.description,
                    e.dim, e.x, e.y, e.z, e.startAt, e.endAt,
                    e.state.ordinal(), e.participants.size(),
                    e.participants.contains(viewer.getUUID()),
                    e.hasPhoto, e.iconItem,
                    e.reward == null ? "" : e.reward.label(),
                    happening ? com.solvinix.events.HappeningScheduler.altTitle(e) : "",
                    va, vb, mine == null ? -1 : (mine ? 1 : 0),
                    com.solvinix.events.HappeningScheduler.difficultyCounts(e),
                    e.diffVotes.getOrDefault(viewer.getUUID(), ""),
                    diff == null ? "normal" : diff,
                    com.solvinix.events.HappeningScheduler.difficultyInfos()));
            }
            for (com.solvinix.data.CommunityGoal g : reg.goals()) {
                // Milestones are split into parallel arrays of percentage and reached flag that
                // share the same index.
                int k = g.milestones.size();
                int[] pcts = new int[k];
                boolean[] reached = new boolean[k];
                for (int i = 0; i < k; i++) {
                    pcts[i] = g.milestones.get(i).pct;
                    reached[i] = g.milestones.get(i).reached;
                }
                // A viewer who never contributed gets 0.
                long own = g.contributors.getOrDefault(viewer.getUUID(), 0L);
                goals.add(new GoalView(g.id, g.title == null ? "" : g.title,
                    g.description == null ? "" : g.description,
                    g.metric.ordinal(), g.target, g.current, g.endAt,
                    g.completed, own, pcts, reached));
            }
        }
        // Without a registry, the packet carries two empty lists and 0 here.
        long nextHappeningAt = reg != null ? reg.getNextHappeningAt() : 0L;
        return new EventsListResponsePacket(views, goals, nextHappeningAt);
    }

    public static void handle(EventsListResponsePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientRankData.setEvents(msg));
    }

    /** Vue d'un objectif communautaire. */
    public record GoalView(UUID id, String title, String description,
                           int metric, long target, long current, long endAt,
                           boolean completed, long ownContribution,
                           int[] milestonePcts, boolean[] milestoneReached) {
        /** 0..100 */
        public int percent() {
            // A non-positive target yields 0 instead of dividing by zero or by a negative.
            if (target <= 0) return 0;
            // The value is computed by integer division and then clamped. With target 40, current
            // 30 gives 3000 / 40 = 75, current 50 gives 125 clamped to 100, and a negative current
            // clamps to 0.
            return (int) Math.max(0, Math.min(100, current * 100L / target));
        }
    }

    /**
     * Flat, viewer-specific copy of a GameEvent. Its component order is the argument order used by
     * read and by buildFor.
     */
    public record EventView(UUID id, int type, String kind, String title, String description,
                            String dim, double x, double y, double z,
                            long startAt, long endAt,
                            int state, int participants,
                            boolean joined, boolean hasPhoto, String iconItem, String rewardLabel,
                            String altTitle, int votesA, int votesB, int myVote,
                            int[] diffCounts, String myDiff, String difficulty, String[] diffInfos) {
        /** Type 1 à l'état 0 : événement ouvert au vote. */
        public boolean votable() {
            // type and state are the ordinals written by buildFor, so 1 and 0 depend on the
            // declaration order of GameEvent.Type and GameEvent.State.
            return type == 1 && state == 0;
        }
    }
}
