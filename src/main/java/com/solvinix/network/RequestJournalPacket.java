/*
 * Serves one page of a player's moderation journal to a staff client. handle maps the requested
 * tab to a permission node with nodeFor, refuses with a red chat message if StaffPerms denies it,
 * and otherwise sends the result of build. build picks the source by tab (staff audit, death log,
 * or a PlayerJournal kind), turns entries into JournalResponsePacket lines and reports the total
 * match count so the client can page.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerJournal;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.moderation.JournalService;
import com.solvinix.moderation.StaffAudit;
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
 * Client (panneau staff) → Server : demande la page de journal pour une cible et un onglet.
 * Vérifie la permission serveur selon l'onglet, puis renvoie un {@link JournalResponsePacket}.
 */
public record RequestJournalPacket(UUID target, int kind, int page, String query) implements CustomPacketPayload {

    /**
     * Tab identifiers sent by the client; values 0 to 3 are also passed to
     * PlayerJournal.Kind.fromOrdinal in build, so they must keep the order that method expects.
     */
    public static final int KIND_CHAT    = 0;
    public static final int KIND_PM      = 1;
    public static final int KIND_CMD     = 2;
    public static final int KIND_NOTES   = 3;
    public static final int KIND_AUDIT   = 4;
    public static final int KIND_DEATHS  = 5;

    /**
     * Entries per page; the response carries it with the total so the client can work out the page
     * count.
     */
    public static final int PAGE_SIZE = 40;

    public static final CustomPacketPayload.Type<RequestJournalPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_journal"));

    /**
     * Wire order is UUID, kind, page, query; writer and reader must stay in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestJournalPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> {
                        buf.writeUUID(val.target());
                        buf.writeInt(val.kind());
                        buf.writeInt(val.page());
                        buf.writeUtf(val.query());
                    },
                    buf -> new RequestJournalPacket(buf.readUUID(), buf.readInt(), buf.readInt(), buf.readUtf())
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Permission requise pour un onglet (clé de nœud). */
    public static String nodeFor(int kind) {
        // Unknown kinds yield null, which handle treats as a silent drop with no message.
        return switch (kind) {
            // Chat, command and death tabs share one node, so granting it opens all three.
            case KIND_CHAT, KIND_CMD, KIND_DEATHS -> "ranks.mod.journal";
            case KIND_PM  -> "ranks.mod.journal.pm";
            case KIND_NOTES -> "ranks.mod.notes";
            case KIND_AUDIT -> "ranks.mod.audit";
            default -> null;
        };
    }

    public static void handle(final RequestJournalPacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer staff = (ServerPlayer) ctx.player();
            String node = nodeFor(msg.kind());
            if (node == null) return;
            if (!StaffPerms.can(staff, node)) {
                staff.sendSystemMessage(Component.literal("Permission refusee (" + node + ").")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            // A negative page from the client is clamped to 0 here; build itself does not clamp.
            PacketDistributor.sendToPlayer(staff,
                    build(msg.target(), msg.kind(), Math.max(0, msg.page()), msg.query()));
        });
    }

    public static JournalResponsePacket build(UUID target, int kind, int page, String query) {
        RanksDatabase db = Ranks.getDatabase();
        // The target may be offline, so the record comes from loadOffline; with no database or no
        // record the name is empty.
        PlayerRankData data = db != null ? db.loadOffline(target) : null;
        String name = data != null && data.getPlayerName() != null ? data.getPlayerName() : "";
        // One-element array used as an out-parameter: the paging call writes the total match count
        // into it, and it stays 0 when no journal exists.
        int[] total = new int[1];
        List<JournalResponsePacket.Line> lines = new ArrayList<>();
        if (kind == KIND_AUDIT) {
            for (StaffAudit.Entry e : StaffAudit.pageFor(target, query, page, PAGE_SIZE, total)) {
                // actor is true when the target is the staff member who acted; the other column
                // then shows who was acted on, otherwise who acted. Example: action ban, detail
                // grief and an empty channel give "ban — grief".
                boolean actor = target.equals(e.staff());
                String text = e.action() + (e.detail().isEmpty() ? "" : " — " + e.detail())
                        + (e.channel().isEmpty() ? "" : " [" + e.channel() + "]");
                lines.add(new JournalResponsePacket.Line(e.at(), text,
                        actor ? e.targetName() : e.staffName(), actor));
            }
        } else if (kind == KIND_DEATHS) {
            // A player without a journal yields an empty page with total 0.
            if (JournalService.exists(target)) {
                PlayerJournal j = JournalService.get(target, name);
                for (PlayerJournal.Entry e : j.deathPage(query, page, PAGE_SIZE, total))
                    lines.add(new JournalResponsePacket.Line(e.at(), e.text(), e.other(), e.outgoing()));
            }
        } else {
            PlayerJournal.Kind k = PlayerJournal.Kind.fromOrdinal(kind);
            if (JournalService.exists(target)) {
                PlayerJournal j = JournalService.get(target, name);
                for (PlayerJournal.Entry e : j.page(k, query, page, PAGE_SIZE, total))
                    lines.add(new JournalResponsePacket.Line(e.at(), e.text(), e.other(), e.outgoing()));
            }
        }
        // A null query is echoed back as an empty string.
        return new JournalResponsePacket(target, kind, page, total[0], PAGE_SIZE,
                query == null ? "" : query, lines);
    }
}
