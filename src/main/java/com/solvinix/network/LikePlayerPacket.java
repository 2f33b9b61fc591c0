/*
 * Handles a player's request to like another player by UUID. On the server thread it refuses
 * self-likes, finds the target (online record or loaded from storage), applies the shared daily
 * quota check from `LikeWarpPacket`, and records the like. It then messages both players and sends
 * the liker a fresh ranking and validation info.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;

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

/**
 * Client-to-server request to like a player from the ranking, identified by UUID; the same rules
 * as {@link LikeWarpPacket} apply: no self-like and the daily like quota.
 */
public record LikePlayerPacket(UUID target) implements CustomPacketPayload {
    public static final Type<LikePlayerPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "like_player"));
    /**
     * The payload is only the target UUID.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LikePlayerPacket> STREAM_CODEC = StreamCodec.<RegistryFriendlyByteBuf, LikePlayerPacket>of(
            (buf, v) -> buf.writeUUID(v.target),
            buf -> new LikePlayerPacket(buf.readUUID())
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LikePlayerPacket msg, IPayloadContext ctx) {
        // Database and player access are deferred to the server's main thread.
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            RanksDatabase db = Ranks.getDatabase();
            // Without a database the request is dropped with no message.
            if (db == null) return;

            // Interdit a un joueur de s'aimer lui-meme.
            if (msg.target.equals(p.getUUID())) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Tu ne peux pas t'aimer toi-meme.").withStyle(ChatFormatting.RED)));
                return;
            }

            // Online target uses the active record; an offline one is loaded and saved back.
            PlayerRankData target = db.get(msg.target);
            // `loaded` records whether the target was an active record; it decides the save below.
            boolean loaded = target != null;
            if (target == null) target = db.loadOffline(msg.target);
            // A UUID with no stored data is ignored silently.
            if (target == null) return;

            PlayerRankData data = db.get(p.getUUID());
            // Today's ISO date string is the key passed to both the quota check and
            // `registerLikeGiven`.
            String today = LocalDate.now().toString();
            // When the quota is reported reached, nothing has been changed yet, so the request
            // simply ends.
            if (LikeWarpPacket.quotaReached(p, data, today)) return;

            target.addLike(p.getUUID());
            // If the liker has no active record, the like still counts on the target but nothing
            // is recorded against the liker's quota.
            if (data != null) data.registerLikeGiven(today);
            // Only a record loaded from storage is written back here; an active record is left in
            // the database's hands.
            if (!loaded) db.savePlayerData(target);

            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Tu as aime ").withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append(Component.literal(target.getPlayerName()).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" ♥ (" + target.getLikes() + ")").withStyle(ChatFormatting.LIGHT_PURPLE)));
            // The target is notified only if currently online.
            ServerPlayer owner = p.server.getPlayerList().getPlayer(msg.target);
            if (owner != null) {
                owner.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(p.getName().getString()).withStyle(ChatFormatting.AQUA))
                        .append(Component.literal(" t'a aime ♥ (" + target.getLikes() + ")").withStyle(ChatFormatting.LIGHT_PURPLE)));
            }

            // Classement et likes restants rafraichis pour le liker.
            PacketDistributor.sendToPlayer(p, RanksTopResponsePacket.buildFor(p));
            // Validation info needs the liker's record, so it is skipped when `data` is null.
            if (data != null) PacketDistributor.sendToPlayer(p, SyncValidationInfoPacket.create(data));
        });
    }
}
