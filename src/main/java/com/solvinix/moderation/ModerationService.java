package com.solvinix.moderation;

import com.mojang.authlib.GameProfile;
import com.solvinix.Ranks;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.Sanction;
import com.solvinix.integration.DiscordWebhook;
import com.solvinix.network.SyncPlayerRankPacket;

import java.util.Date;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shared punishment engine for the /mod commands and the staff panel.
 *
 * <p>Everything goes through here so a sanction applied from the panel and one applied with
 * {@code /mod mute} have the same effect and are recorded the same way.</p>
 *
 * <p>Design rule: act on the ONLINE player when there is one, but never refuse an action just
 * because they are offline. The sanction, its civisme cost and any ban are all written to the
 * persisted record by UUID, so an offline punishment sits in the file until the player next logs
 * in — exactly like a real ban — and the consequence is identical either way.</p>
 */
public final class ModerationService {

    /**
     * Static helpers only; never instantiated.
     */
    private ModerationService() {}

    /** Outcome of a punishment, for the caller to turn into feedback (and to expose the sanction id
     *  to the panel so it can be undone immediately). */
    public record Result(boolean ok, Component feedback, Sanction sanction) {
        public static Result fail(String m) {
            return new Result(false, Component.literal(m).withStyle(ChatFormatting.RED), null);
        }
    }

    /** Base civisme cost of a sanction type. */
    private static int baseCost(RanksConfig c, Sanction.Type t) {
        return switch (t) {
            case WARN -> c.getModerationCivismeWarn();
            case MUTE -> c.getModerationCivismeMute();
            case KICK -> c.getModerationCivismeKick();
            case TEMPBAN -> c.getModerationCivismeTempban();
            case BAN -> c.getModerationCivismeBan();
        };
    }

    /** Apply the escalating civisme penalty and return the points actually lost.
     *  Escalation makes repeat offenders pay more. */
    private static int applyCivismeCost(RanksConfig c, PlayerRankData data, Sanction.Type type, long now) {
        // A base cost of zero or less turns civisme off for this type, so the escalation is
        // skipped and the sanction records a cost of 0.
        int base = baseCost(c, type);
        if (base <= 0) return 0;
        int prior = data.recentSanctionCount(now, c.getModerationRecidivismWindowMs());
        // The multiplier grows by one step per prior sanction in the window and is capped at the
        // configured max. For example, with a step of 0.5, two priors and a max of 3, the
        // multiplier is 2.0, so a base of 10 costs 20.
        double mult = Math.min(c.getModerationEscalationMax(), 1.0 + prior * c.getModerationEscalationStep());
        int cost = (int) Math.round(base * mult);
        // Returns what penalizeCivisme reports as lost, which may be less than cost, so the refund
        // on pardon matches what was actually taken.
        return data.penalizeCivisme(cost);
    }

    /**
     * Punish {@code target}. {@code targetName} may be blank (offline by uuid). {@code durationMs}
     * is the full length for {@link Sanction.Type#durationBased} types, ignored otherwise
     * (negative for a definitive ban). {@code reason} may be empty.
     *
     * <p>The caller is responsible for the permission/lower-tier checks — this method only
     * executes.</p>
     */
    public static Result punish(MinecraftServer server, UUID staffUuid, String staffName,
                                UUID targetUuid, String targetName,
                                Sanction.Type type, long durationMs, String reason) {
        RanksConfig cfg = Ranks.getConfig();
        RanksDatabase db = Ranks.getDatabase();
        if (cfg == null || db == null) return Result.fail("Systeme non pret.");
        if (targetUuid == null) return Result.fail("Cible introuvable.");

        long now = System.currentTimeMillis();
        // A missing record is not an error: a fresh one is built so a never-seen UUID can still be
        // sanctioned offline.
        PlayerRankData data = db.loadOffline(targetUuid);
        boolean fresh = false;
        if (data == null) {
            data = new PlayerRankData(targetUuid, targetName == null ? "" : targetName);
            fresh = true;
        }
        // A non-empty name from the caller wins over the stored one; a fresh record may hold an
        // empty name.
        String name = (targetName != null && !targetName.isEmpty()) ? targetName : data.getPlayerName();

        // The cost is computed before addSanction, so the recidivism count covers only earlier
        // sanctions, not this one.
        int cost = applyCivismeCost(cfg, data, type, now);
        Sanction s = data.addSanction(type, staffUuid, staffName == null ? "" : staffName,
                reason, now, durationMs, cost);
        // The record is saved before any online effect, so the sanction persists even if a
        // disconnect or notification fails.
        db.savePlayerData(data);

        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        switch (type) {
            case WARN -> { if (online != null) notifyTarget(online, "Vous avez recu un avertissement", reason, cost); }
            case MUTE -> { if (online != null) notifyTarget(online, "Vous etes mute " + durationLabel(durationMs), reason, cost); }
            // Kicks only act on an online player; offline, the kick is just recorded.
            case KICK -> { if (online != null) online.connection.disconnect(kickScreen("Vous avez ete expulse", reason)); }
            case TEMPBAN, BAN -> {
                // The ban entry is written whether or not the player is online, so an offline
                // tempban or ban takes effect at next login.
                applyBan(server, targetUuid, name, staffName, reason, durationMs, now);
                String head = type == Sanction.Type.BAN
                        ? "Vous avez ete banni"
                        : "Vous avez ete banni " + durationLabel(durationMs);
                if (online != null) online.connection.disconnect(kickScreen(head, reason));
            }
        }

        // Keep the online player's HUD/panel in sync (civisme + mute live in the synced snapshot).
        if ((type == Sanction.Type.WARN || type == Sanction.Type.MUTE) && online != null) {
            PacketDistributor.sendToPlayer(online, SyncPlayerRankPacket.create(data));
        }

        // Discord mirror — without the bot header.
        discordMirror(cfg, staffName, name, type, durationMs, reason, cost);

        // A null staff UUID is logged as "Console" whatever staffName holds.
        StaffAudit.record(staffUuid, staffUuid == null ? "Console" : staffName,
                targetUuid, name, type.id,
                (type.durationBased ? durationLabel(durationMs) + " " : "")
                        + (reason == null ? "" : reason)
                        + (cost > 0 ? " (civisme -" + cost + ")" : ""),
                /* channel set by caller via the marker below */ currentChannel());

        net.minecraft.network.chat.MutableComponent fb = Component.literal("[Moderation] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(name).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" — " + type.label + (type.durationBased ? " " + durationLabel(durationMs) : "")).withStyle(ChatFormatting.YELLOW));
        if (cost > 0) fb.append(Component.literal(" (civisme -" + cost + " -> " + data.getCivismeScore() + "/100)").withStyle(ChatFormatting.GRAY));
        return new Result(true, fb, s);
    }

    /**
     * Lift sanctions from {@code targetUuid}'s record. {@code sanctionId < 0} lifts all currently
     * enforced ones (the common "pardon this player"); otherwise only the one with that id.
     * Lifting a BAN also clears the server ban entry so a re-join works immediately. The civisme
     * points lost at issuance are restored.
     */
    public static Result pardon(MinecraftServer server, UUID staffUuid, String staffName,
                                UUID targetUuid, String targetName, long sanctionId) {
        RanksDatabase db = Ranks.getDatabase();
        if (db == null) return Result.fail("Systeme non pret.");
        PlayerRankData data = db.loadOffline(targetUuid);
        if (data == null) return Result.fail("Aucun casier pour ce joueur.");

        long now = System.currentTimeMillis();
        String name = (targetName != null && !targetName.isEmpty()) ? targetName : data.getPlayerName();
        int lifted = 0;
        int refunded = 0;
        boolean unbanned = false;
        for (Sanction s : data.getSanctions()) {
            if (s.pardoned) continue;
            // A negative id selects every sanction enforced right now; a non-negative id selects
            // by exact id, even if that sanction is no longer enforced.
            boolean target = sanctionId < 0
                    ? s.isEnforcedAt(now)
                    : s.id == sanctionId;
            if (!target) continue;
            s.pardoned = true;
            s.pardonedBy = staffUuid;
            s.pardonedAt = now;
            // Restores the cost stored at issuance, so the refund matches what was taken even if
            // the config changed since then.
            refunded += data.restoreCivisme(s.civismeCost);
            if (s.type == Sanction.Type.TEMPBAN || s.type == Sanction.Type.BAN) {
                // The ban entry is removed once per lifted ban-type sanction; removing it when it
                // is already gone has no further effect.
                server.getPlayerList().getBans().remove(new GameProfile(targetUuid, name));
                unbanned = true;
            }
            lifted++;
        }
        // Nothing is saved when nothing matched, so a pardon that lifts nothing never rewrites the
        // file.
        if (lifted == 0) {
            return Result.fail("Aucune sanction a lever pour ce joueur"
                    + (sanctionId >= 0 ? " (id " + sanctionId + ")." : "."));
        }
        db.savePlayerData(data);

        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if (online != null) {
            PacketDistributor.sendToPlayer(online, SyncPlayerRankPacket.create(data));
        }
        net.minecraft.network.chat.MutableComponent fb = Component.literal("[Moderation] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(lifted + " sanction(s) levee(s)").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(" pour " + name).withStyle(ChatFormatting.WHITE));
        if (refunded > 0) fb.append(Component.literal(" (civisme +" + refunded + " -> " + data.getCivismeScore() + "/100)").withStyle(ChatFormatting.GRAY));
        if (unbanned) fb.append(Component.literal(" [debanni]").withStyle(ChatFormatting.AQUA));

        StaffAudit.record(staffUuid, staffUuid == null ? "Console" : staffName,
                targetUuid, name, "pardon",
                (sanctionId < 0 ? "toutes les sanctions actives" : "sanction #" + sanctionId)
                        + " (" + lifted + " levee(s)" + (refunded > 0 ? ", civisme +" + refunded : "") + ")",
                currentChannel());
        return new Result(true, fb, null);
    }

    // ===== audit-channel marker =====
    // The caller (command vs panel) sets this so the audit entry is tagged correctly.
    private static String channel = "cmd";
    public static String currentChannel() { return channel; }
    /**
     * Restores the previous channel in finally, so nested or throwing calls don't leave the tag
     * changed.
     */
    public static <T> T withChannel(String ch, Supplier<T> action) {
        String prev = channel;
        channel = ch;
        try { return action.get(); } finally { channel = prev; }
    }

    // ===== helpers =====

    private static void applyBan(MinecraftServer server, UUID uuid, String name, String source,
                                 String reason, long durationMs, long now) {
        UserBanList bans = server.getPlayerList().getBans();
        GameProfile profile = new GameProfile(uuid, name == null ? "" : name);
        // A negative duration maps to a null expiry, which the vanilla ban list treats as
        // permanent.
        Date expires = durationMs < 0 ? null : new Date(now + durationMs);
        // When no staff name or reason is given, "Ranks" and "Banni" fill the ban entry in their
        // place.
        bans.add(new UserBanListEntry(profile, new Date(now),
                source != null && !source.isEmpty() ? source : "Ranks",
                expires,
                reason != null && !reason.isEmpty() ? reason : "Banni"));
    }

    private static void notifyTarget(ServerPlayer p, String head, String reason, int cost) {
        net.minecraft.network.chat.MutableComponent c = Component.literal("[Moderation] ").withStyle(ChatFormatting.RED)
                .append(Component.literal(head).withStyle(ChatFormatting.YELLOW));
        if (reason != null && !reason.isEmpty()) c.append(Component.literal(" — " + reason).withStyle(ChatFormatting.GRAY));
        if (cost > 0) c.append(Component.literal(" (civisme -" + cost + ")").withStyle(ChatFormatting.RED));
        p.sendSystemMessage(c);
    }

    private static Component kickScreen(String head, String reason) {
        net.minecraft.network.chat.MutableComponent c = Component.literal(head).withStyle(ChatFormatting.RED);
        if (reason != null && !reason.isEmpty()) {
            c.append(Component.literal("\n\nRaison : ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(reason).withStyle(ChatFormatting.WHITE));
        }
        return c;
    }

    private static void discordMirror(RanksConfig cfg, String staffName, String targetName,
                                      Sanction.Type type, long durationMs, String reason, int cost) {
        // Only mirror when the moderation channel is on AND a webhook is configured.
        if (!cfg.isModerationDiscordLog()) return;
        String url = cfg.getDiscordWebhookUrl();
        if (url == null || url.isEmpty()) return;
        String label = type.label + (type.durationBased ? " " + durationLabel(durationMs) : "");
        // ANSI body, no leading bold header: a punishment is a single line so it renders cleanly
        // inside the code block.
        String line = DiscordWebhook.ansi(DiscordWebhook.ANSI_RED, true, "[MOD] " + label)
                + " " + targetName
                + " par " + (staffName == null || staffName.isEmpty() ? "Console" : staffName)
                + (reason == null || reason.isEmpty() ? "" : " — " + DiscordWebhook.sanitizeMessage(reason))
                + " (civisme -" + cost + ")";
        DiscordWebhook.send("Moderation",
                DiscordWebhook.mcHeadsAvatar(targetName),
                DiscordWebhook.wrapAnsiBlock(line));
    }

    /** "pour 30 min" / "pour 2h" / "pour 3 j" / "definitivement" / "". */
    public static String durationLabel(long ms) {
        // Negative means permanent. Zero gives an empty label, for types with no duration.
        if (ms < 0) return "definitivement";
        if (ms == 0) return "";
        long mins = ms / 60_000L;
        // Durations under a minute still show "1 min", never "0 min". Values are truncated, so 90
        // min shows "pour 1h".
        if (mins < 60) return "pour " + Math.max(1, mins) + " min";
        long hours = mins / 60L;
        if (hours < 24) return "pour " + hours + "h";
        long days = hours / 24L;
        return "pour " + days + " j";
    }
}
