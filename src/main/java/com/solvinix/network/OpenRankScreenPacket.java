/*
 * An empty payload whose arrival alone triggers ClientRankData to open the rank screen on the
 * client thread. Its codec writes and reads no bytes.
 */
package com.solvinix.network;

import com.solvinix.client.ClientRankData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Tells the client to open the rank screen. */
public record OpenRankScreenPacket() implements CustomPacketPayload {
    public static final Type<OpenRankScreenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "open_rank_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenRankScreenPacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> val.write(buf), buf -> read(buf));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * No fields exist, so encoding is a no-op, and read returns a new instance without touching
     * the buffer.
     */
    public void write(RegistryFriendlyByteBuf buf) {}

    public static OpenRankScreenPacket read(RegistryFriendlyByteBuf buf) { return new OpenRankScreenPacket(); }

    public static void handle(OpenRankScreenPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientRankData.openRankScreen());
    }
}
