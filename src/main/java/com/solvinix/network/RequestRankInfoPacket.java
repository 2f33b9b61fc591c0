/*
 * Lets a player fetch their own rank data: the empty request is handled on the server thread,
 * which looks up the sender's PlayerRankData and sends it back as a SyncPlayerRankPacket.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server : le joueur veut voir ses infos de rang (GUI).
 * On renvoie ses données via SyncPlayerRankPacket.
 */
public record RequestRankInfoPacket() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestRankInfoPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_rank_info"));

    /**
     * The codec delegates to write and read, which carry no bytes since the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestRankInfoPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> val.write(buf),
                    buf -> read(buf)
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void write(RegistryFriendlyByteBuf buf) { }

    public static RequestRankInfoPacket read(RegistryFriendlyByteBuf buf) { return new RequestRankInfoPacket(); }

    public static void handle(final RequestRankInfoPacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            // Only the sender's own UUID is used, so this request can never return another
            // player's data.
            PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
            // If no record is loaded for the player, no reply is sent.
            if (data != null) {
                PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));
            }
        });
    }
}
