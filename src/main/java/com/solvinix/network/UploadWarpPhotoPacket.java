/*
 * Carries a warp photo from client to server and stores it against that warp. The codec writes the
 * warp id and then the bytes, and the reader caps the array at 921600 bytes. On the server thread,
 * handle accepts the upload only from the warp's owner and only for a non-empty payload within the
 * cap. It then writes the image, sets the warp's photo flag, saves the registry, and sends the
 * owner a rebuilt warps list.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.Warp;
import com.solvinix.data.WarpRegistry;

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

/** Client → server: uploads a warp's photo. Owner only. */
public record UploadWarpPhotoPacket(UUID warpId, byte[] png) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UploadWarpPhotoPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "upload_warp_photo"));

    // Photos are capped at 921600 bytes on the wire and on upload.
    public static final StreamCodec<RegistryFriendlyByteBuf, UploadWarpPhotoPacket> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                // Must stay in the same order as the reader: UUID, then length-prefixed bytes.
                buf.writeUUID(v.warpId());
                buf.writeByteArray(v.png());
            },
            buf -> new UploadWarpPhotoPacket(buf.readUUID(),
                    buf.readByteArray(921600)));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(UploadWarpPhotoPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            WarpRegistry reg = Ranks.getWarps();
            if (reg == null) return;
            Warp w = reg.get(msg.warpId());
            // There is no staff or operator override here: a missing warp or a sender who is not
            // the owner is ignored without a message.
            if (w == null || !w.ownerUuid.equals(p.getUUID())) return;

            // Repeats the codec cap so a payload built without decoding, or an empty or null
            // array, is rejected before anything is stored.
            if (msg.png() == null || msg.png().length == 0 || msg.png().length > 921600) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Photo invalide ou trop lourde.").withStyle(ChatFormatting.RED)));
                return;
            }
            // The image is stored before hasPhoto becomes true, and save follows markDirty so the
            // change is on disk before the reply.
            reg.writeImage(msg.warpId(), msg.png());
            w.hasPhoto = true;
            reg.markDirty();
            reg.save();
            // The rebuilt list carries the new hasPhoto flag back to the uploader.
            PacketDistributor.sendToPlayer(p, WarpsListResponsePacket.buildFor(p));
        });
    }
}
