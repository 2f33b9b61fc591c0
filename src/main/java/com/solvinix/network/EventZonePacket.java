/*
 * Server-to-client message describing an event zone. It carries an op code, the zone UUID, kind
 * and dimension strings, a centre point, a radius, an int colour and a title. The codec writes and
 * reads these fields in one fixed order, with op as a VarInt and colour as a plain int. handle
 * passes the whole record, op included, to EventZoneClient.apply on the client thread without
 * inspecting any field itself.
 */
package com.solvinix.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EventZonePacket(int op, UUID id, String kind, String dim,
                              double x, double y, double z, double radius,
                              int color, String title) implements CustomPacketPayload {

    public static final Type<EventZonePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "event_zone"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EventZonePacket> STREAM_CODEC =
            StreamCodec.of(
                (buf, v) -> {
                    buf.writeVarInt(v.op);
                    buf.writeUUID(v.id);
                    buf.writeUtf(v.kind);
                    buf.writeUtf(v.dim);
                    buf.writeDouble(v.x); buf.writeDouble(v.y); buf.writeDouble(v.z);
                    buf.writeDouble(v.radius);
                    buf.writeInt(v.color);
                    buf.writeUtf(v.title);
                },
                buf -> new EventZonePacket(
                        buf.readVarInt(), buf.readUUID(),
                        buf.readUtf(), buf.readUtf(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readDouble(),
                        buf.readInt(), buf.readUtf())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(EventZonePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> com.solvinix.client.fx.EventZoneClient.apply(msg));
    }
}
