/*
 * Client request to vote in an event poll, with the event UUID and the chosen option string sent
 * in that order. On the server main thread, handle passes both to HappeningScheduler.voteOn along
 * with the sending player. It then pushes a full EventsListResponsePacket built for that player.
 */
package com.solvinix.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C→S : voter dans un sondage d'événement. */
public record EventVotePacket(UUID eventId, String choice) implements CustomPacketPayload {

    public static final Type<EventVotePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("ranks", "event_vote"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EventVotePacket> STREAM_CODEC =
        StreamCodec.of(
            (b, v) -> { b.writeUUID(v.eventId()); b.writeUtf(v.choice()); },
            b -> new EventVotePacket(b.readUUID(), b.readUtf())
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(EventVotePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The cast holds because this payload is handled on the server, where the sender is a
            // ServerPlayer.
            ServerPlayer p = (ServerPlayer) ctx.player();
            com.solvinix.events.HappeningScheduler.voteOn(p, msg.eventId(), msg.choice());
            // The refreshed list is sent whatever voteOn did with the choice, so the client's vote
            // counts are replaced after every vote request.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, EventsListResponsePacket.buildFor(p));
        });
    }
}
