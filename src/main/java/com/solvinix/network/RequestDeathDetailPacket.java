/*
 * Serves the detail view of one death in a player's journal to staff. handle checks the journal
 * permission and calls send. send uses journalWith to load the journal and verify that the death
 * is present. It then turns each logged item into a slot and sends everything in a
 * DeathDetailPacket. Each slot carries the item's index, its display fields, a rebuilt ItemStack
 * and its refund state. RefundDeathPacket also calls journalWith and send, so refunds and detail
 * views share the same lookup and the same error messages. nameOf supplies the player name from
 * the database when the journal is fetched.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.DeathRecord;
import com.solvinix.data.PlayerJournal;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.moderation.DeathLogService;
import com.solvinix.moderation.JournalService;
import com.solvinix.moderation.StaffPerms;

import java.util.ArrayList;
import java.util.List;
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

/**
 * Client staff → serveur : ouvre la fiche d'UNE mort (liste complète des objets + état
 * remboursé). Droit {@code ranks.mod.journal}. Les données restent serveur-autoritatives,
 * re-lues depuis le journal courant à chaque demande.
 */
public record RequestDeathDetailPacket(UUID target, long at) implements CustomPacketPayload {

    public static final Type<RequestDeathDetailPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_death_detail"));

    /**
     * The encoder writes the UUID and then the long, and the decoder reads them in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestDeathDetailPacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> { buf.writeUUID(val.target()); buf.writeLong(val.at()); },
                    buf -> new RequestDeathDetailPacket(buf.readUUID(), buf.readLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(RequestDeathDetailPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer staff = (ServerPlayer) ctx.player();
            if (!StaffPerms.can(staff, "ranks.mod.journal")) {
                staff.sendSystemMessage(Component.literal("Permission refusee (ranks.mod.journal).")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            // A permitted request goes straight to send, which does its own lookup and error
            // reporting.
            send(staff, msg.target(), msg.at());
        });
    }

    /** Nom du joueur d'après la base, ou chaîne vide s'il est inconnu. */
    public static String nameOf(UUID target) {
        // A null database is tolerated; it leads to the empty-name result instead of an exception.
        com.solvinix.data.RanksDatabase db = Ranks.getDatabase();
        PlayerRankData data = db != null ? db.loadOffline(target) : null;
        // An unknown player and a stored profile whose name is null both give "".
        return data != null && data.getPlayerName() != null ? data.getPlayerName() : "";
    }

    /**
     * Journal du joueur + vérif que la mort y figure encore.
     * Messages déjà envoyés au staff en cas d'échec → appelant fait juste {@code return}.
     */
    public static PlayerJournal journalWith(ServerPlayer staff, UUID target, long at) {
        // Checked before get, so a player without a journal gets a clear message and get is never
        // called for them.
        if (!JournalService.exists(target)) {
            staff.sendSystemMessage(Component.literal("Aucun journal pour ce joueur.")
                    .withStyle(ChatFormatting.RED));
            return null;
        }
        // The name from nameOf is passed together with the UUID, and it is "" when the database
        // has no name.
        PlayerJournal j = JournalService.get(target, nameOf(target));
        // The death is found by its exact timestamp; a timestamp that no longer matches an entry
        // yields null and a message.
        if (j.deathAt(at) == null) {
            staff.sendSystemMessage(Component.literal("Cette mort n'est plus dans le journal.")
                    .withStyle(ChatFormatting.RED));
            return null;
        }
        return j;
    }

    /** Envoie la fiche complète d'une mort (ou rafraîchit après un remboursement). */
    public static void send(ServerPlayer staff, UUID target, long at) {
        PlayerJournal j = journalWith(staff, target, at);
        if (j == null) return;
        // Non-null here because journalWith has just confirmed the death is present.
        DeathRecord rec = j.deathAt(at);
        List<DeathDetailPacket.Slot> slots = new ArrayList<>(rec.items().size());
        for (int i = 0; i < rec.items().size(); i++) {
            DeathRecord.ItemEntry e = rec.items().get(i);
            // i is the item's position in rec.items(), which lets the client refer back to a
            // single entry. DeathLogService.toStack rebuilds a displayable stack from the logged
            // entry using the staff member's registry access.
            slots.add(new DeathDetailPacket.Slot(i, e.group(), e.label(), e.id(),
                    DeathLogService.toStack(e, staff.registryAccess()), e.topLevel(),
                    e.isBackpack(), e.refundedAt(), e.refundedBy(), e.contentsGroup()));
        }
        // The refund flag is computed with the same permission that RefundDeathPacket checks, so
        // the client knows whether refund actions will pass; the server still checks again when a
        // refund arrives.
        PacketDistributor.sendToPlayer(staff, new DeathDetailPacket(target, j.getName(),
                rec.at(), rec.cause(), rec.dim(), rec.x(), rec.y(), rec.z(), rec.xpLevel(),
                StaffPerms.can(staff, "ranks.mod.refund"),
                rec.refundedAt(), rec.refundedBy(), slots));
    }
}
