/*
 * Defines the staff and console moderation commands and hands every sanction, pardon and record
 * lookup to shared helpers. Each command root is gated by can(), so a source with permission level
 * 2 or a staff grant for the node sees it. Every handler first turns the typed name into a
 * GameProfile through resolve(), so offline players known to the profile cache can also be
 * targeted. Sanctions then pass protectedTarget() before ModerationService.punish is called, while
 * the history and civisme commands read PlayerRankData from the RanksDatabase directly. Handlers
 * return 1 on success and 0 on failure, which Brigadier uses as the command result.
 */
package com.solvinix.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.solvinix.Ranks;
import com.solvinix.data.Civisme;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.Sanction;
import com.solvinix.data.StaffRank;
import com.solvinix.moderation.ModerationService;
import com.solvinix.permission.RanksPermissionHandler;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Commandes de moderation (staff + console). Toutes partagent le meme filtrage :
 * gate de permission, cible resolue (joueur en ligne OU deja connu du serveur),
 * protection des staff de rang superieur/egal, et traitement via {@link ModerationService}.
 *
 * <p>/warn, /kick, /mute, /tempban, /ban<br>
 * /pardon &lt;joueur&gt; [id|all]<br>
 * /history &lt;joueur&gt;<br>
 * /civisme &lt;joueur&gt; [set &lt;valeur&gt;]</p>
 */
public class ModerationCommand {

    /** Duree au format &lt;nombre&gt;[s|m|h|d|w], ou &lt;nombre&gt; seul (= minutes). */
    private static final Pattern DURATION = Pattern.compile("^(\\d+)\\s*([smhdw]?)$");

    /**
     * Suggestions de pseudos pour les arguments &quot;player&quot; : joueurs en ligne
     * puis joueurs charges en base.
     */
    public static final SuggestionProvider<CommandSourceStack> SUGGEST_PLAYERS = (ctx, builder) -> {
        // Builds the suggestion list on each completion request, so it reflects players online at
        // that moment plus every record the database currently has loaded.
        MinecraftServer server = ctx.getSource().getServer();
        // A LinkedHashSet keeps online names first and drops a name that is both online and
        // loaded, so it is suggested only once.
        Set<String> names = new LinkedHashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            names.add(p.getName().getString());
        }
        // The database can be null, in which case only online players are suggested; records with
        // a null or empty name are skipped.
        RanksDatabase db = Ranks.getDatabase();
        if (db != null) {
            for (PlayerRankData d : db.getAllLoaded()) {
                if (d.getPlayerName() != null && !d.getPlayerName().isEmpty()) {
                    names.add(d.getPlayerName());
                }
            }
        }
        // The builder filters these candidates against what the user has already typed for the
        // argument.
        return SharedSuggestionProvider.suggest(names, builder);
    };

    /**
     * Only a hint list: any value parseDuration accepts is valid, and "perm" maps to a permanent
     * sanction there.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_DURATIONS =
        (ctx, builder) -> SharedSuggestionProvider.suggest(
            new String[]{"10m", "30m", "1h", "3h", "6h", "12h", "1d", "3d", "7d", "30d", "perm"}, builder);

    /**
     * Shared gate used in every requires() clause below.
     */
    private static boolean can(CommandSourceStack src, String node) {
        // Level 2 covers operators and the server console, which therefore pass every node without
        // a staff grant.
        if (src.hasPermission(2)) return true;
        // Non-player entities, such as command blocks without op level, fail here because the
        // pattern match is false.
        return src.getEntity() instanceof ServerPlayer sp && RanksPermissionHandler.staffGrants(sp, node);
    }

    /**
     * Warn and kick pass 0 ms and ban passes -1 ms, the same "permanent" marker parseDuration
     * returns for "perm". Mute and tempban fall back to configured defaults when no duration is
     * typed.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /warn <joueur> <raison>
        dispatcher.register(Commands.literal("warn")
            .requires(s -> can(s, "ranks.mod.warn"))
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SUGGEST_PLAYERS)
                .then(Commands.argument("reason", StringArgumentType.greedyString())
                    .executes(ctx -> punish(ctx, Sanction.Type.WARN, 0L,
                        StringArgumentType.getString(ctx, "reason"))))));

        // /kick <joueur> [raison]
        dispatcher.register(Commands.literal("kick")
            .requires(s -> can(s, "ranks.mod.kick"))
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SUGGEST_PLAYERS)
                .executes(ctx -> punish(ctx, Sanction.Type.KICK, 0L, ""))
                .then(Commands.argument("reason", StringArgumentType.greedyString())
                    .executes(ctx -> punish(ctx, Sanction.Type.KICK, 0L,
                        StringArgumentType.getString(ctx, "reason"))))));

        // /mute <joueur> [duree] [raison]
        dispatcher.register(Commands.literal("mute")
            .requires(s -> can(s, "ranks.mod.mute"))
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SUGGEST_PLAYERS)
                .executes(ctx -> punish(ctx, Sanction.Type.MUTE, defaultMuteMs(), ""))
                .then(Commands.argument("duration", StringArgumentType.word())
                    .suggests(SUGGEST_DURATIONS)
                    .executes(ctx -> punishWithDuration(ctx, Sanction.Type.MUTE, ""))
                    .then(Commands.argument("reason", StringArgumentType.greedyString())
                        .executes(ctx -> punishWithDuration(ctx, Sanction.Type.MUTE,
                            StringArgumentType.getString(ctx, "reason")))))));

        // /tempban <joueur> [duree] [raison]
        dispatcher.register(Commands.literal("tempban")
            .requires(s -> can(s, "ranks.mod.tempban"))
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SUGGEST_PLAYERS)
                .executes(ctx -> punish(ctx, Sanction.Type.TEMPBAN, defaultTempbanMs(), ""))
                .then(Commands.argument("duration", StringArgumentType.word())
                    .suggests(SUGGEST_DURATIONS)
                    .executes(ctx -> punishWithDuration(ctx, Sanction.Type.TEMPBAN, ""))
                    .then(Commands.argument("reason", StringArgumentType.greedyString())
                        .executes(ctx -> punishWithDuration(ctx, Sanction.Type.TEMPBAN,
                            StringArgumentType.getString(ctx, "reason")))))));

        // /ban <joueur> [raison]
        dispatcher.register(Commands.literal("ban")
            .requires(s -> can(s, "ranks.mod.ban"))
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SUGGEST_PLAYERS)
                .executes(ctx -> punish(ctx, Sanction.Type.BAN, -1L, ""))
                .then(Commands.argument("reason", StringArgumentType.greedyString())
                    .executes(ctx -> punish(ctx, Sanction.Type.BAN, -1L,
                        StringArgumentType.getString(ctx, "reason"))))));

        // /pardon <joueur> [id|all] -- sans id ou avec all/tout = id -1
        dispatcher.register(Commands.literal("pardon")
            .requires(s -> can(s, "ranks.mod.pardon"))
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SUGGEST_PLAYERS)
                .executes(ctx -> pardon(ctx, -1L))
                .then(Commands.argument("id", StringArgumentType.word())
                    .executes(ctx -> {
                        // Both "all" and "tout", in any case, select every sanction through id -1;
                        // a typed "-1" parses to the same value.
                        String raw = StringArgumentType.getString(ctx, "id");
                        long id = (raw.equalsIgnoreCase("all") || raw.equalsIgnoreCase("tout"))
                            ? -1L : parseLong(raw);
                        // parseLong reports an unreadable id with Long.MIN_VALUE, which is checked
                        // here before any lookup happens.
                        if (id == Long.MIN_VALUE) {
                            ctx.getSource().sendFailure(Component.literal("Id de sanction invalide : " + raw)
                                .withStyle(ChatFormatting.RED));
                            return 0;
                        }
                        return pardon(ctx, id);
                    }))));

        // /history <joueur>
        dispatcher.register(Commands.literal("history")
            .requires(s -> can(s, "ranks.mod.history"))
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SUGGEST_PLAYERS)
                .executes(ModerationCommand::history)));

        // /civisme <joueur> [set <valeur>]
        dispatcher.register(Commands.literal("civisme")
            .requires(s -> can(s, "ranks.mod.history"))
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SUGGEST_PLAYERS)
                .executes(ModerationCommand::showCivisme)
                .then(Commands.literal("set")
                    .requires(s -> can(s, "ranks.mod.civisme"))
                    .then(Commands.argument("value", IntegerArgumentType.integer(0, 100))
                        .executes(ctx -> setCivisme(ctx, IntegerArgumentType.getInteger(ctx, "value")))))));
    }

    /**
     * Only reached when a duration argument was typed, so "duration" is always present in the
     * context here.
     */
    private static int punishWithDuration(CommandContext<CommandSourceStack> ctx,
                                          Sanction.Type type, String reason) {
        long ms = parseDuration(StringArgumentType.getString(ctx, "duration"));
        // parseDuration uses 0 for invalid input, so "0m" or "0" is also rejected here, the same
        // way as "abc".
        if (ms == 0L) {
            ctx.getSource().sendFailure(Component.literal(
                "Duree invalide. Exemples : 30m, 2h, 7d, perm.").withStyle(ChatFormatting.RED));
            return 0;
        }
        return punish(ctx, type, ms, reason);
    }

    /**
     * Resolves the target, rejects protected targets, then delegates the sanction and reports the
     * service's own feedback message.
     */
    private static int punish(CommandContext<CommandSourceStack> ctx, Sanction.Type type,
                              long durationMs, String reason) {
        CommandSourceStack src = ctx.getSource();
        MinecraftServer server = src.getServer();
        String name = StringArgumentType.getString(ctx, "player");
        // A null profile means the name is neither online nor in the profile cache.
        GameProfile gp = resolve(server, name);
        if (gp == null) {
            src.sendFailure(Component.literal("Joueur inconnu : " + name + " (jamais connecte ?)")
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        // For a player source, this blocks self-sanctions and targets whose staff rank is equal to
        // or above the sender's; the console is never blocked.
        if (protectedTarget(src, gp)) {
            src.sendFailure(Component.literal(
                "Cible protegee : tu ne peux pas sanctionner ce joueur (staff egal/superieur, ou toi-meme).")
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        // The console has no UUID, so null is passed along with the display name "Console".
        java.util.UUID staffUuid = src.getEntity() instanceof ServerPlayer sp ? sp.getUUID() : null;
        String staffName = src.getEntity() instanceof ServerPlayer sp ? sp.getName().getString() : "Console";

        ModerationService.Result r = ModerationService.punish(
            server, staffUuid, staffName, gp.getId(), gp.getName(), type, durationMs, reason);
        if (r.ok()) {
            // Passing true also relays the success message to other operators, which leaves a
            // visible trace of the sanction.
            src.sendSuccess(r::feedback, true);
            return 1;
        }
        src.sendFailure(r.feedback());
        return 0;
    }

    /**
     * Unlike punish, this path runs no protectedTarget check before calling the service. An id of
     * -1 selects all sanctions.
     */
    private static int pardon(CommandContext<CommandSourceStack> ctx, long sanctionId) {
        CommandSourceStack src = ctx.getSource();
        MinecraftServer server = src.getServer();
        String name = StringArgumentType.getString(ctx, "player");
        GameProfile gp = resolve(server, name);
        if (gp == null) {
            src.sendFailure(Component.literal("Joueur inconnu : " + name).withStyle(ChatFormatting.RED));
            return 0;
        }
        java.util.UUID staffUuid = src.getEntity() instanceof ServerPlayer sp ? sp.getUUID() : null;
        String staffName = src.getEntity() instanceof ServerPlayer sp ? sp.getName().getString() : "Console";

        // Whether the id exists and belongs to this player is left for the service to decide; a
        // failure comes back as its feedback.
        ModerationService.Result r = ModerationService.pardon(
            server, staffUuid, staffName, gp.getId(), gp.getName(), sanctionId);
        if (r.ok()) {
            src.sendSuccess(r::feedback, true);
            return 1;
        }
        src.sendFailure(r.feedback());
        return 0;
    }

    /**
     * Prints a header with the civisme score, then one line per sanction, each sent as its own
     * chat message.
     */
    private static int history(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        GameProfile gp = resolve(src.getServer(), name);
        RanksDatabase db = com.solvinix.Ranks.getDatabase();
        // The record is loaded by UUID even for an online player. A missing profile, a null
        // database or no record all produce the same "no record" reply.
        PlayerRankData data = (gp != null && db != null) ? db.loadOffline(gp.getId()) : null;
        if (data == null) {
            src.sendFailure(Component.literal("Aucun casier pour : " + name).withStyle(ChatFormatting.RED));
            return 0;
        }
        // Captured once, so every sanction line is judged active or expired against the same
        // instant.
        long now = System.currentTimeMillis();
        MutableComponent head = Component.literal("--- Casier de " + data.getPlayerName() + " ---")
            .withStyle(ChatFormatting.GOLD);
        head.append(Component.literal("\nCivisme : ").withStyle(ChatFormatting.GRAY))
            .append(Component.literal(data.getCivismeScore() + "/100 (" + Civisme.label(data.getCivismeScore()) + ")")
                .withStyle(s -> s.withColor(Civisme.color(data.getCivismeScore()))));
        if (data.isCivismeFrozen()) {
            head.append(Component.literal("  [GELE]").withStyle(ChatFormatting.RED));
        }
        // false keeps the record private to the requester, without relaying it to operators.
        src.sendSuccess(() -> head, false);

        // An empty list still counts as success, because the player does have a record.
        if (data.getSanctions().isEmpty()) {
            src.sendSuccess(() -> Component.literal("Aucune sanction.").withStyle(ChatFormatting.GREEN), false);
            return 1;
        }
        for (Sanction s : data.getSanctions()) {
            // A pardon takes precedence over expiry. For example, a duration-based mute that was
            // pardoned shows "leve" even if it would still be enforced, and non-duration types
            // such as a warn show "-".
            String status = s.pardoned ? "leve"
                : (s.type.durationBased ? (s.isEnforcedAt(now) ? "ACTIF" : "expire") : "-");
            // Red marks only active sanctions, aqua marks pardoned ones, and expired or timeless
            // ones are dark gray.
            ChatFormatting statusColor = s.pardoned ? ChatFormatting.AQUA
                : (("ACTIF".equals(status)) ? ChatFormatting.RED : ChatFormatting.DARK_GRAY);
            MutableComponent line = Component
                .literal("#" + s.id + " ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(s.type.label
                    + (s.type.durationBased ? " " + ModerationService.durationLabel(s.durationMs) : ""))
                    .withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" [" + status + "]").withStyle(statusColor))
                .append(Component.literal(" " + fmt(s.issuedAt)).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" par " + (s.staffName.isEmpty() ? "Console" : s.staffName))
                    .withStyle(ChatFormatting.DARK_GRAY));
            // The reason and civisme cost segments are appended only when present, so a kick with
            // no reason ends after the staff name.
            if (!s.reason.isEmpty()) {
                line.append(Component.literal(" — " + s.reason).withStyle(ChatFormatting.WHITE));
            }
            // A cost of 0 or less adds nothing; a positive cost such as 5 is shown as "(-5)".
            if (s.civismeCost > 0) {
                line.append(Component.literal(" (-" + s.civismeCost + ")").withStyle(ChatFormatting.RED));
            }
            src.sendSuccess(() -> line, false);
        }
        return 1;
    }

    /**
     * Read-only view of the score, loaded the same way as in history.
     */
    private static int showCivisme(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        GameProfile gp = resolve(src.getServer(), name);
        RanksDatabase db = com.solvinix.Ranks.getDatabase();
        PlayerRankData data = (gp != null && db != null) ? db.loadOffline(gp.getId()) : null;
        if (data == null) {
            src.sendFailure(Component.literal("Joueur inconnu : " + name).withStyle(ChatFormatting.RED));
            return 0;
        }
        MutableComponent c = Component.literal(data.getPlayerName() + " — Civisme ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(data.getCivismeScore() + "/100 (" + Civisme.label(data.getCivismeScore()) + ")")
                .withStyle(s -> s.withColor(Civisme.color(data.getCivismeScore()))));
        src.sendSuccess(() -> c, false);
        return 1;
    }

    /**
     * The value is already bounded to 0..100 by the IntegerArgumentType, and this path also needs
     * the ranks.mod.civisme node on top of the parent's node.
     */
    private static int setCivisme(CommandContext<CommandSourceStack> ctx, int value) {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        GameProfile gp = resolve(src.getServer(), name);
        RanksDatabase db = com.solvinix.Ranks.getDatabase();
        // db is non-null whenever data is non-null, so the save below always has a database to
        // write to.
        PlayerRankData data = (gp != null && db != null) ? db.loadOffline(gp.getId()) : null;
        if (data == null) {
            src.sendFailure(Component.literal("Joueur inconnu : " + name).withStyle(ChatFormatting.RED));
            return 0;
        }
        // The confirmation reads the score back after this setter, so it shows the stored value
        // rather than the raw argument.
        data.setCivismeScore(value);
        // Written straight to the database; nothing here goes through ModerationService.
        db.savePlayerData(data);
        src.sendSuccess(() -> Component.literal("Civisme de " + data.getPlayerName() + " regle a "
            + data.getCivismeScore() + "/100").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    // ── Helpers communs ───────────────────────────────────────────────────────

    /**
     * Resout le profil du joueur cible : en ligne ({@code PlayerList}) OU deja
     * connu du serveur ({@code GameProfileCache}) — d'ou la possibilite de
     * sanctionner/consulter un joueur hors ligne. {@code null} si inconnu.
     */
    public static GameProfile resolve(MinecraftServer server, String name) {
        // Online players take precedence, which gives their live UUID and current name.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        // The profile built here carries only the id and name, which is all that callers use.
        if (online != null) return new GameProfile(online.getUUID(), online.getName().getString());
        // The cache can be null, in which case only online players resolve.
        var cache = server.getProfileCache();
        if (cache != null) {
            Optional<GameProfile> opt = cache.get(name);
            if (opt.isPresent()) return opt.get();
        }
        return null;
    }

    /**
     * Un staff ne peut pas sanctionner un membre du staff de rang superieur ou egal
     * (ni lui-meme). La console (pas de ServerPlayer) sanctionne sans restriction.
     */
    private static boolean protectedTarget(CommandSourceStack src, GameProfile target) {
        if (src.getEntity() instanceof ServerPlayer staff) {
            return protectedTarget(staff, target.getId());
        }
        return false; // console : jamais protegee
    }

    /** Variante publique, sur l'UUID de la cible. */
    public static boolean protectedTarget(ServerPlayer staff, java.util.UUID targetUuid) {
        // Targeting oneself is always protected, whatever the ranks are.
        if (staff.getUUID().equals(targetUuid)) return true;
        RanksDatabase db = com.solvinix.Ranks.getDatabase();
        // Without a database no rank can be read, so no other target is protected.
        if (db == null) return false;
        // The target may be offline, so it is loaded offline, while the staff member is online and
        // read with get().
        PlayerRankData td = db.loadOffline(targetUuid);
        PlayerRankData sd = db.get(staff.getUUID());
        // A missing record counts as StaffRank.NONE for either side.
        StaffRank tr = td != null ? td.getStaffRank() : StaffRank.NONE;
        StaffRank sr = sd != null ? sd.getStaffRank() : StaffRank.NONE;
        // Targets with no staff rank are never protected. Otherwise the comparison uses
        // declaration order, treating a later rank as higher, so an equal rank is protected too.
        return tr != StaffRank.NONE && tr.ordinal() >= sr.ordinal();
    }

    /**
     * Parse une duree type 10m, 2h, 7d, 1w, ou nombre seul (= minutes).
     * @return duree en ms, ou -1 pour permanent, 0 si invalide.
     */
    private static long parseDuration(String s) {
        // Invalid input returns 0, permanent returns -1, and any other result is a positive
        // duration in milliseconds.
        if (s == null) return 0L;
        // Lower-casing lets "2H" and "PERM" match; trimming drops spaces at the ends.
        s = s.trim().toLowerCase();
        // The three permanent keywords are checked before the regex, because they contain no
        // digits and would otherwise be rejected.
        if (s.equals("perm") || s.equals("permanent") || s.equals("def")) return -1L;
        // The pattern allows spaces between the number and the unit, so "2 h" is accepted, and it
        // needs the whole string to match.
        Matcher m = DURATION.matcher(s);
        if (!m.matches()) return 0L;
        long n = Long.parseLong(m.group(1));
        // For example, "2h" gives 2 × 3_600_000 = 7_200_000 ms and "1w" gives 604_800_000 ms.
        long unitMs = switch (m.group(2)) {
            case "s" -> 1000L;
            case "h" -> 3_600_000L;
            case "d" -> 86_400_000L;
            case "w" -> 604_800_000L;
            default -> 60_000L; // m ou unite absente -> minutes
        };
        // An empty unit falls into the default case, so "45" is 45 × 60_000 = 2_700_000 ms.
        return n * unitMs;
    }

    /**
     * Used only for the pardon id, which is trimmed before parsing.
     */
    private static long parseLong(String s) {
        // An unparsable id yields Long.MIN_VALUE, which /pardon rejects as invalid.
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return Long.MIN_VALUE; }
    }

    /** Duree mute par defaut (minutes -> ms), configurable. */
    private static long defaultMuteMs() {
        // Without a config the default is 60 minutes, i.e. 3_600_000 ms; otherwise the configured
        // minutes are multiplied by 60_000 in long arithmetic.
        return com.solvinix.Ranks.getConfig() == null ? 60L * 60_000
            : com.solvinix.Ranks.getConfig().getModerationDefaultMuteMinutes() * 60_000L;
    }

    /** Duree tempban par defaut (heures -> ms), configurable. */
    private static long defaultTempbanMs() {
        // Without a config the default is 24 hours, i.e. 86_400_000 ms; otherwise the configured
        // hours are multiplied by 3_600_000.
        return com.solvinix.Ranks.getConfig() == null ? 24L * 3_600_000
            : com.solvinix.Ranks.getConfig().getModerationDefaultTempbanHours() * 3_600_000L;
    }

    /**
     * Uses the server's default time zone and leaves out the year, so a record issued at 14:05 on
     * 3 March prints as "03/03 14:05".
     */
    private static String fmt(long epochMs) {
        return Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("dd/MM HH:mm"));
    }
}
