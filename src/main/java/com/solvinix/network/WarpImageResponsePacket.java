/*
 * Delivers one warp's photo bytes from server to client, keyed by warp id. The codec writes the
 * UUID and then the byte array, and the reader caps the array at 921600 bytes. On the client, the
 * handler passes the pair to WarpImages.receive on the main thread.
 */
package com.solvinix.network;

import com.solvinix.client.WarpImages;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: one warp's photo bytes. */
public record WarpImageResponsePacket(UUID warpId, byte[] png) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WarpImageResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("ranks", "warp_image_response"));

    // Photos are capped at 921600 bytes on the wire.
    public static final StreamCodec<RegistryFriendlyByteBuf, WarpImageResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                // The writer order must mirror the reader: UUID, then the length-prefixed array.
                buf.writeUUID(v.warpId());
                buf.writeByteArray(v.png());
            },
            buf -> new WarpImageResponsePacket(buf.readUUID(),
                    buf.readByteArray(921600)));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WarpImageResponsePacket msg, IPayloadContext ctx) {
        // Queued onto the client main thread, so WarpImages is only touched from there.
        ctx.enqueueWork(() -> WarpImages.receive(msg.warpId(), msg.png()));
    }
}
