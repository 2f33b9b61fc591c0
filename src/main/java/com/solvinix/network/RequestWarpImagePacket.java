/*
 * Returns a warp's stored image to the client that asks for it: the server thread reads the PNG
 * bytes from the WarpRegistry by warp id and sends them back in a WarpImageResponsePacket tagged
 * with the same id.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.WarpRegistry;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server : demande l'image associée à un warp. */
public record RequestWarpImagePacket(UUID warpId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestWarpImagePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_warp_image"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestWarpImagePacket> STREAM_CODEC =
            StreamCodec.of((buf, v) -> buf.writeUUID(v.warpId()),
                    buf -> new RequestWarpImagePacket(buf.readUUID()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final RequestWarpImagePacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            WarpRegistry reg = Ranks.getWarps();
            // No registry, no stored image, or an empty byte array all end without a reply; the
            // client receives nothing rather than an error.
            if (reg == null) return;
            byte[] png = reg.readImage(msg.warpId());
            if (png == null || png.length == 0) return;
            // The id is echoed so the client can match the bytes to the warp it asked about.
            PacketDistributor.sendToPlayer(p, new WarpImageResponsePacket(msg.warpId(), png));
        });
    }
}
