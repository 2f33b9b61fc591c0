/*
 * Toggles the featured flag on a warp owned by the sending player, on the server thread. A missing
 * registry, unknown warp or non-owner sender ends silently. Pinning requires validator reputation
 * of at least 750 and first clears the flag on all the owner's warps, leaving at most one
 * featured. Unpinning has no requirement. After a change the registry is marked dirty and saved,
 * the player is told, and a fresh warp list is sent back.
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

/** Met un warp du joueur en vedette (ou l'en retire). La mise en vedette
 *  exige au moins 750 de réputation. */
public record PinWarpPacket(UUID warpId, boolean pin) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PinWarpPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "pin_warp"));
    /**
     * Inline codec: UUID then boolean, read back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PinWarpPacket> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> { buf.writeUUID(v.warpId()); buf.writeBoolean(v.pin()); },
            buf -> new PinWarpPacket(buf.readUUID(), buf.readBoolean()));

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PinWarpPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            WarpRegistry reg = Ranks.getWarps();
            if (reg == null) return;
            Warp w = reg.get(msg.warpId());
            if (w == null) return;
            // Only the owner may change the flag; anyone else gets no reply.
            if (!w.ownerUuid.equals(p.getUUID())) return;

            com.solvinix.data.PlayerRankData data = Ranks.getDatabase() != null
                    ? Ranks.getDatabase().get(p.getUUID()) : null;
            // A missing database or record counts as 0 reputation, which always fails the pin
            // check but still allows unpinning.
            int rep = data != null ? data.getValidatorReputation() : 0;

            if (msg.pin()) {
                // Threshold is inclusive: 749 is refused, 750 is accepted.
                if (rep < 750) {
                    p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal("Il te faut 750 de reputation pour mettre un warp en vedette.")
                                    .withStyle(ChatFormatting.RED)));
                    return;
                }
                // Un seul warp épinglé par joueur — on désépingle les autres
                for (Warp other : reg.byOwner(p.getUUID())) other.pinned = false;
                // Set after the loop because the owner's warps may include w itself, which the
                // loop clears.
                w.pinned = true;
            } else {
                w.pinned = false;
            }
            // Persisted immediately after every successful toggle, including unpinning a warp that
            // was not pinned.
            reg.markDirty(); reg.save();
            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(msg.pin() ? "Warp mis en vedette : " : "Warp retire de la vedette : ")
                            .withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(w.name).withStyle(ChatFormatting.WHITE)));
            // A rebuilt warp list is returned so the client shows the new pinned state at once.
            PacketDistributor.sendToPlayer(p, WarpsListResponsePacket.buildFor(p));
        });
    }
}
