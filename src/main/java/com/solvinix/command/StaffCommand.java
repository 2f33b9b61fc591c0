/*
 * Registers the /vanish and /staff command trees and runs their handlers for moderation work:
 * toggling invisibility, opening the staff panel, paging a player's logs, adding notes and paging
 * the staff audit. Access is gated by can(), which passes vanilla permission level 2 or a per-node
 * grant from StaffPerms. /staff journal checks a second node at run time, chosen by the requested
 * log kind. Player names are turned into profiles by ModerationCommand.resolve. Journal pages come
 * from RequestJournalPacket.build and audit pages from StaffAudit.pageAll, and each page is sent
 * back as a single chat component.
 */
package com.solvinix.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.moderation.JournalService;
import com.solvinix.moderation.StaffAudit;
import com.solvinix.moderation.StaffPerms;
import com.solvinix.moderation.VanishService;
import com.solvinix.network.JournalResponsePacket;
import com.solvinix.network.RequestJournalPacket;
import com.solvinix.network.StaffPanelResponsePacket;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Outils du staff accredite :
 *   /vanish [joueur] [on|off]  -> bascule l'invisibilite
 *   /staff                     -> ouvre le panneau du staff (moderation sur les autres)
 *   /staff journal <joueur> <chat|mp|cmd|notes|audit|morts> [page]
 *   /staff note <joueur> <texte>
 *   /staff audit [page]
 *
 * [vanish, staff, journal, note, audit] ont chacun leur permission (StaffPerms.can).
 */
public class StaffCommand {

    /**
     * Day/month plus 24-hour time with no year, applied by fmt in the server's default time zone.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM HH:mm");
    /**
     * The index in this array is the numeric kind given to RequestJournalPacket and tested in
     * journal (1 mp, 2 cmd, 3 notes, 4 audit, 5 morts, 0 chat with no prefix), so reordering it
     * changes which log and which formatting each word selects.
     */
    private static final String[] KINDS = { "chat", "mp", "cmd", "notes", "audit", "morts" };

    /** Permission fine : OP vanilla OU node donne par un role staff. */
    private static boolean can(CommandSourceStack src, String node) {
        // A source with no ServerPlayer entity can pass only through the level check, because the
        // StaffPerms branch needs a player.
        return src.hasPermission(2)
                || (src.getEntity() instanceof ServerPlayer sp && StaffPerms.can(sp, node));
    }

    /**
     * To reach a /staff subcommand, a source must pass the panel node and that subcommand's own
     * node. Under /vanish, a staff member without level 2 can only toggle themselves, since the
     * player branch demands level 2. Page arguments are bounded below at 1, so handlers can
     * subtract one to get a zero-based page.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /vanish [joueur] [on|off] — sans argument, bascule le sien
        dispatcher.register(Commands.literal("vanish")
                .requires(s -> can(s, "ranks.mod.vanish"))
                .executes(ctx -> vanish(ctx.getSource(), null, null))
                .then(Commands.literal("on").executes(ctx -> vanish(ctx.getSource(), null, true)))
                .then(Commands.literal("off").executes(ctx -> vanish(ctx.getSource(), null, false)))
                .then(Commands.argument("player", EntityArgument.player())
                        .requires(s -> s.hasPermission(2))   // agir sur un autre = reserve aux OP
                        .executes(ctx -> vanish(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"), null))
                        .then(Commands.literal("on").executes(ctx -> vanish(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"), true)))
                        .then(Commands.literal("off").executes(ctx -> vanish(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"), false)))));

        dispatcher.register(Commands.literal("staff")
                .requires(s -> can(s, "ranks.mod.panel"))
                .executes(ctx -> openPanel(ctx.getSource()))
                .then(Commands.literal("journal")
                        .requires(s -> can(s, "ranks.mod.journal"))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(ModerationCommand.SUGGEST_PLAYERS)
                                .then(Commands.argument("kind", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider
                                                .suggest(KINDS, b))
                                        .executes(ctx -> journal(ctx, 1))
                                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                                .executes(ctx -> journal(
                                                        ctx, IntegerArgumentType.getInteger(ctx, "page")))))))
                .then(Commands.literal("note")
                        .requires(s -> can(s, "ranks.mod.notes"))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(ModerationCommand.SUGGEST_PLAYERS)
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(StaffCommand::note))))
                .then(Commands.literal("audit")
                        .requires(s -> can(s, "ranks.mod.audit"))
                        .executes(ctx -> audit(ctx.getSource(), 1))
                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> audit(
                                        ctx.getSource(), IntegerArgumentType.getInteger(ctx, "page"))))));
    }

    /**
     * A null state means toggle and a null target means the sender. From the console with no
     * target there is no player to act on, so it fails with a usage hint.
     */
    private static int vanish(CommandSourceStack src, ServerPlayer target, Boolean state) {
        ServerPlayer by = src.getEntity() instanceof ServerPlayer sp ? sp : null;
        ServerPlayer who = target != null ? target : by;
        if (who == null) {
            src.sendFailure(Component.literal("Precise un joueur depuis la console : /vanish <joueur> [on|off]"));
            return 0;
        }
        // When toggling, on is always the opposite of the current state, so the check below only
        // fires for an explicit on/off. For example, "/vanish on" while already vanished reports
        // "already in vanish", returns 1 and leaves setVanished uncalled.
        boolean on = state != null ? state : !VanishService.isVanished(who);
        if (on == VanishService.isVanished(who)) {
            src.sendSuccess(() -> Component.literal(who.getName().getString()
                    + (on ? " est deja en vanish." : " n'est pas en vanish."))
                    .withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        // by is the acting staff player, or null when the console runs it.
        VanishService.setVanished(who, on, by);
        // Confirmation seulement quand un staff agit sur quelqu'un d'autre
        if (who != by) {
            src.sendSuccess(() -> Component.literal("[Vanish] " + who.getName().getString()
                    + (on ? " est maintenant invisible." : " est de nouveau visible."))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        return 1;
    }

    /**
     * The panel is a client screen, so the handler builds a StaffPanelResponsePacket for this
     * staff member and sends it only to them.
     */
    private static int openPanel(CommandSourceStack src) {
        if (!(src.getEntity() instanceof ServerPlayer staff)) {
            src.sendFailure(Component.literal("Commande en jeu uniquement (ecran graphique)."));
            return 0;
        }
        PacketDistributor.sendToPlayer(staff,
                StaffPanelResponsePacket.buildFor(staff, src.getServer(), ""));
        return 1;
    }

    /**
     * Flow: validate the kind word, check that kind's permission node, resolve the name, fetch one
     * page, then render it newest-last in reverse order.
     */
    private static int journal(CommandContext<CommandSourceStack> ctx, int page) {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        // The word is lower-cased so "CHAT" matches "chat". An unknown word leaves kind at -1.
        String kindStr = StringArgumentType.getString(ctx, "kind").toLowerCase();
        int kind = -1;
        // The loop has no break, but the entries are distinct, so at most one can match.
        for (int i = 0; i < KINDS.length; i++) if (KINDS[i].equals(kindStr)) kind = i;
        if (kind < 0) {
            src.sendFailure(Component.literal("Type inconnu : chat, mp, cmd, notes, audit ou morts.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        // The requires() filter only checked ranks.mod.journal, so each log kind's own node is
        // enforced here.
        String node = RequestJournalPacket.nodeFor(kind);
        if (!can(src, node)) {
            src.sendFailure(Component.literal("Permission refusee (" + node + ").").withStyle(ChatFormatting.RED));
            return 0;
        }
        GameProfile gp = ModerationCommand.resolve(src.getServer(), name);
        if (gp == null) {
            src.sendFailure(Component.literal("Joueur inconnu : " + name).withStyle(ChatFormatting.RED));
            return 0;
        }
        JournalResponsePacket r =
                RequestJournalPacket.build(gp.getId(), kind, page - 1, "");
        // This is a ceiling division. With total 45 and pageSize 20, (45+19)/20 gives 3 pages.
        // With total 0 the result is 0, which Math.max raises to 1.
        int pages = Math.max(1, (r.total() + r.pageSize() - 1) / r.pageSize());
        MutableComponent out = Component.literal("--- " + KINDS[kind] + " de " + gp.getName()
                + " (page " + page + "/" + pages + ", " + r.total() + " lignes) ---")
                .withStyle(ChatFormatting.GOLD);
        // A page past the end still shows the real total in the header, followed by "(vide)".
        if (r.lines().isEmpty()) {
            out.append(Component.literal("\n(vide)").withStyle(ChatFormatting.DARK_GRAY));
        }
        // Les lignes de la page sont affichees dans l'ordre inverse
        List<JournalResponsePacket.Line> lines = r.lines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            JournalResponsePacket.Line l = lines.get(i);
            out.append(Component.literal("\n" + fmt(l.at()) + " ").withStyle(ChatFormatting.DARK_GRAY));
            // The decoration differs by kind. mp shows an arrow whose direction follows outgoing.
            // notes and audit show l.other() before the text, with audit adding "sur" or "par".
            // cmd gets a leading slash and morts a skull. chat gets no prefix.
            if (kind == 1) {
                out.append(Component.literal((l.outgoing() ? "\u2192 " : "\u2190 ") + l.other() + " : ")
                        .withStyle(ChatFormatting.AQUA));
            } else if (kind == 3) {
                out.append(Component.literal(l.other() + " : ").withStyle(ChatFormatting.YELLOW));
            } else if (kind == 4) {
                out.append(Component.literal((l.outgoing() ? "sur " : "par ") + l.other() + " : ")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            } else if (kind == 2) {
                out.append(Component.literal("/").withStyle(ChatFormatting.GRAY));
            } else if (kind == 5) {
                out.append(Component.literal("\u2620 ").withStyle(ChatFormatting.RED));
            }
            out.append(Component.literal(l.text()).withStyle(ChatFormatting.WHITE));
        }
        // The whole page goes out as one message, and it is not broadcast to other operators.
        src.sendSuccess(() -> out, false);
        return 1;
    }

    /**
     * Writes the note through JournalService, then records it in StaffAudit with action "note" and
     * channel "cmd". A console sender is named "Console" and has a null UUID.
     */
    private static int note(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        // Only surrounding whitespace is trimmed, so the stored note keeps its inner spacing.
        String text = StringArgumentType.getString(ctx, "text").trim();
        GameProfile gp = ModerationCommand.resolve(src.getServer(), name);
        if (gp == null) {
            src.sendFailure(Component.literal("Joueur inconnu : " + name).withStyle(ChatFormatting.RED));
            return 0;
        }
        String staffName = src.getEntity() instanceof ServerPlayer sp
                ? sp.getName().getString() : "Console";
        UUID staffUuid =
                src.getEntity() instanceof ServerPlayer sp ? sp.getUUID() : null;
        JournalService.addNote(gp.getId(), gp.getName(), staffName, text);
        StaffAudit.record(staffUuid, staffName, gp.getId(), gp.getName(), "note", text, "cmd");
        src.sendSuccess(() -> Component.literal("Note ajoutee sur " + gp.getName() + ".")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * The page size is fixed at 20. total is a one-element array that pageAll fills with the
     * overall entry count, alongside the returned page.
     */
    private static int audit(CommandSourceStack src, int page) {
        int[] total = new int[1];
        List<StaffAudit.Entry> entries = StaffAudit.pageAll("", page - 1, 20, total);
        // Same ceiling division as journal: 41 actions gives (41+19)/20 = 3 pages, and zero
        // actions still shows page 1/1.
        int pages = Math.max(1, (total[0] + 19) / 20);
        MutableComponent out = Component.literal("--- Audit staff (page " + page + "/" + pages
                + ", " + total[0] + " actions) ---").withStyle(ChatFormatting.GOLD);
        if (entries.isEmpty()) {
            out.append(Component.literal("\n(vide)").withStyle(ChatFormatting.DARK_GRAY));
        }
        for (StaffAudit.Entry e : entries) {
            out.append(Component.literal("\n" + fmt(e.at()) + " ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(e.staffName()).withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append(Component.literal(" " + e.action() + " ").withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(e.targetName()).withStyle(ChatFormatting.WHITE));
            // Detail and channel are only appended when non-empty, so entries without them end at
            // the target name.
            if (!e.detail().isEmpty()) {
                out.append(Component.literal(" \u2014 " + e.detail()).withStyle(ChatFormatting.GRAY));
            }
            if (!e.channel().isEmpty()) {
                out.append(Component.literal(" [" + e.channel() + "]").withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        src.sendSuccess(() -> out, false);
        return 1;
    }

    /**
     * A non-positive timestamp is shown as "-" and never formatted as a date.
     */
    private static String fmt(long ms) {
        if (ms <= 0) return "-";
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(DATE);
    }

    // Profil hors ligne d'un joueur, ou null si inconnu ou sans base
    static PlayerRankData profile(CommandSourceStack src, String name) {
        GameProfile gp = ModerationCommand.resolve(src.getServer(), name);
        return gp != null && Ranks.getDatabase() != null ? Ranks.getDatabase().loadOffline(gp.getId()) : null;
    }
}
