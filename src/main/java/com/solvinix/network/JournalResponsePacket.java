/*
 * Carries one page of a player's journal from server to client: `write` and `read` encode the
 * fields in one fixed order, and `handle` passes the decoded page to `ClientRankData` on the
 * client's main thread. `total` counts every matching line, while `lines` holds only the current
 * page.
 */
package com.solvinix.network;

import com.solvinix.client.ClientRankData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client : une page du journal d'un joueur (onglet {@code kind}), en réponse à
 * {@link RequestJournalPacket}. {@code total} compte toutes les lignes trouvées, pas la page.
 */
public record JournalResponsePacket(UUID target, int kind, int page, int total, int pageSize,
                                    String query, List<Line> lines) implements CustomPacketPayload {

    /** Une ligne : horodatage, texte, autre partie (destinataire, cible…) et sens. */
    public record Line(long at, String text, String other, boolean outgoing) {}

    /**
     * Payload id under the "ranks" namespace; client and server must register the same id for the
     * codec to be picked.
     */
    public static final CustomPacketPayload.Type<JournalResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "journal_response"));

    /**
     * Both directions delegate to `write` and `read`, so any field added to one must be added to
     * the other at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JournalResponsePacket> STREAM_CODEC =
            StreamCodec.of((buf, val) -> val.write(buf), JournalResponsePacket::read);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(target);
        buf.writeInt(kind);
        buf.writeInt(page);
        buf.writeInt(total);
        buf.writeInt(pageSize);
        buf.writeUtf(query);
        // The line count goes before the lines so `read` knows how many entries to decode.
        buf.writeInt(lines.size());
        for (Line l : lines) {
            buf.writeLong(l.at());
            buf.writeUtf(l.text());
            // A null `other` is sent as an empty string, so the client receives "" and never null.
            buf.writeUtf(l.other() == null ? "" : l.other());
            buf.writeBoolean(l.outgoing());
        }
    }

    private static JournalResponsePacket read(RegistryFriendlyByteBuf buf) {
        UUID target = buf.readUUID();
        int kind = buf.readInt(), page = buf.readInt(), total = buf.readInt(), pageSize = buf.readInt();
        String query = buf.readUtf();
        int n = buf.readInt();
        List<Line> lines = new ArrayList<>(n);
        // Java evaluates the constructor arguments left to right, which matches the order used in
        // `write`.
        for (int i = 0; i < n; i++) lines.add(new Line(buf.readLong(), buf.readUtf(), buf.readUtf(), buf.readBoolean()));
        return new JournalResponsePacket(target, kind, page, total, pageSize, query, lines);
    }

    public static void handle(final JournalResponsePacket msg, final IPayloadContext ctx) {
        // `enqueueWork` runs the update on the client's main thread instead of the network thread
        // that decoded the packet.
        ctx.enqueueWork(() -> ClientRankData.onJournalPage(msg));
    }
}
