/*
 * Carries monument markers and honour entries to the client, where the handler passes both lists
 * to EventZoneClient on the client thread. Each list is encoded as a var-int count followed by its
 * entries field by field, and the decoder reads them back in exactly that order. Any change to a
 * view record's fields must be made in both the writer and the reader.
 */
package com.solvinix.network;

import com.solvinix.client.fx.EventZoneClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MonumentsSyncPacket(List<MonumentsSyncPacket.MonumentView> monuments,
                                  List<MonumentsSyncPacket.HonorView> honors)
        implements CustomPacketPayload {
    public static final Type<MonumentsSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "monuments_sync"));

    public record MonumentView(String dim, double x, double y, double z,
                                String title, String sub, long expiry, int color) {}
    public record HonorView(String name, String title, long when) {}

    public static final StreamCodec<RegistryFriendlyByteBuf, MonumentsSyncPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, v) -> {
                        // Field order here must match the MonumentView constructor argument order
                        // used when decoding: dim, x, y, z, title, sub, expiry, color.
                        buf.writeVarInt(v.monuments.size());
                        for (MonumentView m : v.monuments) {
                            buf.writeUtf(m.dim); buf.writeDouble(m.x); buf.writeDouble(m.y);
                            buf.writeDouble(m.z); buf.writeUtf(m.title); buf.writeUtf(m.sub);
                            buf.writeLong(m.expiry); buf.writeInt(m.color);
                        }
                        // The honour list follows right after the last monument, with its own
                        // count, so both lists can be empty.
                        buf.writeVarInt(v.honors.size());
                        for (HonorView h : v.honors) {
                            buf.writeUtf(h.name); buf.writeUtf(h.title); buf.writeLong(h.when);
                        }
                    },
                    buf -> {
                        // The decoder builds new lists from the counts it reads. It keeps the
                        // sender's order and does no bounds check beyond what the buffer reads
                        // enforce.
                        int n = buf.readVarInt();
                        List<MonumentView> ms = new ArrayList<>();
                        for (int i = 0; i < n; i++)
                            ms.add(new MonumentView(buf.readUtf(), buf.readDouble(), buf.readDouble(),
                                    buf.readDouble(), buf.readUtf(), buf.readUtf(), buf.readLong(), buf.readInt()));
                        int h = buf.readVarInt();
                        List<HonorView> hs = new ArrayList<>();
                        for (int i = 0; i < h; i++)
                            hs.add(new HonorView(buf.readUtf(), buf.readUtf(), buf.readLong()));
                        return new MonumentsSyncPacket(ms, hs);
                    });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(MonumentsSyncPacket msg, IPayloadContext ctx) {
        // The lists are handed over on the client thread, so client state is not changed from the
        // network thread.
        ctx.enqueueWork(() -> EventZoneClient.setMonuments(msg.monuments, msg.honors));
    }
}
