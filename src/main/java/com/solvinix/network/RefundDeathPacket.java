/*
 * Handles a staff request to refund the items of one recorded death, identified by the target
 * player's UUID, the death's timestamp and an item index. The handler checks the refund permission
 * and then uses RequestDeathDetailPacket.journalWith to load the journal and confirm the death is
 * still there. It passes the work to RefundService.refund and reports the result in chat. It then
 * calls RequestDeathDetailPacket.send so the staff member's detail view is rebuilt from the
 * journal's current state.
 */
package com.solvinix.network;

import com.solvinix.data.PlayerJournal;
import com.solvinix.moderation.RefundService;
import com.solvinix.moderation.StaffPerms;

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
 * Client staff → serveur : rembourse les objets d'UNE mort (selon {@code index}),
 * droit {@code ranks.mod.refund}. Puis renvoie la fiche mise à jour.
 */
public record RefundDeathPacket(UUID target, long at, int index) implements CustomPacketPayload {

    public static final Type<RefundDeathPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "refund_death"));

    /**
     * Fields go on the wire as UUID, then long, then int, and the decoder reads them back in that
     * same order; changing one side alone would shift every value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RefundDeathPacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> {
                buf.writeUUID(val.target());
                buf.writeLong(val.at());
                buf.writeInt(val.index());
            }, buf -> new RefundDeathPacket(buf.readUUID(), buf.readLong(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RefundDeathPacket msg, IPayloadContext ctx) {
        // enqueueWork runs the body on the main server thread, so journal reads and the refund do
        // not run alongside the game tick.
        ctx.enqueueWork(() -> {
            ServerPlayer staff = (ServerPlayer) ctx.player();
            if (!StaffPerms.can(staff, "ranks.mod.refund")) {
                staff.sendSystemMessage(Component.literal("Permission refusee (ranks.mod.refund).")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            PlayerJournal j = RequestDeathDetailPacket.journalWith(staff, msg.target(), msg.at());
            // journalWith has already told the staff member why it failed, so a null result simply
            // ends the handler.
            if (j == null) return;
            // journalWith checked moments earlier that deathAt(msg.at()) is non-null, so the
            // record passed here exists.
            RefundService.Result r = RefundService.refund(staff, msg.target(), j.getName(),
                    j, j.deathAt(msg.at()), msg.index());
            // The colour depends on the refunded count: any value above 0 shows green, and 0
            // (nothing given back) shows red.
            staff.sendSystemMessage(Component.literal("[Remboursement] ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(r.message()).withStyle(r.refunded() > 0
                            ? ChatFormatting.GREEN : ChatFormatting.RED)));
            // Resending the detail shows the refund markers that were just written; this runs
            // journalWith again, which sends its own message if the death has gone.
            RequestDeathDetailPacket.send(staff, msg.target(), msg.at());   // fiche rafraîchie
        });
    }
}
