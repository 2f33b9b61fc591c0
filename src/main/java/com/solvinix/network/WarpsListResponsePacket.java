/*
 * Sends one viewer the full warp list together with that viewer's quota figures. On the server,
 * buildFor turns each registry warp into a WarpView, filling in per-viewer flags and the owner's
 * VIP tier ordinal. It then adds reputation, slot count, own-warp count and like counters. write
 * and read serialise this as a count-prefixed run of views followed by six ints. On the client,
 * the handler passes the decoded message to ClientRankData.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.client.ClientRankData;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.Reputation;
import com.solvinix.data.Warp;
import com.solvinix.data.WarpRegistry;
import com.solvinix.promotion.PeerValidationService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: the warp book + the viewer's slot data. */
public record WarpsListResponsePacket(
        List<WarpView> warps,
        int viewerReputation,
        int warpUnlock,
        int warpSlots,
        int ownWarpCount,
        int likeQuota,
        int likesGivenToday
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WarpsListResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("ranks", "warps_list_response"));

    /**
     * Delegates to write and read, which must keep the same field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WarpsListResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, val) -> val.write(buf),
            buf -> read(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Each view is written as 15 fields in a fixed order that read consumes positionally; adding
     * or reordering a field means changing both methods.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        // The list length goes out as an int so read knows how many views to consume before the
        // six trailing ints.
        buf.writeInt(warps.size());
        for (WarpView w : warps) {
            buf.writeUUID(w.id());
            buf.writeUUID(w.owner());
            buf.writeUtf(w.ownerName());
            buf.writeUtf(w.name());
            buf.writeUtf(w.description());
            buf.writeUtf(w.icon());
            buf.writeBoolean(w.hasPhoto());
            buf.writeLong(w.createdAt());
            buf.writeInt(w.visits());
            buf.writeInt(w.distinctVisitors());
            buf.writeInt(w.likes());
            buf.writeBoolean(w.likedByViewer());
            buf.writeBoolean(w.pinned());
            buf.writeBoolean(w.ownedByViewer());
            buf.writeInt(w.ownerVipOrdinal());
        }
        buf.writeInt(viewerReputation);
        buf.writeInt(warpUnlock);
        buf.writeInt(warpSlots);
        buf.writeInt(ownWarpCount);
        buf.writeInt(likeQuota);
        buf.writeInt(likesGivenToday);
    }

    public static WarpsListResponsePacket read(RegistryFriendlyByteBuf buf) {
        // n is taken from the wire and used as the initial list capacity.
        int n = buf.readInt();
        List<WarpView> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // The constructor arguments follow the write order exactly: two UUIDs, four strings,
            // boolean, long, three ints, three booleans, int.
            list.add(new WarpView(
                    buf.readUUID(), buf.readUUID(), buf.readUtf(), buf.readUtf(),
                    buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readLong(),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readInt()));
        }
        // The six trailing ints are read in the write order: reputation, unlock threshold, slots,
        // own count, quota, likes given.
        return new WarpsListResponsePacket(list, buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt());
    }

    /** Builds the response for one viewer (`ownedByViewer` is per-viewer state). */
    public static WarpsListResponsePacket buildFor(ServerPlayer viewer) {
        UUID viewerId = viewer.getUUID();
        List<WarpView> views = new ArrayList<>();
        WarpRegistry reg = Ranks.getWarps();
        if (reg != null) {
            for (Warp w : reg.all()) {
                // Falls back to 0 when there is no database or db.get has no record for the owner,
                // so such owners appear with the first VipTier ordinal.
                int ownerVip = 0;
                PlayerRankData ownerData =
                        Ranks.getDatabase() != null ? Ranks.getDatabase().get(w.ownerUuid) : null;
                if (ownerData != null) ownerVip = ownerData.getVipTier().ordinal();
                views.add(new WarpView(w.id, w.ownerUuid, w.ownerName, w.name, w.description,
                        w.iconItem, w.hasPhoto, w.createdAt,
                        w.visits, w.getDistinctVisitors(), w.getLikes(), w.isLikedBy(viewerId),
                        w.pinned, w.ownerUuid.equals(viewerId), ownerVip));
            }
        }
        PlayerRankData data =
                Ranks.getDatabase() != null ? Ranks.getDatabase().get(viewerId) : null;
        // A viewer with no record is treated as having 100 reputation, and both the reputation
        // field and the slot count are derived from that.
        int rep = data != null ? data.getValidatorReputation() : 100;
        int slots = Reputation.warpSlots(rep);
        // Without a registry, both the view list and ownCount are empty or zero, but the packet
        // still carries the viewer's reputation and quotas.
        int ownCount = reg != null ? reg.countByOwner(viewerId) : 0;
        RanksConfig cfg = Ranks.getConfig();
        // Players with a record get a quota computed by PeerValidationService; otherwise the flat
        // configured daily quota is used.
        int likeQuota = data != null
                ? PeerValidationService.dailyLikeQuota(data)
                : cfg.getPeerValidationDailyLikeQuota();
        // Likes are looked up under today's date in ISO yyyy-MM-dd form, so the count starts from
        // zero on a new date key.
        int likesGiven = data != null
                ? data.getLikesGivenToday(LocalDate.now().toString()) : 0;
        // 250 is the reputation needed to unlock warps
        return new WarpsListResponsePacket(views, rep,
                250,
                slots, ownCount, likeQuota, likesGiven);
    }

    /**
     * Immutable snapshot of one warp for a specific viewer; its field order defines the wire
     * layout used by write and read.
     */
    public record WarpView(
            UUID id,
            UUID owner,
            String ownerName,
            String name,
            String description,
            String icon,
            boolean hasPhoto,
            long createdAt,
            int visits,
            int distinctVisitors,
            int likes,
            boolean likedByViewer,
            boolean pinned,
            boolean ownedByViewer,
            int ownerVipOrdinal
    ) {}

    /** Client handler. */
    public static void handle(WarpsListResponsePacket msg, IPayloadContext ctx) {
        // Runs on the client main thread and hands ClientRankData the whole message, both the
        // views and the viewer's counters.
        ctx.enqueueWork(() -> ClientRankData.setWarps(msg));
    }
}
