/*
 * Carries the data for the ranks-top screen from server to client in one payload: four
 * leaderboards of at most LIMIT rows, a name-sorted list of online players, a count of profiles
 * per grade, the number of stored profiles and two vote-reward cadence values from the config. On
 * the server, buildFor loads every stored profile, counts them per grade, and sorts a copy of the
 * list once per leaderboard. Each profile becomes an Entry whose likedByViewer flag belongs to the
 * requesting player. write and read encode the fields in one fixed order through STREAM_CODEC.
 * handle then gives the decoded data to ClientRankData on the client.
 */
package com.solvinix.network;

import com.solvinix.data.PlayerRankData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Aggregate response for the Ranks Top screen. Four leaderboards over all stored
 * profiles plus the list of online players are sent together so the client can
 * display multiple panels in one shot.
 */
public record RanksTopResponsePacket(
    List<Entry> byGrade,
    List<Entry> byReputation,
    List<Entry> byLikes,
    List<Entry> byVotes,     // most votes (ties broken by name)
    List<Entry> online,
    int[] gradeCounts,
    int totalPlayers,
    /** Vote-reward cadence from the config: every Xth vote, and every Yth vote for the smaller reward. */
    int voteRewardEvery,
    int voteRewardEverySmall
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RanksTopResponsePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "ranks_top_response"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RanksTopResponsePacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> val.write(buf), RanksTopResponsePacket::read);

    /**
     * One row of any list, shared by every leaderboard and by the online list. likedByViewer is
     * computed for the player the packet was built for, so a packet built for one player does not
     * hold valid flags for another. vipOrdinal is the ordinal of the VIP tier enum, so reordering
     * that enum changes how received numbers are read.
     */
    public record Entry(
        UUID uuid,
        String name,
        int gradeIndex,
        int reputation,
        int likes,
        boolean likedByViewer,
        int vipOrdinal,
        int votes
    ) {}

    /** Maximum number of rows per leaderboard. */
    public static final int LIMIT = 15;

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    private static void writeList(RegistryFriendlyByteBuf buf, List<Entry> list) {
        // The int length prefix tells readList how many rows to read. An empty list writes only a
        // 0, and the reader then builds an empty list.
        buf.writeInt(list.size());
        for (Entry e : list) {
            buf.writeUUID(e.uuid());
            buf.writeUtf(e.name());
            buf.writeInt(e.gradeIndex());
            buf.writeInt(e.reputation());
            buf.writeInt(e.likes());
            buf.writeBoolean(e.likedByViewer());
            buf.writeInt(e.vipOrdinal());
            buf.writeInt(e.votes());
        }
    }

    private static List<Entry> readList(RegistryFriendlyByteBuf buf) {
        int n = buf.readInt();
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new Entry(
                buf.readUUID(), buf.readUtf(),
                buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readBoolean(), buf.readInt(), buf.readInt()));
        }
        return list;
    }

    public void write(RegistryFriendlyByteBuf buf) {
        writeList(buf, byGrade);
        writeList(buf, byReputation);
        writeList(buf, byLikes);
        writeList(buf, byVotes);
        writeList(buf, online);
        // The array length is sent first, so the client array always matches whatever grade count
        // the server used. For example, three grades write 3 followed by three ints.
        buf.writeInt(gradeCounts.length);
        for (int c : gradeCounts) buf.writeInt(c);
        buf.writeInt(totalPlayers);
        buf.writeInt(voteRewardEvery);
        buf.writeInt(voteRewardEverySmall);
    }

    public static RanksTopResponsePacket read(RegistryFriendlyByteBuf buf) {
        List<Entry> byGrade = readList(buf);
        List<Entry> byReputation = readList(buf);
        List<Entry> byLikes = readList(buf);
        List<Entry> byVotes = readList(buf);
        List<Entry> online = readList(buf);
        int m = buf.readInt();
        int[] counts = new int[m];
        for (int i = 0; i < m; i++) counts[i] = buf.readInt();
        int total = buf.readInt();
        int voteRewardEvery = buf.readInt();
        int voteRewardEverySmall = buf.readInt();
        return new RanksTopResponsePacket(byGrade, byReputation, byLikes, byVotes, online, counts, total,
            voteRewardEvery, voteRewardEverySmall);
    }

    /** Build the response for a specific viewer. */
    public static RanksTopResponsePacket buildFor(ServerPlayer viewer) {
        UUID viewerId = viewer.getUUID();
        int gradeCount = com.solvinix.Ranks.getGradeLoader().getGradeCount();
        List<PlayerRankData> all = com.solvinix.Ranks.getDatabase().loadAllProfiles();

        // Profiles whose grade index falls outside 0 to gradeCount-1 are left out of the counts
        // but still included in totalPlayers through all.size(). The counts can therefore add up
        // to less than the total. For example, with three grades and indexes 0, 2 and 5, counts is
        // [1,0,1] while the total is 3.
        int[] counts = new int[gradeCount];
        for (PlayerRankData d : all) {
            int gi = d.getGradeIndex();
            if (gi >= 0 && gi < gradeCount) counts[gi]++;
        }

        // Each comparator is reversed so the highest value comes first. topBy then breaks ties by
        // name in natural, case-sensitive order, with null names last. Two players at grade 4
        // named "Bo" and "al" list as "Bo" first, because uppercase letters sort before lowercase
        // ones.
        List<Entry> byGrade      = topBy(all, viewerId, Comparator.<PlayerRankData>comparingInt(PlayerRankData::getGradeIndex).reversed());
        List<Entry> byReputation = topBy(all, viewerId, Comparator.<PlayerRankData>comparingInt(PlayerRankData::getValidatorReputation).reversed());
        List<Entry> byLikes      = topBy(all, viewerId, Comparator.<PlayerRankData>comparingInt(PlayerRankData::getLikes).reversed());
        // Votes come from a long stat and are compared as longs here, before entryOf narrows them
        // to int for the Entry.
        List<Entry> byVotes      = topBy(all, viewerId, Comparator.<PlayerRankData>comparingLong(pd -> pd.getStat(com.solvinix.data.StatType.VOTES)).reversed());

        List<Entry> online = new ArrayList<>();
        // Only online players who have a stored profile are listed; a null lookup skips the
        // player. This list is sorted case-insensitively by name, unlike the case-sensitive
        // tie-break in the leaderboards.
        for (ServerPlayer sp : viewer.server.getPlayerList().getPlayers()) {
            PlayerRankData d = com.solvinix.Ranks.getDatabase() != null ? com.solvinix.Ranks.getDatabase().get(sp.getUUID()) : null;
            if (d == null) continue;
            online.add(entryOf(d, viewerId));
        }
        online.sort(Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER));

        // Without a loaded config, both cadence values are sent as 0.
        int voteEvery = com.solvinix.Ranks.getConfig() != null ? com.solvinix.Ranks.getConfig().getVoteRewardEvery() : 0;
        int voteEverySmall = com.solvinix.Ranks.getConfig() != null ? com.solvinix.Ranks.getConfig().getVoteRewardEverySmall() : 0;
        return new RanksTopResponsePacket(byGrade, byReputation, byLikes, byVotes, online, counts, all.size(),
            voteEvery, voteEverySmall);
    }

    private static Entry entryOf(PlayerRankData d, UUID viewerId) {
        return new Entry(
            d.getPlayerUuid(),
            d.getPlayerName(),
            d.getGradeIndex(),
            d.getValidatorReputation(),
            d.getLikes(),
            d.isLikedBy(viewerId),
            d.getVipTier().ordinal(),
            (int) d.getStat(com.solvinix.data.StatType.VOTES));
    }

    /**
     * The list is sorted as a copy so that `all` keeps its order for the other leaderboards.
     * Math.min keeps the loop in range when there are fewer than LIMIT profiles. For example, 4
     * profiles produce 4 rows.
     */
    private static List<Entry> topBy(List<PlayerRankData> all, UUID viewerId, Comparator<PlayerRankData> cmp) {
        List<PlayerRankData> sorted = new ArrayList<>(all);
        sorted.sort(cmp.thenComparing(PlayerRankData::getPlayerName, Comparator.nullsLast(Comparator.<String>naturalOrder())));
        List<Entry> out = new ArrayList<>();
        int limit = Math.min(LIMIT, sorted.size());
        for (int i = 0; i < limit; i++) {
            out.add(entryOf(sorted.get(i), viewerId));
        }
        return out;
    }

    public static void handle(RanksTopResponsePacket msg, IPayloadContext ctx) {
        // The work runs on the client's main thread through enqueueWork, so the client rank data
        // is replaced there rather than on the thread that decoded the packet.
        ctx.enqueueWork(() -> {
            com.solvinix.client.ClientRankData.setRanksTop(
                msg.byGrade(),
                msg.byReputation(),
                msg.byLikes(),
                msg.byVotes(),
                msg.online(),
                msg.gradeCounts(),
                msg.totalPlayers(),
                msg.voteRewardEvery(),
                msg.voteRewardEverySmall());
            net.minecraft.client.gui.screens.Screen cur =
                net.minecraft.client.Minecraft.getInstance().screen;
            if (cur instanceof com.solvinix.client.RanksTopScreen) {
                // Nothing further to do while the screen is open.
            }
        });
    }
}
