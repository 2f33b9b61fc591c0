/*
 * Carries one player's inspection sheet from the server to a client. buildFor assembles it for a
 * given viewer from the stored profile: the online state and position respect vanish, homes are
 * sent only when the viewer may see them, and Caps records which actions the viewer's permissions
 * allow. write and read serialise every component and nested list in one fixed order, and
 * STREAM_CODEC connects them to the network layer. On the client, handle queues the opening of the
 * inspection screen.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.client.ClientRankData;
import com.solvinix.command.ModerationCommand;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.Sanction;
import com.solvinix.data.StatType;
import com.solvinix.moderation.StaffInventories;
import com.solvinix.moderation.StaffPerms;
import com.solvinix.moderation.VanishService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serveur → client : la fiche d'un joueur (en ligne ou hors ligne) pour
 * l'écran d'inspection. Porte le profil, le casier, les badges, les
 * soumissions en cours, les homes, et les droits du viewer ({@link Caps})
 * qui décident des boutons affichés. Le journal voyage à part
 * (RequestJournalPacket).
 */
public record InspectResponsePacket(
        UUID uuid,
        String name,
        boolean online,
        boolean afk,
        int gradeIndex,
        int staffRankOrdinal,
        int vipOrdinal,
        boolean targetProtected,
        int reputation,
        int civisme,
        boolean civismeFrozen,
        int likes,
        long lastLogin,
        long lastLogout,
        long[] stats,
        boolean hasPosition,
        String dim,
        int posX,
        int posY,
        int posZ,
        boolean hasOfflineData,
        boolean canPardon,
        List<SanctionEntry> sanctions,
        List<BadgeEntry> badges,
        List<SubmissionEntry> submissions,
        List<HomeEntry> homes,
        Caps caps) implements CustomPacketPayload {

    /**
     * The id "ranks:inspect_response" by which both sides recognise this payload.
     */
    public static final CustomPacketPayload.Type<InspectResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "inspect_response"));

    /**
     * Encoding and decoding go through write and read below, so a field added to the record must
     * go into both in the same place.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, InspectResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> value.write(buf),
            buf -> read(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Une ligne du casier ; {@code activeNow} est calculé côté serveur à l'envoi. */
    public record SanctionEntry(
            long id, int typeOrdinal, String reason, String staffName,
            long issuedAt, long durationMs, int civismeCost,
            boolean pardoned, boolean activeNow) {}

    /** Un badge d'événement et le nombre de fois où il a été obtenu. */
    public record BadgeEntry(String id, int count) {}

    /** Une soumission d'objectif en attente de validation par les pairs. */
    public record SubmissionEntry(String objectiveId, int approvals, int rejections, long createdAt) {}

    /** Un home du joueur (coordonnées arrondies au bloc). */
    public record HomeEntry(String name, String dim, int x, int y, int z) {}

    /**
     * Droits du viewer, calqués sur les nœuds que vérifient InspectActionPacket,
     * StaffActionPacket et RequestJournalPacket : un bouton affiché est une
     * action que le serveur acceptera.
     */
    public record Caps(
            boolean tp, boolean tpHere,
            boolean invsee, boolean invseeEdit,
            boolean enderchest, boolean enderchestEdit,
            boolean homes, boolean homesDelete,
            boolean notes, boolean journal, boolean journalPm, boolean auditLog,
            boolean audit,
            boolean warn, boolean mute, boolean kick, boolean tempban, boolean ban,
            boolean civisme, boolean reputation) {

        /** Au moins une sanction possible : la barre de sanction n'existe que dans ce cas. */
        public boolean anySanction() {
            // False only when the viewer has none of the five sanction rights.
            return warn || mute || kick || tempban || ban;
        }

        /**
         * Each flag comes from StaffPerms, except audit, which uses the vanilla permission level.
         */
        static Caps of(ServerPlayer viewer) {
            // The three base rights are checked once and reused to gate their edit and delete
            // flags.
            boolean invsee = StaffPerms.can(viewer, StaffPerms.INVSEE);
            boolean ender = StaffPerms.can(viewer, StaffPerms.ENDERCHEST);
            boolean homes = StaffPerms.can(viewer, StaffPerms.HOMES);
            // Edit and delete rights go through the base node first on the server, hence the ANDs.
            return new Caps(
                    StaffPerms.can(viewer, StaffPerms.TP),
                    StaffPerms.can(viewer, StaffPerms.TP_HERE),
                    invsee, invsee && StaffPerms.can(viewer, StaffPerms.INVSEE_EDIT),
                    ender, ender && StaffPerms.can(viewer, StaffPerms.ENDERCHEST_EDIT),
                    homes, homes && StaffPerms.can(viewer, StaffPerms.HOMES_DELETE),
                    StaffPerms.can(viewer, StaffPerms.NOTES),
                    StaffPerms.can(viewer, StaffPerms.JOURNAL),
                    StaffPerms.can(viewer, StaffPerms.JOURNAL_PM),
                    StaffPerms.can(viewer, StaffPerms.AUDIT),
                    // /rank admin audit requires permission level 2.
                    viewer.hasPermissions(2),
                    StaffPerms.can(viewer, StaffPerms.WARN),
                    StaffPerms.can(viewer, StaffPerms.MUTE),
                    StaffPerms.can(viewer, StaffPerms.KICK),
                    StaffPerms.can(viewer, StaffPerms.TEMPBAN),
                    StaffPerms.can(viewer, StaffPerms.BAN),
                    StaffPerms.can(viewer, StaffPerms.CIVISME),
                    StaffPerms.can(viewer, StaffPerms.REPUTATION));
        }

        /**
         * Twenty booleans in the component order that read consumes.
         */
        void write(RegistryFriendlyByteBuf buf) {
            buf.writeBoolean(tp);
            buf.writeBoolean(tpHere);
            buf.writeBoolean(invsee);
            buf.writeBoolean(invseeEdit);
            buf.writeBoolean(enderchest);
            buf.writeBoolean(enderchestEdit);
            buf.writeBoolean(homes);
            buf.writeBoolean(homesDelete);
            buf.writeBoolean(notes);
            buf.writeBoolean(journal);
            buf.writeBoolean(journalPm);
            buf.writeBoolean(auditLog);
            buf.writeBoolean(audit);
            buf.writeBoolean(warn);
            buf.writeBoolean(mute);
            buf.writeBoolean(kick);
            buf.writeBoolean(tempban);
            buf.writeBoolean(ban);
            buf.writeBoolean(civisme);
            buf.writeBoolean(reputation);
        }

        /** Arguments are evaluated left to right, so the component order is the wire order. */
        static Caps read(RegistryFriendlyByteBuf buf) {
            // Each readBoolean fills the next component, so this list must keep write's order.
            return new Caps(
                    buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean());
        }
    }

    /** Field order here is the wire format and must match read() exactly. */
    public void write(RegistryFriendlyByteBuf buf) {
        // Fixed fields come first, then the stats array, the position, four length-prefixed lists,
        // and the caps last.
        buf.writeUUID(uuid);
        buf.writeUtf(name);
        buf.writeBoolean(online);
        buf.writeBoolean(afk);
        buf.writeInt(gradeIndex);
        buf.writeInt(staffRankOrdinal);
        buf.writeInt(vipOrdinal);
        buf.writeBoolean(targetProtected);
        buf.writeInt(reputation);
        buf.writeInt(civisme);
        buf.writeBoolean(civismeFrozen);
        buf.writeInt(likes);
        buf.writeLong(lastLogin);
        buf.writeLong(lastLogout);
        // Length-prefixed, indexed by StatType ordinal (same as SyncPlayerRankPacket).
        buf.writeInt(stats.length);
        // One long per entry, in StatType ordinal order.
        for (long s : stats) buf.writeLong(s);
        buf.writeBoolean(hasPosition);
        // The dimension string is written even without a position, because read consumes it
        // whatever hasPosition says.
        buf.writeUtf(dim);
        buf.writeInt(posX);
        buf.writeInt(posY);
        buf.writeInt(posZ);
        buf.writeBoolean(hasOfflineData);
        buf.writeBoolean(canPardon);

        // Each list is an int count followed by that many entries, with fields in component order.
        buf.writeInt(sanctions.size());
        for (SanctionEntry s : sanctions) {
            buf.writeLong(s.id());
            buf.writeInt(s.typeOrdinal());
            buf.writeUtf(s.reason());
            buf.writeUtf(s.staffName());
            buf.writeLong(s.issuedAt());
            buf.writeLong(s.durationMs());
            buf.writeInt(s.civismeCost());
            buf.writeBoolean(s.pardoned());
            buf.writeBoolean(s.activeNow());
        }
        buf.writeInt(badges.size());
        for (BadgeEntry b : badges) {
            buf.writeUtf(b.id());
            buf.writeInt(b.count());
        }
        buf.writeInt(submissions.size());
        for (SubmissionEntry s : submissions) {
            buf.writeUtf(s.objectiveId());
            buf.writeInt(s.approvals());
            buf.writeInt(s.rejections());
            buf.writeLong(s.createdAt());
        }
        buf.writeInt(homes.size());
        for (HomeEntry h : homes) {
            buf.writeUtf(h.name());
            buf.writeUtf(h.dim());
            buf.writeInt(h.x());
            buf.writeInt(h.y());
            buf.writeInt(h.z());
        }
        // The caps come last, matching the last read in read().
        caps.write(buf);
    }

    /** Reads in the same order write() emits. */
    public static InspectResponsePacket read(RegistryFriendlyByteBuf buf) {
        // Mirrors write field by field; a mismatch shifts every later value.
        UUID uuid = buf.readUUID();
        String name = buf.readUtf();
        boolean online = buf.readBoolean();
        boolean afk = buf.readBoolean();
        int gradeIndex = buf.readInt();
        int staffRankOrdinal = buf.readInt();
        int vipOrdinal = buf.readInt();
        boolean targetProtected = buf.readBoolean();
        int reputation = buf.readInt();
        int civisme = buf.readInt();
        boolean civismeFrozen = buf.readBoolean();
        int likes = buf.readInt();
        long lastLogin = buf.readLong();
        long lastLogout = buf.readLong();
        // The array size comes from the wire, not from StatType.values(), so every long that was
        // written is consumed.
        int statCount = buf.readInt();
        long[] stats = new long[statCount];
        for (int i = 0; i < statCount; i++) stats[i] = buf.readLong();
        boolean hasPosition = buf.readBoolean();
        String dim = buf.readUtf();
        int posX = buf.readInt();
        int posY = buf.readInt();
        int posZ = buf.readInt();
        boolean hasOfflineData = buf.readBoolean();
        boolean canPardon = buf.readBoolean();

        // The count variable is reused for each of the four lists.
        int n = buf.readInt();
        List<SanctionEntry> sanctions = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            sanctions.add(new SanctionEntry(
                    buf.readLong(), buf.readInt(), buf.readUtf(), buf.readUtf(),
                    buf.readLong(), buf.readLong(), buf.readInt(),
                    buf.readBoolean(), buf.readBoolean()));
        }
        n = buf.readInt();
        List<BadgeEntry> badges = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            badges.add(new BadgeEntry(buf.readUtf(), buf.readInt()));
        }
        n = buf.readInt();
        List<SubmissionEntry> submissions = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            submissions.add(new SubmissionEntry(buf.readUtf(), buf.readInt(), buf.readInt(), buf.readLong()));
        }
        n = buf.readInt();
        List<HomeEntry> homes = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            homes.add(new HomeEntry(buf.readUtf(), buf.readUtf(), buf.readInt(), buf.readInt(), buf.readInt()));
        }
        // The caps are read last, after the homes.
        Caps caps = Caps.read(buf);
        return new InspectResponsePacket(uuid, name, online, afk, gradeIndex, staffRankOrdinal, vipOrdinal,
                targetProtected, reputation, civisme, civismeFrozen, likes, lastLogin, lastLogout, stats,
                hasPosition, dim, posX, posY, posZ, hasOfflineData, canPardon,
                sanctions, badges, submissions, homes, caps);
    }

    /**
     * Construit la fiche de {@code data} vue par {@code viewer}. Un joueur en
     * vanish que le viewer ne peut pas voir est présenté comme hors ligne,
     * comme dans le panneau de modération.
     */
    public static InspectResponsePacket buildFor(ServerPlayer viewer, PlayerRankData data, MinecraftServer server) {
        // One timestamp serves every sanction's activeNow check.
        UUID uuid = data.getPlayerUuid();
        long now = System.currentTimeMillis();
        ServerPlayer live = server.getPlayerList().getPlayer(uuid);
        // A player in vanish whom the viewer cannot see counts as offline, so no live position or
        // AFK state is sent.
        if (live != null && !VanishService.visibleTo(viewer, uuid)) live = null;
        boolean online = live != null;

        String name = data.getPlayerName();
        // Falls back to the live name, or to "?" when the player is offline and no name is stored.
        if (name == null || name.isEmpty()) name = online ? live.getName().getString() : "?";
        // AFK is only reported for a player shown as online.
        boolean afk = online && Ranks.getAfkDetector() != null && Ranks.getAfkDetector().isAfk(uuid);

        StatType[] types = StatType.values();
        long[] stats = new long[types.length];
        // stats[i] holds the stat whose ordinal is i, the same indexing the client reads.
        for (int i = 0; i < types.length; i++) stats[i] = data.getStat(types[i]);

        // Live position when online, else the one saved at logout (floored like getBlockX).
        boolean hasPosition;
        String dim;
        int x, y, z;
        if (online) {
            hasPosition = true;
            dim = live.level().dimension().location().toString();
            x = live.getBlockX();
            y = live.getBlockY();
            z = live.getBlockZ();
        } else if (data.hasLastPosition()) {
            hasPosition = true;
            dim = data.getLastDim();
            // Math.floor matches getBlockX for negative values: -0.5 gives -1, where a plain cast
            // would give 0.
            x = (int) Math.floor(data.getLastX());
            y = (int) Math.floor(data.getLastY());
            z = (int) Math.floor(data.getLastZ());
        } else {
            hasPosition = false;
            dim = "";
            // hasPosition false tells the client to ignore these zeros and the empty dimension.
            x = y = z = 0;
        }

        // Casier dans l'ordre enregistré, comme /history.
        List<SanctionEntry> sanctions = new ArrayList<>();
        for (Sanction s : data.getSanctions()) {
            // activeNow comes from isEnforcedAt at the same instant for every sanction.
            sanctions.add(new SanctionEntry(s.id, s.type.ordinal(), s.reason, s.staffName,
                    s.issuedAt, s.durationMs, s.civismeCost, s.pardoned, s.isEnforcedAt(now)));
        }
        List<BadgeEntry> badges = new ArrayList<>();
        for (Map.Entry<String, Integer> e : data.getEventBadges().entrySet()) {
            // A null badge count is sent as 0.
            badges.add(new BadgeEntry(e.getKey(), e.getValue() == null ? 0 : e.getValue()));
        }
        List<SubmissionEntry> submissions = new ArrayList<>();
        for (Map.Entry<String, PlayerRankData.Submission> e : data.getSubmissions().entrySet()) {
            PlayerRankData.Submission s = e.getValue();
            // The map key is the objective id; approvals and rejections come from the submission
            // itself.
            submissions.add(new SubmissionEntry(e.getKey(), s.approvals(), s.rejections(), s.createdAt));
        }

        // Computed once: it decides below whether homes are included, and it is sent so the client
        // shows only the allowed buttons.
        Caps caps = Caps.of(viewer);
        // Homes are only sent to a viewer allowed to see them.
        List<HomeEntry> homes = new ArrayList<>();
        // Without the homes right, an empty list is sent.
        if (caps.homes()) {
            for (Map.Entry<String, PlayerRankData.HomeLocation> e : data.getHomes().entrySet()) {
                PlayerRankData.HomeLocation h = e.getValue();
                // A null home dimension is sent as an empty string, and coordinates are floored to
                // the block.
                homes.add(new HomeEntry(e.getKey(), h.dim == null ? "" : h.dim,
                        (int) Math.floor(h.x), (int) Math.floor(h.y), (int) Math.floor(h.z)));
            }
        }

        // The staff rank and VIP tier travel as ordinals; StaffRank.fromOrdinal turns an unknown
        // ordinal back into NONE.
        return new InspectResponsePacket(uuid, name, online, afk,
                data.getGradeIndex(), data.getStaffRank().ordinal(), data.getVipTier().ordinal(),
                // Same rule that refuses sanctions: self, or staff of equal or higher rank.
                ModerationCommand.protectedTarget(viewer, uuid),
                data.getValidatorReputation(), data.getCivismeScore(), data.isCivismeFrozen(),
                data.getLikes(), data.getLastLoginTimestamp(), data.getLastLogoutTimestamp(), stats,
                hasPosition, dim == null ? "" : dim, x, y, z,
                StaffInventories.hasOfflineData(server, uuid),
                StaffPerms.can(viewer, StaffPerms.PARDON),
                sanctions, badges, submissions, homes, caps);
    }

    public static void handle(final InspectResponsePacket msg, final IPayloadContext ctx) {
        // enqueueWork runs the screen opening on the client's main thread, not on the network
        // thread.
        ctx.enqueueWork(() -> ClientRankData.openInspectScreen(msg));
    }
}
