/*
 * Server-side handler for a client request to rename a warp and change its description. The codec
 * carries the warp UUID, then the name, then the description. handle runs on the main thread
 * through enqueueWork and looks the warp up in the registry from Ranks.getWarps. It applies the
 * edit only for the warp's owner and saves the registry, then answers with a chat confirmation and
 * a fresh warp list built by WarpsListResponsePacket.buildFor.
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
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Édition d'un warp existant depuis le GUI : nouveau nom et nouvelle
 * description. Renvoie ensuite la liste des warps à jour au joueur.
 */
public record EditWarpPacket(UUID warpId, String name, String description) implements CustomPacketPayload {

    public static final Type<EditWarpPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("ranks", "edit_warp"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EditWarpPacket> STREAM_CODEC =
        StreamCodec.of(
            (b, v) -> { b.writeUUID(v.warpId()); b.writeUtf(v.name()); b.writeUtf(v.description()); },
            b -> new EditWarpPacket(b.readUUID(), b.readUtf(), b.readUtf())
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(EditWarpPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            WarpRegistry reg = Ranks.getWarps();
            // With no registry loaded, the request is dropped and no reply is sent.
            if (reg == null) return;

            Warp w = reg.get(msg.warpId());
            // Seul le fondateur peut éditer un de ses warps.
            if (w == null) return;
            // An unknown id and a non-owner both end here silently, with no message and no
            // refreshed list.
            if (!w.ownerUuid.equals(p.getUUID())) return;

            String newName = Warp.sanitize(msg.name(), 24);
            // An empty sanitized name keeps the current name, but the description is always
            // replaced, so an empty sanitized description clears it.
            if (!newName.isEmpty()) w.name = newName;
            w.description = Warp.sanitize(msg.description(), 100);
            reg.markDirty();
            reg.save();
            // The confirmation shows w.name after the edit, which is still the old name when the
            // new one sanitized to empty.
            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("Warp modifie : ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(w.name).withStyle(ChatFormatting.WHITE)));

            // This is sent after save so the list the client rebuilds already holds the edited
            // values.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, WarpsListResponsePacket.buildFor(p));
        });
    }
}
