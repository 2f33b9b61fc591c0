/*
 * Builds the staff panel's player list on the server and delivers it to the client. buildFor
 * collects connected players that match the query and that the viewer may see, then adds offline
 * profiles from the database that match, newest login first, up to a cap. summary turns each
 * player, with or without a stored profile, into a PlayerSummary. write and read put the same
 * fields on the wire in the same order, and handle opens the panel on the client.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.client.ClientRankData;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.Sanction;
import com.solvinix.data.StatType;
import com.solvinix.moderation.StaffPerms;
import com.solvinix.moderation.VanishService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serveur → client : la liste des joueurs du panneau de modération. Les
 * joueurs EN LIGNE viennent de la liste des connectés (filtrés par la
 * requête et la visibilité) ; les joueurs HORS LIGNE viennent de la base
 * (filtrés par la requête, plafonnés). Un flag {@code truncated} signale
 * qu'il y a davantage de résultats que le plafond.
 */
public record StaffPanelResponsePacket(
        List<PlayerSummary> players,
        String query,
        boolean truncated,
        int totalKnown,
        boolean canVanish,
        boolean selfVanished) implements CustomPacketPayload {

    /**
     * Payload id under the "ranks" namespace; the other side must register the same id for this
     * packet to be decoded.
     */
    public static final CustomPacketPayload.Type<StaffPanelResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "staff_panel_response"));

    /**
     * The codec delegates to write and read, so any field added to one must be added at the same
     * position in the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StaffPanelResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> value.write(buf),
            buf -> read(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Une entrée du panneau (joueur en ligne ou hors ligne). */
    public record PlayerSummary(
            UUID uuid, String name,
            boolean online, boolean afk, boolean vanished,
            int gradeIndex, int staffOrdinal, int vipOrdinal,
            int reputation, int civisme, int activeSanction,
            long lastLogin, long lastLogout, long playMinutes,
            String dim, int x, int y, int z) {}

    /**
     * Header fields come first, then an int count, then each summary field in record component
     * order; read consumes them in exactly this sequence.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(query);
        buf.writeBoolean(truncated);
        buf.writeInt(totalKnown);
        buf.writeBoolean(canVanish);
        buf.writeBoolean(selfVanished);
        buf.writeInt(players.size());
        for (PlayerSummary p : players) {
            buf.writeUUID(p.uuid());
            buf.writeUtf(p.name());
            buf.writeBoolean(p.online());
            buf.writeBoolean(p.afk());
            buf.writeBoolean(p.vanished());
            buf.writeInt(p.gradeIndex());
            buf.writeInt(p.staffOrdinal());
            buf.writeInt(p.vipOrdinal());
            buf.writeInt(p.reputation());
            buf.writeInt(p.civisme());
            buf.writeInt(p.activeSanction());
            buf.writeLong(p.lastLogin());
            buf.writeLong(p.lastLogout());
            buf.writeLong(p.playMinutes());
            buf.writeUtf(p.dim());
            buf.writeInt(p.x());
            buf.writeInt(p.y());
            buf.writeInt(p.z());
        }
    }

    /**
     * Mirrors write step by step; reading a field out of order shifts every following value.
     */
    public static StaffPanelResponsePacket read(RegistryFriendlyByteBuf buf) {
        String query = buf.readUtf();
        boolean truncated = buf.readBoolean();
        int totalKnown = buf.readInt();
        boolean canVanish = buf.readBoolean();
        boolean selfVanished = buf.readBoolean();
        int n = buf.readInt();
        List<PlayerSummary> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, so these reads happen in the
            // same order as the writes in write.
            list.add(new PlayerSummary(
                    buf.readUUID(), buf.readUtf(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readLong(), buf.readLong(), buf.readLong(),
                    buf.readUtf(), buf.readInt(), buf.readInt(), buf.readInt()));
        }
        return new StaffPanelResponsePacket(list, query, truncated, totalKnown, canVanish, selfVanished);
    }

    /**
     * Construit la réponse pour un viewer : liste des connectés filtrée par la
     * requête (case-insensitive, sous-chaîne du nom), puis joueurs hors ligne
     * de la base filtrés eux aussi et plafonnés. Les vanished ne sont inclus
     * que s'ils sont visibles pour ce viewer.
     */
    public static StaffPanelResponsePacket buildFor(ServerPlayer viewer, MinecraftServer server, String query) {
        RanksDatabase db = Ranks.getDatabase();
        // A null query becomes empty, and an empty query turns off name filtering. Trimming and
        // lowercasing with Locale.ROOT keeps matching independent of the server locale, so " Ste "
        // becomes "ste" and matches "Steve".
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();

        // ---- Joueurs EN LIGNE ----
        List<PlayerSummary> online = new ArrayList<>();
        // Holds every connected player whose name matches, including those hidden from this
        // viewer, so the offline pass cannot list a hidden player as offline.
        Set<UUID> onlineIds = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String name = p.getName().getString();
            // The name filter runs before the visibility check, so onlineIds gets only matching
            // players, whether visible or not.
            if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q)) continue;
            onlineIds.add(p.getUUID());
            if (!VanishService.visibleTo(viewer, p.getUUID())) continue; // invisible pour ce viewer
            // With no database, d is null and summary fills in default values.
            PlayerRankData d = db != null ? db.get(p.getUUID()) : null;
            // AFK is false when no detector is available.
            boolean afk = Ranks.getAfkDetector() != null && Ranks.getAfkDetector().isAfk(p.getUUID());
            online.add(summary(d, p.getUUID(), name, true, afk, now,
                    p.level().dimension().location().toString(),
                    p.getBlockX(), p.getBlockY(), p.getBlockZ()));
        }
        // Connected players are sorted by name, ignoring case.
        online.sort(Comparator.comparing(s -> s.name().toLowerCase(Locale.ROOT)));

        // ---- Joueurs HORS LIGNE : depuis la base, filtrés + plafonnés ----
        List<PlayerSummary> offline = new ArrayList<>();
        // total starts with the visible online count and later adds every offline match before the
        // cap applies, so totalKnown can be larger than the list sent.
        int total = online.size();
        boolean truncated = false;
        if (db != null) {
            List<PlayerRankData> all = db.loadAllProfiles();
            // Filtre (requête + pas déjà connecté), sans modifier la liste remontée.
            List<PlayerRankData> candidates = new ArrayList<>();
            for (PlayerRankData d : all) {
                // Two checks: the set covers players already handled above, and the direct lookup
                // also skips a connected player whose current name missed the query but whose
                // stored name matches it.
                if (onlineIds.contains(d.getPlayerUuid())) continue;
                if (server.getPlayerList().getPlayer(d.getPlayerUuid()) != null) continue;
                // A profile with no stored name is compared as empty, so it only appears when
                // there is no query.
                String name = d.getPlayerName() == null ? "" : d.getPlayerName();
                if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q)) continue;
                candidates.add(d);
            }
            total += candidates.size();
            // Plus récents d'abord (connexion).
            candidates.sort(Comparator.comparingLong(PlayerRankData::getLastLoginTimestamp).reversed());
            // Sans requête : limite configurée (300 par défaut). Avec une
            // requête : plafond de 500.
            int cap = q.isEmpty() ? (Ranks.getConfig() != null
                    ? Ranks.getConfig().getStaffPanelOfflineLimit() : 300) : 500;
            for (PlayerRankData d : candidates) {
                // truncated becomes true only when a candidate is left over once the cap is
                // reached. With cap 300 and 301 candidates, 300 are added, truncated is true, and
                // total still counts all 301.
                if (offline.size() >= cap) { truncated = true; break; }
                // Math.floor gives the block that contains the position: -0.5 becomes -1, where a
                // plain int cast would give 0.
                offline.add(summary(d, d.getPlayerUuid(), d.getPlayerName(), false, false, now,
                        d.getLastDim(),
                        (int) Math.floor(d.getLastX()), (int) Math.floor(d.getLastY()), (int) Math.floor(d.getLastZ())));
            }
        }

        // Online entries always come before offline ones, each group keeping its own sort order.
        List<PlayerSummary> out = new ArrayList<>(online.size() + offline.size());
        out.addAll(online);
        out.addAll(offline);

        // The query is echoed untrimmed, with only null replaced by empty. The vanish flags
        // describe the viewer, not the listed players.
        return new StaffPanelResponsePacket(out, query == null ? "" : query, truncated, total,
                StaffPerms.can(viewer, "ranks.mod.vanish"),
                VanishService.isVanished(viewer));
    }

    private static PlayerSummary summary(PlayerRankData d, UUID uuid, String name, boolean online, boolean afk,
                                         long now, String dim, int x, int y, int z) {
        // The vanish state is looked up for every entry, offline ones included.
        boolean vanished = VanishService.isVanished(uuid);
        // Without a profile, grade, staff and VIP are 0, reputation and civisme are 100,
        // activeSanction is -1, and the timestamps and playtime are 0.
        if (d == null) {
            return new PlayerSummary(uuid, name == null ? "" : name, online, afk, vanished,
                    0, 0, 0, 100, 100, -1, 0, 0, 0,
                    dim == null ? "" : dim, x, y, z);
        }
        // -1 means no active sanction. A ban takes priority over a mute, and the value sent is the
        // sanction type's ordinal.
        int active = -1;
        Sanction ban = d.activeBan(now);
        Sanction mute = d.activeMute(now);
        if (ban != null) active = ban.type.ordinal();
        else if (mute != null) active = mute.type.ordinal();
        return new PlayerSummary(uuid, name == null ? "" : name, online, afk, vanished,
                d.getGradeIndex(), d.getStaffRank().ordinal(), d.getVipTier().ordinal(),
                d.getValidatorReputation(), d.getCivismeScore(), active,
                d.getLastLoginTimestamp(), d.getLastLogoutTimestamp(),
                d.getStat(StatType.ACTIVE_PLAYTIME_MINUTES),
                dim == null ? "" : dim, x, y, z);
    }

    /** Ouvrir le panneau exige au moins ranks.mod.panel. */
    public static boolean allowed(ServerPlayer viewer) {
        return StaffPerms.can(viewer, "ranks.mod.panel");
    }

    /**
     * enqueueWork runs the panel opening on the client's main thread instead of the network
     * thread.
     */
    public static void handle(final StaffPanelResponsePacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientRankData.openStaffPanel(msg));
    }

}
