// Stand-in for net.neoforged.neoforge.network.PacketDistributor, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads between the host and the local client, which live in one process. Each payload is
 * encoded with its registered codec, decoded again, and handed to the other side's handler. The
 * local client is Minecraft.getInstance().player; payloads for other players are encoded, decoded
 * and dropped.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Client to server, as the local client's player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toServer(payload);
        for (CustomPacketPayload p : payloads) toServer(p);
    }

    /** Server to one player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toPlayer(player, payload);
        for (CustomPacketPayload p : payloads) toPlayer(player, p);
    }

    /** Server to every online player. */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server == null) {
            // No local client connected: nobody can receive it, but the bytes still go through the codec.
            deliver(payload, false, null);
            for (CustomPacketPayload p : payloads) deliver(p, false, null);
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    /** Server to every player in the level within radius of (x, y, z), except {@code excluded} (may be null). */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z,
            double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player == excluded || player.serverLevel() != level) continue;
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < radius * radius) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    private static void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        LocalPlayer local = Minecraft.getInstance().player;
        boolean isLocal = local != null && local.getUUID().equals(player.getUUID());
        // Unlike NeoForge, which sends to that player's connection, a player other than the local
        // one gets nothing here.
        deliver(payload, false, isLocal ? local : null);
    }

    private static void toServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer local = mc.player;
        MinecraftServer server = mc.getSingleplayerServer();
        ServerPlayer sender = local == null || server == null ? null : server.getPlayerList().getPlayer(local.getUUID());
        deliver(payload, true, sender);
    }

    /**
     * Encodes and decodes the payload with its registered codec, then calls the receiving side's
     * handler with {@code receiver} as the context player; a null receiver drops the payload.
     */
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        PayloadRegistrar.Registration<T> reg = PayloadRegistrar.registration(type);
        if (reg == null) {
            throw new IllegalStateException("Payload type " + type.id() + " was never registered");
        }
        IPayloadHandler<T> handler = toServer ? reg.serverHandler() : reg.clientHandler();
        if (handler == null) {
            throw new IllegalStateException("Payload type " + type.id() + " may not be sent to the "
                    + (toServer ? "server" : "client"));
        }
        @SuppressWarnings("unchecked")
        T value = (T) payload;
        // Unlike NeoForge, nothing goes over a connection: the codec's output is decoded straight
        // back here.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        reg.codec().encode(buf, value);
        T decoded = reg.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload type " + type.id() + ": " + buf.readableBytes()
                    + " bytes left unread after decoding");
        }
        if (receiver != null) {
            handler.handle(decoded, new Context(receiver, toServer));
        }
    }

    /** The handler's context: who receives it on this side, and which side this is. */
    private record Context(Player player, boolean serverSide) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // Unlike NeoForge, which queues the work for the main thread, this runs it at once on
            // the caller's thread.
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            if (serverSide) {
                sendToPlayer((ServerPlayer) player, payload);
            } else {
                sendToServer(payload);
            }
        }
    }
}
