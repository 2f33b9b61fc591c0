/*
 * Carries an event photo from client to server and stores it against that event. The codec writes
 * the event id, then the byte array, and the reader refuses arrays longer than 921600 bytes. On
 * the server thread, handle checks the sender's permission, the event registry and the event, then
 * the payload size, before writing the image, flagging the event, saving, and sending the sender a
 * fresh events list. Every failure before the size check returns silently; only a bad payload
 * produces a chat message.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.GameEvent;
import com.solvinix.permission.RanksPermissionHandler;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UploadEventPhotoPacket(UUID eventId, byte[] png) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UploadEventPhotoPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "upload_event_photo"));

    // Photos are capped at 921600 bytes on the wire and on upload.
    public static final StreamCodec<RegistryFriendlyByteBuf, UploadEventPhotoPacket> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                // Field order here must match the reader below: UUID first, then the
                // length-prefixed byte array.
                buf.writeUUID(v.eventId());
                buf.writeByteArray(v.png());
            },
            buf -> new UploadEventPhotoPacket(buf.readUUID(),
                    buf.readByteArray(921600)));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(UploadEventPhotoPacket msg, IPayloadContext ctx) {
        // Runs on the server's main thread, so registry writes and the reply happen outside the
        // network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            // Either vanilla permission level 2 or the staff grant is enough; a sender with
            // neither is dropped without any feedback.
            if (!p.hasPermissions(2) && !RanksPermissionHandler.staffGrants(p, "ranks.event.manage")) return;
            EventRegistry reg = Ranks.getEvents();
            if (reg == null) return;
            GameEvent e = reg.get(msg.eventId());
            if (e == null) return;
            // Checked again here because the handler can be given a payload that did not pass
            // through the codec, and an empty array would otherwise be written as a photo.
            if (msg.png() == null || msg.png().length == 0 || msg.png().length > 921600) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Photo invalide ou trop lourde.").withStyle(ChatFormatting.RED)));
                return;
            }
            // The bytes are written before hasPhoto is set, so the flag is only raised once the
            // image has been handed to the registry.
            reg.writeImage(msg.eventId(), msg.png());
            e.hasPhoto = true;
            // markDirty then save persists both the flag and the image state right away instead of
            // waiting for a later flush.
            reg.markDirty();
            reg.save();
            // Resends the events list so the sender's screen picks up the new hasPhoto value.
            PacketDistributor.sendToPlayer(p, EventsListResponsePacket.buildFor(p));
        });
    }
}
