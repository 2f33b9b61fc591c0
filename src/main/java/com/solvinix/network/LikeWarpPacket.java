/*
 * Handles a client's request to like a warp, which it names only by UUID. On the main thread it
 * drops unknown warps, refuses self-likes and checks the player's daily like quota through
 * quotaReached. It then records the like on the warp and in the player's rank data and marks the
 * registry dirty. It messages the liker and, if online, the owner. The owner gets reputation only
 * on a player's first like, and the liker is then sent a fresh warp list and validation info.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.Warp;
import com.solvinix.data.WarpRegistry;
import com.solvinix.promotion.PeerValidationService;

import java.time.LocalDate;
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

public record LikeWarpPacket(UUID warpId) implements CustomPacketPayload {
    public static final Type<LikeWarpPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "like_warp"));
    /**
     * The wire form is just the warp UUID, written as two longs and read back the same way.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LikeWarpPacket> STREAM_CODEC = StreamCodec.<RegistryFriendlyByteBuf, LikeWarpPacket>of(
            (buf, v) -> buf.writeUUID(v.warpId),
            buf -> new LikeWarpPacket(buf.readUUID())
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Tells the player and answers true when today's like quota is used up. */
    static boolean quotaReached(ServerPlayer p, PlayerRankData data, String today) {
        // Quota quotidien : calcule pour le joueur, sinon valeur de la config.
        int quota = data != null ? PeerValidationService.dailyLikeQuota(data)
                : Ranks.getConfig().getPeerValidationDailyLikeQuota();
        // A quota of zero or less means no limit, and a player with no rank data is never blocked.
        // For example, with a quota of 5 and 5 likes already given today, the sixth like is
        // refused here.
        if (quota > 0 && data != null && data.getLikesGivenToday(today) >= quota) {
            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Limite de " + quota + " likes atteinte pour aujourd'hui.").withStyle(ChatFormatting.RED)));
            return true;
        }
        return false;
    }

    public static void handle(LikeWarpPacket msg, IPayloadContext ctx) {
        // The body is queued on the main thread, so the warp registry and player data are only
        // touched there.
        ctx.enqueueWork(() -> {
            // The cast assumes the packet was received on the server side.
            ServerPlayer p = (ServerPlayer) ctx.player();
            WarpRegistry reg = Ranks.getWarps();
            // If the warp registry is not loaded, or the id names no warp, the request is dropped
            // without a message.
            if (reg == null) return;
            Warp w = reg.get(msg.warpId);
            if (w == null) return;

            // Interdit a un joueur d'aimer son propre warp.
            if (w.ownerUuid.equals(p.getUUID())) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Tu ne peux pas aimer ton propre warp.").withStyle(ChatFormatting.RED)));
                return;
            }

            // Data stays null when there is no database or no entry. Later steps then skip quota
            // counting and the validation resync.
            PlayerRankData data = Ranks.getDatabase() != null ? Ranks.getDatabase().get(p.getUUID()) : null;
            // The ISO date string, taken from the server's default clock and zone, is the key for
            // the per-day like count.
            String today = LocalDate.now().toString();

            if (quotaReached(p, data, today)) return;

            // This must be read before addLike, or it would always be false. A repeat like still
            // goes through and still counts against the quota.
            boolean newLiker = !w.isLikedBy(p.getUUID());
            w.addLike(p.getUUID());
            if (data != null) data.registerLikeGiven(today);
            // Marks the registry as changed after the like is added.
            reg.markDirty();

            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Tu as aime le warp ").withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append(Component.literal(w.name).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" ♥ (" + w.getLikes() + ")").withStyle(ChatFormatting.LIGHT_PURPLE)));
            // The owner is looked up among online players only, so an offline owner gets no
            // notice.
            net.minecraft.server.level.ServerPlayer owner = p.server.getPlayerList().getPlayer(w.ownerUuid);
            if (owner != null) {
                owner.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(p.getName().getString()).withStyle(ChatFormatting.AQUA))
                        .append(Component.literal(" a aime ton warp ").withStyle(ChatFormatting.LIGHT_PURPLE))
                        .append(Component.literal(w.name).withStyle(ChatFormatting.WHITE))
                        .append(Component.literal(" ♥ (" + w.getLikes() + ")").withStyle(ChatFormatting.LIGHT_PURPLE)));
            }

            // Reputation pour le createur (1er like par joueur).
            if (newLiker) {
                WarpNet.awardOwnerReputation(w.ownerUuid,
                        Ranks.getConfig().getWarpLikeReputation(),
                        "un joueur a aime ton warp «" + w.name + "»");
            }

            // Resync au liker.
            PacketDistributor.sendToPlayer(p, WarpsListResponsePacket.buildFor(p));
            if (data != null) PacketDistributor.sendToPlayer(p, SyncValidationInfoPacket.create(data));
        });
    }
}
