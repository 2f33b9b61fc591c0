/*
 * Carries a client-side visual effect burst from the server to nearby clients. The sendAt
 * overloads build a packet at a point and send it to players within RADIUS blocks. sendAround uses
 * a player's position and records that player as the actor. On arrival the handler passes the
 * decoded packet to FxBursts.play. The codec delegates to write and read, which must keep the same
 * field order.
 */
package com.solvinix.network;

import com.solvinix.client.fx.FxBursts;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Burst FX joué CLIENT-SIDE. Diffusion ciblée au rayon RADIUS autour du point d'origine
 * plutôt qu'un broadcast.
 */
public record FxBurstPacket(String kind, double x, double y, double z, int color, String text, int param,
        UUID actor)
        implements CustomPacketPayload {

    public static final Type<FxBurstPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "fx_burst"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FxBurstPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, val) -> val.write(buf),
            FxBurstPacket::read
        );

    /**
     * The field order here is the wire format and must match read exactly. A null text is sent as
     * an empty string, so the receiver sees "" rather than null.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(kind);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeInt(color);
        buf.writeUtf(text == null ? "" : text);
        buf.writeVarInt(param);
        // Acteur optionnel : un booléen de présence précède l'UUID.
        buf.writeBoolean(actor != null);
        if (actor != null) buf.writeUUID(actor);
    }

    public static FxBurstPacket read(RegistryFriendlyByteBuf buf) {
        String kind = buf.readUtf();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        int color = buf.readInt();
        String text = buf.readUtf();
        int param = buf.readVarInt();
        // The presence flag is read first, and when it is false no UUID bytes follow and actor
        // stays null.
        UUID actor = buf.readBoolean() ? buf.readUUID() : null;
        return new FxBurstPacket(kind, x, y, z, color, text, param, actor);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Rayon de diffusion des FX autour du point d'origine. */
    public static final double RADIUS = 64.0D;

    /**
     * A null player is ignored, so callers need no check of their own.
     */
    public static void sendAround(ServerPlayer at, String kind, int color, String text, int param) {
        // Diffusion autour d'un joueur, noté comme acteur.
        if (at == null) return;
        sendAt(at.serverLevel(), at.getX(), at.getY(), at.getZ(), kind, color, text, param, at.getUUID());
    }

    public static void sendAt(ServerLevel level, double x, double y, double z, String kind,
            int color, String text, int param) {
        sendAt(level, x, y, z, kind, color, text, param, null);
    }

    /** Diffuse au RADIUS autour d'un point arbitraire. {@code actor} est optionnel (peut être null). */
    public static void sendAt(ServerLevel level, double x, double y, double z, String kind,
            int color, String text, int param, UUID actor) {
        // The color is masked to its low 24 bits, which drops any alpha byte, so 0x80FF0000
        // becomes 0xFF0000. Passing null as the excluded player means no player in range is
        // skipped.
        PacketDistributor.sendToPlayersNear(level, null, x, y, z, RADIUS,
            new FxBurstPacket(kind, x, y, z, color & 0xFFFFFF, text, param, actor));
    }

    public static void handle(FxBurstPacket msg, IPayloadContext ctx) {
        // Playback is deferred to the main thread of the receiving side instead of running on the
        // network thread.
        ctx.enqueueWork(() -> FxBursts.play(msg));
    }
}
