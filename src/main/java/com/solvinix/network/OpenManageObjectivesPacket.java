/*
 * An empty signal from server to client. It carries no data, and its handler opens the manage
 * objectives screen on the client thread.
 */
package com.solvinix.network;

import com.solvinix.client.ClientRankData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenManageObjectivesPacket() implements CustomPacketPayload {
    public static final Type<OpenManageObjectivesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "open_manage_objectives"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenManageObjectivesPacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> val.write(buf), buf -> read(buf));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    /**
     * Nothing is written, so the payload body is zero bytes and read just returns a new empty
     * instance.
     */
    public void write(RegistryFriendlyByteBuf buf) {}
    public static OpenManageObjectivesPacket read(RegistryFriendlyByteBuf buf) { return new OpenManageObjectivesPacket(); }

    public static void handle(OpenManageObjectivesPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientRankData.openManageObjectivesScreen());
    }
}
