/*
 * Builds the whole /rank command tree on a Brigadier dispatcher and answers each branch with a
 * static handler that reads or edits a PlayerRankData record from Ranks.getDatabase(). Most
 * player-facing handlers follow the same sequence: require a ServerPlayer source, fetch the loaded
 * rank data (failing with a chat message and result 0 when it is absent), change a field, fire the
 * matching Ranks hook (onGradeChanged, onVipChanged, onStaffChanged, onCosmeticChanged) and push a
 * SyncPlayerRankPacket so the client mirrors the server. Grades and objectives come from
 * Ranks.getGradeLoader(), peer validation goes through PeerValidationService, and warps live in
 * the shared Ranks.getWarps() registry. The admin subtree needs permission level 2, and handlers
 * return 1 on success and 0 on a rejected request.
 */
package com.solvinix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.solvinix.Ranks;
import com.solvinix.config.GradeDefinition;
import com.solvinix.config.GradeLoader;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.config.RanksConfig;
import com.solvinix.config.WeeklyChallenges;
import com.solvinix.data.Cosmetics;
import com.solvinix.data.EventCreatures;
import com.solvinix.data.Familiars;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StaffRank;
import com.solvinix.data.StatType;
import com.solvinix.data.Titles;
import com.solvinix.data.VipTier;
import com.solvinix.integration.HudCreatorIntegration;
import com.solvinix.network.FxBurstPacket;
import com.solvinix.network.OpenAdminObjectivesPacket;
import com.solvinix.network.OpenManageObjectivesPacket;
import com.solvinix.network.OpenRankScreenPacket;
import com.solvinix.network.SetFamiliarPacket;
import com.solvinix.network.SyncPlayerRankPacket;
import com.solvinix.network.SyncRankDefinitionsPacket;
import com.solvinix.permission.RanksPermissionHandler;
import com.solvinix.social.WelcomeService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * Holds no state of its own: every handler is static and reaches shared data only through the
 * Ranks accessors, so handlers can be called in any order and see whatever the database currently
 * holds in memory.
 */
public class RankCommand {

    /**
     * Each literal's executes() maps to one private handler below, and each suggests() block runs
     * at tab-completion time against live data. Suggestions are only hints: the handlers still
     * validate every id they receive, so a typed id that was never suggested reaches the handler
     * and is rejected there.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bare /rank literal opens the rank screen for the caller. Every sub-branch hangs off
        // this single root, so one register call installs the whole tree.
        dispatcher.register(Commands.literal("rank")
                .executes(ctx -> showRank(ctx.getSource()))
                .then(Commands.literal("info")
                        .executes(ctx -> showInfo(ctx.getSource(), null))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> showInfo(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("top")
                        .executes(ctx -> showTop(ctx.getSource()))
                        .then(Commands.argument("stat", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Economy stats are suggested only when HudCreatorIntegration
                                    // is available. showTopStat and showInfo apply the same
                                    // filter, so the suggestion list matches what the command
                                    // accepts and displays.
                                    boolean eco = HudCreatorIntegration.isAvailable();
                                    for (StatType t : StatType.values()) {
                                        // Enum names are suggested in lower case, and showTopStat
                                        // matches them back with equalsIgnoreCase, so either
                                        // spelling works.
                                        if (eco || !t.isEconomy()) builder.suggest(t.name().toLowerCase());
                                    }
                                    // buildFuture completes the suggestion request with everything
                                    // added above. An empty builder simply offers nothing.
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> showTopStat(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "stat")))))
                .then(Commands.literal("check")
                        .executes(ctx -> forceCheck(ctx.getSource())))
                .then(Commands.literal("objectives")
                        .executes(ctx -> showObjectives(ctx.getSource())))
                .then(Commands.literal("submit")
                        .then(Commands.argument("objective", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Submit suggestions are personal: only objectives of the
                                    // caller's next grade that are neither validated nor already
                                    // pending as a submission. Console sources and players without
                                    // loaded data get an empty list.
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer p) {
                                        var d = Ranks.getDatabase().get(p.getUUID());
                                        if (d != null) {
                                            // The next grade is the current index plus one. At the
                                            // top grade it equals getGradeCount(), the bound check
                                            // below fails, and nothing is suggested.
                                            int next = d.getGradeIndex() + 1;
                                            GradeLoader gl = Ranks.getGradeLoader();
                                            if (next < gl.getGradeCount()) {
                                                // Worked case: a player at grade index 2 with five
                                                // grades gets the objectives of the grade at index
                                                // 3, looked up by that grade's id.
                                                for (var obj : gl.getObjectivesForGrade(gl.getGrade(next).id())) {
                                                    if (!d.isObjectiveValidated(obj.id()) && !d.hasSubmission(obj.id())) {
                                                        builder.suggest(obj.id());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> submitObjective(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "objective")))))
                .then(Commands.literal("unsubmit")
                        .then(Commands.argument("objective", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Unsubmit suggestions are the keys of the caller's pending
                                    // submission map, that is, only objectives that can actually
                                    // be withdrawn.
                                    var entity = ctx.getSource().getEntity();
                                    if (entity instanceof ServerPlayer p) {
                                        var d = Ranks.getDatabase().get(p.getUUID());
                                        if (d != null) for (String id : d.getSubmissions().keySet()) builder.suggest(id);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> unsubmitObjective(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "objective")))))
                .then(Commands.literal("title")
                        .executes(ctx -> showTitles(ctx.getSource()))
                        .then(Commands.literal("set")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Every title is suggested, locked ones included.
                                            // setTitle performs the phase check and refuses titles
                                            // above the player's cosmetic phase.
                                            for (Titles.TitleDef t : Titles.all()) builder.suggest(t.id());
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setTitle(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("clear")
                                .executes(ctx -> clearTitle(ctx.getSource()))))
                .then(Commands.literal("mentor")
                        .executes(ctx -> mentorInfo(ctx.getSource()))
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> setMentor(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("clear")
                                .executes(ctx -> clearMentor(ctx.getSource()))))
                .then(Commands.literal("weekly")
                        .executes(ctx -> showWeekly(ctx.getSource()))
                        .then(Commands.literal("claim")
                                .executes(ctx -> claimWeekly(ctx.getSource()))))
                .then(Commands.literal("welcome")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // The welcome argument is a plain word rather than an entity
                                    // selector. The suggestions come from WelcomeService's
                                    // recent-newcomer list, and the string is passed unchanged to
                                    // WelcomeService.welcome, which produces the command result.
                                    for (String n : WelcomeService.recentNewcomerNames()) builder.suggest(n);
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> WelcomeService.welcome(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("inspect")
                        .requires(src -> {
                            // Operators at permission level 2 or higher pass directly. Otherwise
                            // the source must be a ServerPlayer to whom RanksPermissionHandler
                            // grants the staff node checked on the next lines.
                            if (src.hasPermission(2)) return true;
                            var e = src.getEntity();
                            // Non-player sources without level 2 fall through to false here, so
                            // the inspect branch is hidden from them entirely.
                            return e instanceof ServerPlayer p && RanksPermissionHandler.staffGrants(p, "ranks.mod.history");
                        })
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(ModerationCommand.SUGGEST_PLAYERS)
                                .executes(ctx -> inspectPlayer(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("goto")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> gotoZone(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("back")
                        .executes(ctx -> backHome(ctx.getSource())))
                .then(Commands.literal("warp")
                        .executes(ctx -> listWarps(ctx.getSource()))
                        .then(Commands.literal("list").executes(ctx -> listWarps(ctx.getSource())))
                        .then(Commands.literal("create")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> createWarp(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("tp")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> tpWarp(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> deleteWarp(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("pin")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> pinWarp(ctx.getSource(), StringArgumentType.getString(ctx, "name"), true))))
                        .then(Commands.literal("unpin")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> pinWarp(ctx.getSource(), StringArgumentType.getString(ctx, "name"), false)))))
                .then(Commands.literal("familier")
                        .executes(ctx -> showFamiliars(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> toggleFamiliars(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(ctx -> toggleFamiliars(ctx.getSource(), false)))
                        .then(Commands.literal("formation")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Formation ids come from the Familiars catalogue.
                                            // setFormation checks formationExists again before
                                            // storing the id.
                                            for (Familiars.Formation fo : Familiars.formations()) builder.suggest(fo.id());
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setFormation(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"))))))
                .then(Commands.literal("cosmetic")
                        .executes(ctx -> showCosmetics(ctx.getSource()))
                        .then(Commands.literal("glow")
                                .then(Commands.argument("on", BoolArgumentType.bool())
                                        .executes(ctx -> setGlow(ctx.getSource(), BoolArgumentType.getBool(ctx, "on")))))
                        .then(Commands.literal("bodyaura")
                                .then(Commands.argument("on", BoolArgumentType.bool())
                                        .executes(ctx -> setBodyAura(ctx.getSource(), BoolArgumentType.getBool(ctx, "on")))))
                        .then(Commands.literal("particles")
                                .then(Commands.argument("on", BoolArgumentType.bool())
                                        .executes(ctx -> setParticles(ctx.getSource(), BoolArgumentType.getBool(ctx, "on")))))
                        .then(Commands.literal("aura")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // "grade" is a pseudo-id outside the aura catalogue.
                                            // setAura handles it first and stores -1, which
                                            // reverts the aura to the grade colour.
                                            builder.suggest("grade");
                                            for (Cosmetics.AuraColor a : Cosmetics.auras()) builder.suggest(a.id());
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setAura(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("gem")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            for (Cosmetics.GemStyle gs : Cosmetics.gems()) builder.suggest(gs.id());
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setGem(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("trail")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // As with the other cosmetic branches, locked trails
                                            // are still suggested. setTrail decides with
                                            // Cosmetics.canSelect, taking both phase and exclusive
                                            // unlocks into account.
                                            for (Cosmetics.Trail t : Cosmetics.trails()) builder.suggest(t.id());
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setTrail(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("ground")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            for (Cosmetics.Ground gr : Cosmetics.grounds()) builder.suggest(gr.id());
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setGround(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("body")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            for (Cosmetics.Body bd : Cosmetics.bodies()) builder.suggest(bd.id());
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setBody(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("kill")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            for (Cosmetics.Kill kl : Cosmetics.kills()) builder.suggest(kl.id());
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setKill(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.literal("action")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            for (Cosmetics.Action ac : Cosmetics.actions()) builder.suggest(ac.id());
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setAction(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"))))))
                .then(Commands.literal("admin")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("grade", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    // Admin grade suggestions list every grade id in
                                                    // loader order. setGrade turns the chosen id back
                                                    // into an index and rejects unknown ids.
                                                    for (GradeDefinition g : Ranks.getGradeLoader().getGrades()) {
                                                        builder.suggest(g.id());
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(ctx -> setGrade(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "grade"))))))
                        .then(Commands.literal("reset")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> resetPlayer(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("creature")
                                .then(Commands.argument("variant", StringArgumentType.word())
                                        .suggests((ctx, b) -> {
                                            // The creature variant is typed as a word, and the
                                            // optional count is bounded to 1..20 by the
                                            // IntegerArgumentType, so spawnCreature never sees a
                                            // count outside that range. Without a count, 1 is
                                            // passed.
                                            for (EventCreatures.Creature cr : EventCreatures.all()) b.suggest(cr.id());
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> spawnCreature(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "variant"), 1))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 20))
                                                .executes(ctx -> spawnCreature(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "variant"),
                                                        IntegerArgumentType.getInteger(ctx, "count"))))))
                        .then(Commands.literal("fx")
                                .then(Commands.literal("unlock")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("key", StringArgumentType.greedyString())
                                                        .suggests((ctx, b) -> {
                                                            // "all" is offered next to the real exclusive keys.
                                                            // fxUnlock compares it case-insensitively before any
                                                            // key lookup, so it acts on the whole exclusive
                                                            // catalogue at once.
                                                            b.suggest("all");
                                                            for (Cosmetics.Exclusive ex : Cosmetics.exclusives()) b.suggest(ex.key());
                                                            return b.buildFuture();
                                                        })
                                                        .executes(ctx -> fxUnlock(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                StringArgumentType.getString(ctx, "key"), true)))))
                                .then(Commands.literal("revoke")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("key", StringArgumentType.greedyString())
                                                        .suggests((ctx, b) -> {
                                                            b.suggest("all");
                                                            for (Cosmetics.Exclusive ex : Cosmetics.exclusives()) b.suggest(ex.key());
                                                            return b.buildFuture();
                                                        })
                                                        .executes(ctx -> fxUnlock(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                StringArgumentType.getString(ctx, "key"), false)))))
                                .then(Commands.literal("list")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> fxList(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"))))))
                        .then(Commands.literal("reload")
                                .executes(ctx -> reloadConfig(ctx.getSource())))
                        .then(Commands.literal("manage")
                                .executes(ctx -> openManageObjectives(ctx.getSource())))
                        .then(Commands.literal("validate")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("objective", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    // Validate suggestions span every objective of every
                                                    // grade, not just the target's next grade, and
                                                    // validateObjective accepts any known id.
                                                    for (ObjectiveDefinition obj : Ranks.getGradeLoader().getAllObjectives()) {
                                                        builder.suggest(obj.id());
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(ctx -> validateObjective(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "objective"))))))
                        .then(Commands.literal("unvalidate")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("objective", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    // Unvalidate draws on the same full objective list
                                                    // as validate, since an admin may need to clear an
                                                    // objective from any grade.
                                                    for (ObjectiveDefinition obj : Ranks.getGradeLoader().getAllObjectives()) {
                                                        builder.suggest(obj.id());
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(ctx -> unvalidateObjective(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "objective"))))))
                        .then(Commands.literal("objectives")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> showPlayerObjectives(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("adddays")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                                .executes(ctx -> addDays(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        IntegerArgumentType.getInteger(ctx, "count"))))))
                        .then(Commands.literal("permissions")
                                .executes(ctx -> debugPermissions(ctx.getSource()))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> debugPlayerPermissions(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("vip")
                                .then(Commands.literal("set")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("tier", StringArgumentType.word())
                                                        .suggests((ctx, builder) -> {
                                                            // These three ids are the tiers the setVip failure
                                                            // message names. setVip resolves them with
                                                            // VipTier.fromId, and a result of NONE counts as
                                                            // unknown.
                                                            builder.suggest("mecene");
                                                            builder.suggest("bienfaiteur");
                                                            builder.suggest("patron");
                                                            return builder.buildFuture();
                                                        })
                                                        .executes(ctx -> setVip(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                StringArgumentType.getString(ctx, "tier"), 0))
                                                        .then(Commands.argument("days", IntegerArgumentType.integer(1))
                                                                .executes(ctx -> setVip(ctx.getSource(),
                                                                        EntityArgument.getPlayer(ctx, "player"),
                                                                        StringArgumentType.getString(ctx, "tier"),
                                                                        IntegerArgumentType.getInteger(ctx, "days")))))))
                                .then(Commands.literal("remove")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> removeVip(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"))))))
                        .then(Commands.literal("staff")
                                .then(Commands.literal("set")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("rank", StringArgumentType.word())
                                                        .suggests((ctx, builder) -> {
                                                            // Staff ids resolve through StaffRank.fromId, and a
                                                            // result of NONE is rejected by setStaff in the same
                                                            // way as an unknown VIP tier.
                                                            builder.suggest("helper");
                                                            builder.suggest("moderateur");
                                                            builder.suggest("admin");
                                                            return builder.buildFuture();
                                                        })
                                                        .executes(ctx -> setStaff(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                StringArgumentType.getString(ctx, "rank"))))))
                                .then(Commands.literal("remove")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> removeStaff(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"))))))
                        .then(Commands.literal("discord")
                                .then(Commands.literal("test")
                                        .executes(ctx -> testDiscord(ctx.getSource()))))
                        .then(Commands.literal("peer-cooldown")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> showPeerCooldown(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player")))
                                        .then(Commands.literal("reset")
                                                .executes(ctx -> resetPeerCooldown(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"))))))
                        .then(Commands.literal("audit")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> auditPlayer(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("revoke")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("objective", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    // Revoke accepts any objective id.
                                                    // PeerValidationService.revoke decides what happens,
                                                    // and the handler reports how many voters it
                                                    // returned.
                                                    for (ObjectiveDefinition obj : Ranks.getGradeLoader().getAllObjectives()) {
                                                        builder.suggest(obj.id());
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(ctx -> revokeValidation(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "objective")))))))
        );
    }

    /**
     * Fails for console sources, because the reply includes a screen-opening packet that only a
     * connected player can receive.
     */
    private static int showRank(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        // get() returns data for loaded players only, and null is reported as missing rank data
        // instead of being created here.
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }

        // Assumes the stored grade index is within the loader's range. The index is used directly
        // to fetch the display name and colour.
        GradeDefinition grade = Ranks.getGradeLoader().getGrade(data.getGradeIndex());
        // The second argument false keeps the reply private to the caller instead of echoing it to
        // other operators.
        source.sendSuccess(() -> Component.literal("Your rank: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(grade.displayName())
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(grade.color())))), false);

        // Send data to client for the screen
        PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));
        // The sync packet goes first so the rank screen opened by this packet already holds fresh
        // data when it renders.
        PacketDistributor.sendToPlayer(player, new OpenRankScreenPacket());
        return 1;
    }

    /**
     * With no target argument the caller inspects itself. A console caller must name a player,
     * because there is no default target to fall back to.
     */
    private static int showInfo(CommandSourceStack source, ServerPlayer target) {
        if (target == null) {
            if (!(source.getEntity() instanceof ServerPlayer player)) {
                source.sendFailure(Component.literal("Specify a player or use this command as a player"));
                return 0;
            }
            // The target parameter is reassigned here, which is why a separate final copy is made
            // below for the lambda.
            target = player;
        }

        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found for " + target.getName().getString()));
            return 0;
        }

        // nextGrade stays null at the top grade. Every later use checks for null, and the stat
        // lines then show bare values without a target.
        GradeDefinition grade = Ranks.getGradeLoader().getGrade(data.getGradeIndex());
        int nextIndex = data.getGradeIndex() + 1;
        GradeDefinition nextGrade = nextIndex < Ranks.getGradeLoader().getGradeCount()
                ? Ranks.getGradeLoader().getGrade(nextIndex) : null;

        // The lambda passed to sendSuccess may only capture effectively final locals, and target
        // was reassigned above.
        final ServerPlayer finalTarget = target;
        // The message is assembled inside the supplier, so the values shown are read when
        // sendSuccess invokes it.
        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Rank Info: " + finalTarget.getName().getString() + " ===\n")
                    .withStyle(ChatFormatting.GOLD);
            // The grade position is displayed 1-based: index 0 of 7 grades prints as 1/7.
            msg.append(Component.literal("Grade: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(grade.displayName() + " (" + (data.getGradeIndex() + 1) + "/" + Ranks.getGradeLoader().getGradeCount() + ")\n")
                            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(grade.color())))));

            // The VIP and staff lines appear only for players who hold something other than NONE,
            // keeping the report short for ordinary players.
            if (data.getVipTier() != VipTier.NONE) {
                VipTier vip = data.getVipTier();
                msg.append(Component.literal("VIP: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(vip.getSymbol() + " " + vip.getDisplayName() + "\n")
                                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(vip.getColor())))));
            }

            if (data.getStaffRank() != StaffRank.NONE) {
                StaffRank staff = data.getStaffRank();
                msg.append(Component.literal("Staff: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(staff.getSymbol() + " " + staff.getDisplayName() + "\n")
                                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(staff.getColor())))));
            }

            // Economy stat types are skipped when HudCreatorIntegration is unavailable, matching
            // the filter used by the top-stat suggestions.
            boolean economyEnabled = HudCreatorIntegration.isAvailable();
            for (StatType type : StatType.values()) {
                if (type.isEconomy() && !economyEnabled) continue;
                long value = data.getStat(type);
                String line;
                if (nextGrade != null) {
                    // A threshold of 0 or less means the next grade does not require this stat, so
                    // only the raw value is printed and the division below is avoided.
                    long threshold = nextGrade.getThreshold(type);
                    if (threshold > 0) {
                        // Integer percentage, floored by long division and capped at 100. Example:
                        // 250 of 1,000 gives 25%, 999 gives 99%, and 1,500 gives 150 capped to
                        // 100%.
                        long pct = Math.min(100, value * 100 / threshold);
                        // %,d inserts grouping separators for the default locale, so 12345 prints
                        // as 12,345 in an English locale.
                        line = String.format("  %s: %,d / %,d (%d%%)\n", type.getDisplayName(), value, threshold, pct);
                    } else {
                        line = String.format("  %s: %,d\n", type.getDisplayName(), value);
                    }
                } else {
                    line = String.format("  %s: %,d\n", type.getDisplayName(), value);
                }
                msg.append(Component.literal(line).withStyle(ChatFormatting.WHITE));
            }
            return msg;
        }, false);
        return 1;
    }

    /**
     * Ranks only the players currently loaded in the database, copied into a new list so sorting
     * does not reorder the database's own collection.
     */
    private static int showTop(CommandSourceStack source) {
        RanksDatabase database = Ranks.getDatabase();
        List<PlayerRankData> allPlayers = new ArrayList<>(database.getAllLoaded());
        // Sorted by grade index, highest first. List.sort is stable, so players on the same grade
        // keep the order getAllLoaded returned them in.
        allPlayers.sort(Comparator.comparingInt(PlayerRankData::getGradeIndex).reversed());

        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Top 10 Ranks ===\n").withStyle(ChatFormatting.GOLD);
            // At most ten entries. With fewer loaded players the loop stops at the list size, and
            // with none it prints the empty notice below.
            int count = Math.min(10, allPlayers.size());
            for (int i = 0; i < count; i++) {
                PlayerRankData data = allPlayers.get(i);
                GradeDefinition grade = Ranks.getGradeLoader().getGrade(data.getGradeIndex());
                msg.append(Component.literal(String.format("#%d ", i + 1)).withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal(data.getPlayerName()).withStyle(ChatFormatting.WHITE))
                        .append(Component.literal(" - ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(grade.displayName())
                                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(grade.color()))))
                        .append(Component.literal("\n"));
            }
            if (allPlayers.isEmpty()) {
                msg.append(Component.literal("No players ranked yet.").withStyle(ChatFormatting.GRAY));
            }
            return msg;
        }, false);
        return 1;
    }

    /**
     * Asks the promotion engine to re-evaluate the caller at once instead of waiting for its own
     * check.
     */
    private static int forceCheck(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        // checkPromotion returns whether a promotion happened. This handler prints nothing itself
        // on success, so the promotion path is responsible for any announcement.
        boolean promoted = Ranks.getPromotionEngine().checkPromotion(player, player.server);
        if (!promoted) {
            source.sendSuccess(() -> Component.literal("No promotion available yet.")
                    .withStyle(ChatFormatting.YELLOW), false);
        }
        // Returns 1 whether or not a promotion happened, since "not yet eligible" is a valid
        // answer rather than a command failure.
        return 1;
    }

    /**
     * Lists the objectives of the caller's next grade with a ✔ or ✘ mark per objective, read from
     * the validated set.
     */
    private static int showObjectives(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }

        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }

        // At the top grade there is no next grade to report, so the method answers with a success
        // message and result 1 instead of failing.
        int nextIndex = data.getGradeIndex() + 1;
        if (nextIndex >= Ranks.getGradeLoader().getGradeCount()) {
            source.sendSuccess(() -> Component.literal("Grade maximum atteint ! Aucun objectif requis.")
                    .withStyle(ChatFormatting.GOLD), false);
            return 1;
        }

        GradeDefinition nextGrade = Ranks.getGradeLoader().getGrade(nextIndex);
        // Objectives are grouped by grade id, so the next grade's id selects the required list. A
        // grade without entries yields an empty list and the "no objective" line.
        List<ObjectiveDefinition> objectives = Ranks.getGradeLoader().getObjectivesForGrade(nextGrade.id());

        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Objectifs pour " + nextGrade.displayName() + " ===\n")
                    .withStyle(ChatFormatting.GOLD);

            if (objectives.isEmpty()) {
                msg.append(Component.literal("  Aucun objectif requis pour ce grade.\n").withStyle(ChatFormatting.GRAY));
            } else {
                for (ObjectiveDefinition obj : objectives) {
                    // The mark reflects only admin or peer validation as stored in the validated
                    // set. Pending submissions still show as ✘.
                    boolean validated = data.isObjectiveValidated(obj.id());
                    String icon = validated ? "✔ " : "✘ ";
                    ChatFormatting color = validated ? ChatFormatting.GREEN : ChatFormatting.RED;
                    msg.append(Component.literal("  " + icon + obj.displayName()).withStyle(color))
                            .append(Component.literal(" - " + obj.description() + "\n").withStyle(ChatFormatting.GRAY));
                }
            }
            return msg;
        }, false);
        return 1;
    }

    /**
     * Admin override that marks any known objective as validated for an online player, regardless
     * of grade or pending submission.
     */
    private static int validateObjective(CommandSourceStack source, ServerPlayer target, String objectiveId) {
        // The id must exist in the loader. Unknown ids are rejected before the player's data is
        // touched.
        ObjectiveDefinition obj = Ranks.getGradeLoader().getObjectiveById(objectiveId);
        if (obj == null) {
            source.sendFailure(Component.literal("Unknown objective: " + objectiveId));
            return 0;
        }

        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data for " + target.getName().getString()));
            return 0;
        }

        // Only the validated set changes here. No promotion check is triggered; the player can run
        // /rank check afterwards.
        data.validateObjective(objectiveId);
        // Sync is sent before the chat messages, so the client's objective view is already current
        // when the notification arrives.
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));

        // true broadcasts the confirmation to other operators as an admin action, unlike the
        // private replies of the player commands.
        source.sendSuccess(() -> Component.literal("Objectif ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal(obj.displayName()).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" valide pour ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(target.getName().getString()).withStyle(ChatFormatting.WHITE)), true);

        target.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("Objectif valide : ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(obj.displayName()).withStyle(ChatFormatting.WHITE)));
        return 1;
    }

    /**
     * Reverses validateObjective: the objective id is dropped from the validated set and the
     * client is resynced.
     */
    private static int unvalidateObjective(CommandSourceStack source, ServerPlayer target, String objectiveId) {
        ObjectiveDefinition obj = Ranks.getGradeLoader().getObjectiveById(objectiveId);
        if (obj == null) {
            source.sendFailure(Component.literal("Unknown objective: " + objectiveId));
            return 0;
        }

        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data for " + target.getName().getString()));
            return 0;
        }

        // Removes only the validation mark. The player's grade is left as it is even if this
        // objective was needed to reach it.
        data.unvalidateObjective(objectiveId);
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));

        // Only the issuing admin, and operators through the broadcast flag, are told; the target
        // gets no system message, unlike validateObjective.
        source.sendSuccess(() -> Component.literal("Objectif ").withStyle(ChatFormatting.RED)
                .append(Component.literal(obj.displayName()).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" retire pour ").withStyle(ChatFormatting.RED))
                .append(Component.literal(target.getName().getString()).withStyle(ChatFormatting.WHITE)), true);
        return 1;
    }

    /**
     * Player admins get a GUI packet, and console sources get a text fallback listing every
     * objective across all grades.
     */
    private static int showPlayerObjectives(CommandSourceStack source, ServerPlayer target) {
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data for " + target.getName().getString()));
            return 0;
        }

        if (source.getEntity() instanceof ServerPlayer admin) {
            // The packet carries the target's UUID, name, grade index and a fresh HashSet of
            // validated ids, so it holds its own snapshot of the set.
            PacketDistributor.sendToPlayer(admin, new OpenAdminObjectivesPacket(
                    target.getUUID(), target.getName().getString(),
                    data.getGradeIndex(), new HashSet<>(data.getValidatedObjectives())
            ));
            return 1;
        }

        // Fallback for console
        GradeDefinition currentGrade = Ranks.getGradeLoader().getGrade(data.getGradeIndex());
        // The console fallback walks the full objective list, tagging each line with its grade id
        // so objectives of past and future grades can be told apart.
        List<ObjectiveDefinition> allObjectives = Ranks.getGradeLoader().getAllObjectives();

        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Objectifs de " + target.getName().getString() + " ===\n")
                    .withStyle(ChatFormatting.GOLD);
            msg.append(Component.literal("Grade actuel: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(currentGrade.displayName() + "\n")
                            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(currentGrade.color())))));
            for (ObjectiveDefinition obj : allObjectives) {
                boolean validated = data.isObjectiveValidated(obj.id());
                String icon = validated ? "✔ " : "✘ ";
                ChatFormatting color = validated ? ChatFormatting.GREEN : ChatFormatting.RED;
                msg.append(Component.literal("  " + icon + obj.displayName()).withStyle(color))
                        .append(Component.literal(" [" + obj.gradeId() + "] " + obj.description() + "\n").withStyle(ChatFormatting.GRAY));
            }
            // The counter compares the size of the validated set with the total objective count,
            // e.g. 4 / 12. The left side counts every stored id.
            msg.append(Component.literal("Objectifs valides: " + data.getValidatedObjectives().size()
                    + " / " + allObjectives.size()).withStyle(ChatFormatting.YELLOW));
            return msg;
        }, false);
        return 1;
    }

    /**
     * Opens the admin objective manager on the caller's client. A console source cannot show a
     * screen, so it is refused.
     */
    private static int openManageObjectives(CommandSourceStack source) {
        // The third field of the definitions packet is the HudCreatorIntegration availability
        // flag, sent next to the grade and objective lists.
        if (!(source.getEntity() instanceof ServerPlayer admin)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        // Send definitions first so the screen has data
        PacketDistributor.sendToPlayer(admin, new SyncRankDefinitionsPacket(
                Ranks.getGradeLoader().getGrades(),
                Ranks.getGradeLoader().getAllObjectives(),
                HudCreatorIntegration.isAvailable()));
        // Then open the screen
        PacketDistributor.sendToPlayer(admin, new OpenManageObjectivesPacket());
        return 1;
    }

    /** /rank admin creature <variant> [count] — spawn one or more event creatures here (staff test). */
    private static int spawnCreature(CommandSourceStack source, String variant, int count) {
        // Creatures are placed around the caller's position, so a world position and a level are
        // required and console use is refused.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        // An unknown variant fails with the list of known ids, built by joining them with spaces
        // and trimming the trailing space.
        if (!EventCreatures.exists(variant)) {
            StringBuilder sb = new StringBuilder();
            for (EventCreatures.Creature cr : EventCreatures.all()) sb.append(cr.id()).append(' ');
            source.sendFailure(Component.literal("Variante inconnue: " + variant + " — " + sb.toString().trim()));
            return 0;
        }
        net.minecraft.server.level.ServerLevel lvl = player.serverLevel();
        // Each iteration picks an independent random angle and distance, so several creatures
        // spread around the caller instead of stacking on one block.
        for (int i = 0; i < count; i++) {
            double ang = Math.random() * Math.PI * 2;
            // The spawn distance is uniform in [4, 8) blocks, keeping creatures off the caller
            // while staying nearby.
            double r = 4 + Math.random() * 4;
            // EventSpawns.creature may return null; that iteration is skipped. The success message
            // still reports the requested count.
            com.solvinix.entity.EventCreatureEntity c = com.solvinix.events.EventSpawns.creature(lvl, variant);
            if (c == null) continue;
            // The random offset is floored to block coordinates before the surface search.
            // Example: caller at x=10.3, angle 0, r=5 gives column x=15.
            net.minecraft.core.BlockPos spot = com.solvinix.events.EventSpawns.surfaceSpot(
                    lvl, (int) Math.floor(player.getX() + Math.cos(ang) * r),
                    (int) Math.floor(player.getZ() + Math.sin(ang) * r), 6);
            // Flying variants appear four blocks above the found surface, and ground variants
            // stand on it.
            double sy = c.variant().flying() ? spot.getY() + 4 : spot.getY();
            // +0.5 centres the creature on the block column chosen by the surface search.
            com.solvinix.events.EventSpawns.place(lvl, c,
                    spot.getX() + 0.5, sy, spot.getZ() + 0.5,
                    c.variant().name(), net.minecraft.ChatFormatting.DARK_RED, false, true, 10, c.variant().color());
        }
        source.sendSuccess(() -> Component.literal(count + " × " + EventCreatures.byId(variant).name()
                + " invoque(s).").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /** /rank admin fx unlock|revoke <player> <key|all> — grant or revoke exclusive cosmetics,
     *  with a celebration burst when granting. */
    private static int fxUnlock(CommandSourceStack source, ServerPlayer target, String key, boolean grant) {
        // The "all" path walks the whole exclusive catalogue, counts how many entries actually
        // changed and treats zero changes as a failure.
        if (key.equalsIgnoreCase("all")) {
            // The target comes from an entity argument, but its rank data may still be missing and
            // is checked before any change.
            PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
            if (data == null) {
                source.sendFailure(Component.literal("No rank data for " + target.getName().getString()));
                return 0;
            }
            int changed = 0;
            for (Cosmetics.Exclusive ex : Cosmetics.exclusives()) {
                // addCosmeticUnlock and Collection.remove both report whether the set changed, so
                // keys already in the requested state are not counted.
                boolean c = grant ? data.addCosmeticUnlock(ex.key()) : data.getCosmeticUnlocks().remove(ex.key());
                if (c) changed++;
            }
            // Nothing changed (already all owned when granting, or none owned when revoking): the
            // command fails without saving or syncing.
            if (changed == 0) {
                source.sendFailure(Component.literal(target.getName().getString()
                        + (grant ? " possede deja tous les exclusifs." : " n'a aucun exclusif.")));
                return 0;
            }
            // Saved once after the loop instead of once per key, because only the final set needs
            // to be persisted.
            Ranks.getDatabase().savePlayerData(data);
            if (grant) {
                target.sendSystemMessage(Component.literal("✦ ").withStyle(ChatFormatting.LIGHT_PURPLE)
                        .append(Component.literal("Tous les cosmetiques exclusifs sont debloques (" + changed + " nouveaux).")
                                .withStyle(ChatFormatting.GOLD)));
                // The celebration burst plays only on grants. A revoke gets a plain grey system
                // message.
                FxBurstPacket.sendAround(target, "event_win", 0xFF6AD5, "Collection complete", 0);
            } else target.sendSystemMessage(Component.literal("Cosmetiques exclusifs retires (" + changed + ").")
                    .withStyle(ChatFormatting.GRAY));
            // Sync is sent before onCosmeticChanged, so the client holds the new unlock set when
            // the cosmetic refresh runs.
            PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));
            Ranks.onCosmeticChanged(target);
            // changed is still modified in the loop and so is not effectively final; this copy
            // lets the lambda read it.
            int n = changed;
            source.sendSuccess(() -> Component.literal((grant ? "Tout debloque pour " : "Tout retire a ")
                    + target.getName().getString() + " (" + n + ")").withStyle(ChatFormatting.GREEN), true);
            return 1;
        }
        // Single-key path: the key must name a catalogue exclusive. An unknown key fails with the
        // list of valid keys.
        Cosmetics.Exclusive ex = Cosmetics.exclusiveByKey(key);
        if (ex == null) {
            StringBuilder sb = new StringBuilder();
            for (Cosmetics.Exclusive e : Cosmetics.exclusives()) sb.append(e.key()).append(' ');
            source.sendFailure(Component.literal("Cle inconnue: " + key + " — disponibles : " + sb.toString().trim()));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data for " + target.getName().getString()));
            return 0;
        }
        // Same change test as the loop above. Granting an owned key or revoking a missing one is
        // reported as a failure with the item label.
        boolean changed = grant ? data.addCosmeticUnlock(key) : data.getCosmeticUnlocks().remove(key);
        if (!changed) {
            source.sendFailure(Component.literal(target.getName().getString()
                    + (grant ? " possede deja " : " n'a pas ") + ex.label() + "."));
            return 0;
        }
        Ranks.getDatabase().savePlayerData(data); // unlocks persist immediately
        if (grant) {
            target.sendSystemMessage(Component.literal("✦ ").withStyle(ChatFormatting.LIGHT_PURPLE)
                    .append(Component.literal("Cosmetique exclusif debloque : ").withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(ex.label()).withStyle(ChatFormatting.WHITE)));
            FxBurstPacket.sendAround(target, "event_win", 0xFF6AD5, ex.label(), 0);
        } else {
            target.sendSystemMessage(Component.literal("Cosmetique retire : " + ex.label())
                    .withStyle(ChatFormatting.GRAY));
        }
        // After the save, the target's client is resynced and the cosmetic hook runs, in the same
        // order as the "all" path.
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));
        Ranks.onCosmeticChanged(target);
        source.sendSuccess(() -> Component.literal((grant ? "Debloque pour " : "Retire a ")
                + target.getName().getString() + " : " + ex.label()).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Read-only report of which catalogue exclusives the target holds, ending with a reminder of
     * the grant and revoke syntax.
     */
    private static int fxList(CommandSourceStack source, ServerPlayer target) {
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data for " + target.getName().getString()));
            return 0;
        }
        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Cosmetiques exclusifs de "
                    + target.getName().getString() + " ===\n").withStyle(ChatFormatting.GOLD);
            for (Cosmetics.Exclusive ex : Cosmetics.exclusives()) {
                // Only catalogue keys are listed, so unlock entries outside the catalogue do not
                // appear in this report.
                boolean has = data.hasCosmeticUnlock(ex.key());
                msg.append(Component.literal((has ? "  ✔ " : "  ✖ ") + ex.label() + "  ")
                        .withStyle(has ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY))
                   .append(Component.literal(ex.key() + "\n").withStyle(ChatFormatting.GRAY));
            }
            msg.append(Component.literal("/rank admin fx unlock|revoke <joueur> <cle|all>")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return msg;
        }, false);
        return 1;
    }

    /**
     * Admin jump to any grade by id. Objectives and stats are left as they are; only the index
     * changes.
     */
    private static int setGrade(CommandSourceStack source, ServerPlayer target, String gradeId) {
        // A negative index from the loader means the id is unknown, and nothing has been changed
        // when the command fails.
        int index = Ranks.getGradeLoader().getGradeIndexById(gradeId);
        if (index < 0) {
            source.sendFailure(Component.literal("Unknown grade: " + gradeId));
            return 0;
        }

        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data for " + target.getName().getString()));
            return 0;
        }

        data.setGradeIndex(index);
        // onGradeChanged runs after the index is stored, so any work it does reads the new grade.
        Ranks.onGradeChanged(target, index);
        GradeDefinition grade = Ranks.getGradeLoader().getGrade(index);
        // Sync follows the hook, so the client receives data after whatever the hook may have
        // adjusted.
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));

        source.sendSuccess(() -> Component.literal("Set " + target.getName().getString() + "'s rank to ")
                .withStyle(ChatFormatting.GREEN)
                .append(Component.literal(grade.displayName())
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(grade.color())))), true);
        return 1;
    }

    /**
     * Adds count synthetic login days and recomputes the distinct-login-days stat from the size of
     * the resulting set.
     */
    private static int addDays(CommandSourceStack source, ServerPlayer target, int count) {
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Aucune donnee pour " + target.getName().getString()));
            return 0;
        }
        int added = 0;
        // Synthetic days start at a fixed date and move forward, a range kept apart from the days
        // recorded by real logins.
        java.time.LocalDate date = java.time.LocalDate.of(2000, 1, 1);
        // The loop counts only new entries: a day already in the set is skipped and the next one
        // tried. Example: with day D present and count 2, days D+1 and D+2 are added.
        while (added < count) {
            String dayStr = date.format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE);
            if (data.getLoginDays().add(dayStr)) added++;
            date = date.plusDays(1);
        }
        // The stat is set from the set size instead of being incremented, so it stays equal to the
        // number of distinct stored days.
        data.setStat(StatType.DISTINCT_LOGIN_DAYS, data.getLoginDays().size());
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));
        // The reply shows the requested count and the new total. Because of the skipping above,
        // the total grows by exactly count.
        source.sendSuccess(() -> Component.literal("+" + count + " jours de connexion pour " + target.getName().getString()
                + " (total: " + data.getLoginDays().size() + ")").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * days 0 means a permanent tier; it is passed by the branch without the days argument, whose
     * own bound is at least 1.
     */
    private static int setVip(CommandSourceStack source, ServerPlayer target, String tierId, int days) {
        VipTier tier = VipTier.fromId(tierId);
        // fromId yields NONE for unknown input, and NONE is also refused as an explicit value, so
        // a VIP cannot be removed through this path.
        if (tier == VipTier.NONE) {
            source.sendFailure(Component.literal("Tier VIP inconnu : " + tierId + ". Utilisez mecene, bienfaiteur ou patron."));
            return 0;
        }

        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Aucune donnee pour " + target.getName().getString()));
            return 0;
        }

        data.setVipTier(tier);
        // Expiry is epoch milliseconds: now plus days × 86,400,000. Example: 7 days adds
        // 604,800,000 ms. The product is computed in long arithmetic, so large day counts do not
        // overflow int. 0 marks a permanent tier.
        long expiry = days > 0 ? System.currentTimeMillis() + (long) days * 86_400_000L : 0L;
        data.setVipExpiry(expiry);
        // onVipChanged runs once both tier and expiry are stored, so it sees a consistent pair.
        Ranks.onVipChanged(target);
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));

        // Singular or plural suffix: 1 gives "1 jour", 2 gives "2 jours", and a permanent tier
        // adds nothing.
        String durationMsg = days > 0 ? " pour " + days + " jour" + (days > 1 ? "s" : "") : "";
        source.sendSuccess(() -> Component.literal("VIP de " + target.getName().getString() + " defini a ")
                .withStyle(ChatFormatting.GREEN)
                .append(Component.literal(tier.getDisplayName())
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(tier.getColor()))))
                .append(Component.literal(durationMsg).withStyle(ChatFormatting.GREEN)), true);

        // The player notice is built as a MutableComponent so the duration part can be appended
        // only for timed tiers.
        MutableComponent playerMsg = Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("Vous etes maintenant ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(tier.getSymbol() + " " + tier.getDisplayName())
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(tier.getColor()))))
                .append(Component.literal(" !").withStyle(ChatFormatting.GREEN));
        if (days > 0) {
            playerMsg.append(Component.literal(" (" + days + " jour" + (days > 1 ? "s" : "") + ")")
                    .withStyle(ChatFormatting.GRAY));
        }
        target.sendSystemMessage(playerMsg);
        return 1;
    }

    /**
     * Mirrors setVip for staff ranks but without an expiry: the rank is kept until removeStaff.
     */
    private static int setStaff(CommandSourceStack source, ServerPlayer target, String rankId) {
        // An unknown rank id maps to NONE and is refused, so removal goes only through the remove
        // branch.
        StaffRank rank = StaffRank.fromId(rankId);
        if (rank == StaffRank.NONE) {
            source.sendFailure(Component.literal("Rang staff inconnu : " + rankId + ". Utilisez helper, moderateur ou admin."));
            return 0;
        }

        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Aucune donnee pour " + target.getName().getString()));
            return 0;
        }

        data.setStaffRank(rank);
        // The staff hook runs before the sync packet, as in the VIP path.
        Ranks.onStaffChanged(target);
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));

        source.sendSuccess(() -> Component.literal("Rang staff de " + target.getName().getString() + " defini a ")
                .withStyle(ChatFormatting.GREEN)
                .append(Component.literal(rank.getDisplayName())
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(rank.getColor())))), true);

        target.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("Vous etes maintenant ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(rank.getSymbol() + " " + rank.getDisplayName())
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(rank.getColor())))));
        return 1;
    }

    /**
     * Clearing is unconditional: a player without a staff rank still gets NONE written and a
     * success reply.
     */
    private static int removeStaff(CommandSourceStack source, ServerPlayer target) {
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Aucune donnee pour " + target.getName().getString()));
            return 0;
        }

        data.setStaffRank(StaffRank.NONE);
        Ranks.onStaffChanged(target);
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));

        source.sendSuccess(() -> Component.literal("Rang staff retire pour " + target.getName().getString())
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Clears both tier and expiry so no stale expiry timestamp stays behind a NONE tier.
     */
    private static int removeVip(CommandSourceStack source, ServerPlayer target) {
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Aucune donnee pour " + target.getName().getString()));
            return 0;
        }

        data.setVipTier(VipTier.NONE);
        data.setVipExpiry(0L);
        Ranks.onVipChanged(target);
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));

        source.sendSuccess(() -> Component.literal("VIP retire pour " + target.getName().getString())
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Wipes grade, VIP, staff, every stat, visited chunks, login days and validated objectives for
     * an online player, then resyncs.
     */
    private static int resetPlayer(CommandSourceStack source, ServerPlayer target) {
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data for " + target.getName().getString()));
            return 0;
        }

        data.setGradeIndex(0);
        data.setVipTier(VipTier.NONE);
        data.setVipExpiry(0L);
        data.setStaffRank(StaffRank.NONE);
        // The grade hook runs right after the index is reset to 0, before the stat and set clears
        // below.
        Ranks.onGradeChanged(target, 0);
        // Every StatType is zeroed, economy types included, whether or not the integration is
        // present.
        for (StatType type : StatType.values()) {
            data.setStat(type, 0);
        }
        // The raw sets are cleared as well as the stats, so recomputing a stat from its set later
        // stays at zero.
        data.getVisitedChunks().clear();
        data.getLoginDays().clear();
        data.getValidatedObjectives().clear();
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));

        source.sendSuccess(() -> Component.literal("Reset " + target.getName().getString() + "'s rank data")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Operator diagnostics: the active NeoForge permission handler, every registered node with its
     * type, and the raw VIP and staff permission maps from the config.
     */
    private static int debugPermissions(CommandSourceStack source) {
        try {
            ResourceLocation activeHandlerId = PermissionAPI.getActivePermissionHandler();
            Collection<PermissionNode<?>> registeredNodes = PermissionAPI.getRegisteredNodes();
            // Compares the active handler id with this mod's RanksPermissionHandler identifier; a
            // null id counts as not ours.
            boolean isRanksHandler = activeHandlerId != null && activeHandlerId.equals(RanksPermissionHandler.IDENTIFIER);

            source.sendSuccess(() -> {
                MutableComponent msg = Component.literal("=== Permission Debug ===\n").withStyle(ChatFormatting.GOLD);
                msg.append(Component.literal("Handler: ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal((activeHandlerId != null ? activeHandlerId.toString() : "null") + "\n")
                                .withStyle(ChatFormatting.WHITE));
                msg.append(Component.literal("Is Ranks handler: ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(isRanksHandler + "\n")
                                .withStyle(isRanksHandler ? ChatFormatting.GREEN : ChatFormatting.RED));
                msg.append(Component.literal("Registered nodes (" + registeredNodes.size() + "):\n")
                        .withStyle(ChatFormatting.YELLOW));
                for (PermissionNode<?> node : registeredNodes) {
                    // Boolean and integer nodes get short labels; any other type prints its own
                    // toString.
                    String typeName = (node.getType() == PermissionTypes.BOOLEAN) ? "BOOL"
                            : (node.getType() == PermissionTypes.INTEGER) ? "INT" : node.getType().toString();
                    ChatFormatting typeColor = (node.getType() == PermissionTypes.INTEGER) ? ChatFormatting.AQUA : ChatFormatting.WHITE;
                    msg.append(Component.literal("  [" + typeName + "] " + node.getNodeName() + "\n")
                            .withStyle(typeColor));
                }
                // Also show config values
                Map<String, List<String>> vipPerms = Ranks.getConfig().getVipPermissions();
                msg.append(Component.literal("\nConfig vipPermissions:\n").withStyle(ChatFormatting.YELLOW));
                for (var entry : vipPerms.entrySet()) {
                    msg.append(Component.literal("  " + entry.getKey() + ": " + entry.getValue() + "\n")
                            .withStyle(ChatFormatting.WHITE));
                }
                // Map entries print in the map's own iteration order, with each permission list
                // rendered through List.toString.
                Map<String, List<String>> staffPerms = Ranks.getConfig().getStaffPermissions();
                msg.append(Component.literal("\nConfig staffPermissions:\n").withStyle(ChatFormatting.YELLOW));
                for (var entry : staffPerms.entrySet()) {
                    msg.append(Component.literal("  " + entry.getKey() + ": " + entry.getValue() + "\n")
                            .withStyle(ChatFormatting.WHITE));
                }
                return msg;
            }, false);
            return 1;
        } catch (Exception e) {
            // Any exception while querying the API is reported as a chat failure, but the method
            // still returns 1.
            source.sendFailure(Component.literal("Error: " + e.getMessage()));
            return 1;
        }
    }

    /**
     * Per-player permission report: the stored tier and staff rank, the permissions the config
     * assigns to them, then a live query of every registered node.
     */
    private static int debugPlayerPermissions(CommandSourceStack source, ServerPlayer target) {
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data for " + target.getName().getString()));
            return 0;
        }

        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== VIP Debug: " + target.getName().getString() + " ===\n")
                    .withStyle(ChatFormatting.GOLD);
            // The ordinal is shown because the effective-permission section below compares tiers
            // and ranks by ordinal.
            msg.append(Component.literal("VIP Tier: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(data.getVipTier().getId() + " (ordinal=" + data.getVipTier().ordinal() + ")\n")
                            .withStyle(data.getVipTier() != VipTier.NONE ? ChatFormatting.GREEN : ChatFormatting.RED));
            // An expiry of 0 is the permanent marker written by setVip. Other values print as raw
            // epoch milliseconds.
            msg.append(Component.literal("VIP Expiry: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(data.getVipExpiry() == 0 ? "permanent" : String.valueOf(data.getVipExpiry()))
                            .append(Component.literal("\n")).withStyle(ChatFormatting.WHITE));
            msg.append(Component.literal("Staff Rank: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(data.getStaffRank().getId() + " (ordinal=" + data.getStaffRank().ordinal() + ")\n")
                            .withStyle(data.getStaffRank() != StaffRank.NONE ? ChatFormatting.GREEN : ChatFormatting.RED));

            // Show what VIP permissions should be granted
            Map<String, List<String>> vipPerms = Ranks.getConfig().getVipPermissions();
            msg.append(Component.literal("Effective permissions:\n").withStyle(ChatFormatting.YELLOW));
            // Tiers are cumulative: each non-NONE tier whose ordinal is at or below the player's
            // tier ordinal contributes its config list, so a higher tier also shows the lists of
            // every lower tier.
            for (VipTier tier : VipTier.values()) {
                if (tier == VipTier.NONE) continue;
                if (tier.ordinal() <= data.getVipTier().ordinal()) {
                    // A tier with no entry in the config map is skipped silently instead of
                    // printing an empty section.
                    List<String> perms = vipPerms.get(tier.getId());
                    if (perms != null) {
                        for (String perm : perms) {
                            msg.append(Component.literal("  [vip:" + tier.getId() + "] " + perm + "\n")
                                    .withStyle(ChatFormatting.GREEN));
                        }
                    }
                }
            }
            Map<String, List<String>> staffPerms = Ranks.getConfig().getStaffPermissions();
            for (StaffRank r : StaffRank.values()) {
                if (r == StaffRank.NONE) continue;
                // Staff ranks follow the same cumulative ordinal rule as VIP tiers, with NONE
                // excluded.
                if (r.ordinal() <= data.getStaffRank().ordinal()) {
                    List<String> perms = staffPerms.get(r.getId());
                    if (perms != null) {
                        for (String perm : perms) {
                            msg.append(Component.literal("  [staff:" + r.getId() + "] " + perm + "\n")
                                    .withStyle(ChatFormatting.GREEN));
                        }
                    }
                }
            }

            // Check each registered node for this player
            Collection<PermissionNode<?>> registeredNodes = PermissionAPI.getRegisteredNodes();
            msg.append(Component.literal("\nLive permission query:\n").withStyle(ChatFormatting.YELLOW));
            for (PermissionNode<?> node : registeredNodes) {
                // Each node is queried in its own try block, so one failing node prints ERROR and
                // the remaining nodes are still listed.
                try {
                    Object value = PermissionAPI.getPermission(target, node);
                    // Anything not declared INTEGER is labelled BOOL here, unlike the admin-wide
                    // listing, which prints other types by name.
                    String typeName = (node.getType() == PermissionTypes.INTEGER) ? "INT" : "BOOL";
                    // A node counts as granted when it resolves to Boolean true or to an integer
                    // above 0; other values print grey.
                    boolean isGranted = (value instanceof Boolean b && b) || (value instanceof Integer i && i > 0);
                    ChatFormatting color = isGranted ? ChatFormatting.GREEN : ChatFormatting.GRAY;
                    msg.append(Component.literal("  [" + typeName + "] " + node.getNodeName() + " = " + value + "\n")
                            .withStyle(color));
                } catch (Exception e) {
                    msg.append(Component.literal("  " + node.getNodeName() + " = ERROR\n")
                            .withStyle(ChatFormatting.RED));
                }
            }

            return msg;
        }, false);
        return 1;
    }

    // ── /rank admin peer-cooldown <player> — peer validation budget / reputation ───

    private static int showPeerCooldown(CommandSourceStack source, ServerPlayer target) {
        // Shows a player's peer-validation standing: the daily vote budget, points spent today,
        // reputation against the voting threshold, and the vote cost table from the config.
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Aucune donnee pour " + target.getName().getString()));
            return 0;
        }
        // The budget is computed by PeerValidationService from the player's data, so the figure
        // shown matches what that service uses.
        int budget = com.solvinix.promotion.PeerValidationService.dailyBudget(data);
        // Votes used are keyed by LocalDate.now().toString(), the ISO date in the server's default
        // time zone.
        int used = data.getVotesUsedToday(LocalDate.now().toString());
        int rep = data.getValidatorReputation();
        int threshold = Ranks.getConfig().getPeerValidationReputationThreshold();
        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Validateur: " + target.getName().getString() + " ===\n")
                    .withStyle(ChatFormatting.GOLD);
            // Reputation is printed out of 100 and turned red with a "vote blocked" note when it
            // falls below the configured threshold.
            msg.append(Component.literal("Reputation: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(rep + "/100"
                            + (rep < threshold ? " (sous le seuil, vote bloque)" : "") + "\n")
                            .withStyle(rep < threshold ? ChatFormatting.RED : ChatFormatting.WHITE));
            msg.append(Component.literal("Points de validation aujourd'hui: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(used + " / " + budget + " utilises\n")
                            .withStyle(ChatFormatting.WHITE));
            RanksConfig cfg = Ranks.getConfig();
            // Builds the cost legend from the configured gaps. Example: farGap 3 and midGap 1 give
            // "far (>=3)", "mid (1-2)", "near (0-0)"; aboveFarGap 3 gives "aboveMid (1-2 below)"
            // and "aboveFar (3+ below)".
            msg.append(Component.literal("Cout d'un vote: "
                    + cfg.getPeerValidationCostFar() + " (>=" + cfg.getPeerValidationCostFarGap() + " d'avance) / "
                    + cfg.getPeerValidationCostMid() + " (" + cfg.getPeerValidationCostMidGap() + "-"
                    + (cfg.getPeerValidationCostFarGap() - 1) + ") / "
                    + cfg.getPeerValidationCostNear() + " (0-" + (cfg.getPeerValidationCostMidGap() - 1) + ") / "
                    + cfg.getPeerValidationCostAboveMid() + " (1-" + (cfg.getPeerValidationCostAboveFarGap() - 1)
                    + " dessous) / " + cfg.getPeerValidationCostAboveFar()
                    + " (" + cfg.getPeerValidationCostAboveFarGap() + "+ dessous)")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return msg;
        }, false);
        return 1;
    }

    /**
     * Clears the player's daily vote counter and restores the default validator reputation in one
     * step.
     */
    private static int resetPeerCooldown(CommandSourceStack source, ServerPlayer target) {
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Aucune donnee pour " + target.getName().getString()));
            return 0;
        }
        data.resetDailyVotes();
        // Reputation returns to PlayerRankData.DEFAULT_REPUTATION whether it had risen or fallen.
        data.setValidatorReputation(PlayerRankData.DEFAULT_REPUTATION);
        source.sendSuccess(() -> Component.literal("Quota de votes et reputation reinitialises pour "
                + target.getName().getString()).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    // ── /rank submit <objective> | unsubmit <objective> ───────────────────────

    private static int submitObjective(CommandSourceStack source, String objectiveId) {
        // Submitting needs an online player because PeerValidationService.submit receives the
        // player entity itself.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        // The service performs all eligibility checks and returns a Result code; this handler only
        // turns that code into a message.
        var result = com.solvinix.promotion.PeerValidationService.submit(data, objectiveId, player);
        if (result == com.solvinix.promotion.PeerValidationService.Result.SUBMITTED) {
            // A missing definition falls back to the raw id in the message, so the reply never
            // fails on a null name.
            ObjectiveDefinition obj = Ranks.getGradeLoader().getObjectiveById(objectiveId);
            String name = obj != null ? obj.displayName() : objectiveId;
            // The quorum is read from the service so the message states the same number of
            // validators the service counts toward.
            int quorum = com.solvinix.promotion.PeerValidationService.getQuorum();
            source.sendSuccess(() -> Component.literal("Objectif ").withStyle(ChatFormatting.GREEN)
                    .append(Component.literal(name).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" soumis a la validation communautaire ici. Il faut ")
                            .withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(quorum + " validateur(s)").withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(" presents sur place.").withStyle(ChatFormatting.GREEN)), false);
            return 1;
        }
        // The known rejection codes get specific text, and every other code, UNSUBMITTED included,
        // falls to the generic default.
        String s = switch (result) {
            case ALREADY_SUBMITTED -> "Vous avez deja soumis cet objectif.";
            case ALREADY_VALIDATED -> "Cet objectif est deja valide.";
            case OBJECTIVE_NOT_FOUND -> "Objectif introuvable: " + objectiveId;
            case OBJECTIVE_NOT_FOR_NEXT_GRADE -> "Cet objectif n'est pas requis pour votre prochain grade.";
            default -> "Impossible de soumettre cet objectif.";
        };
        source.sendFailure(Component.literal(s));
        return 0;
    }

    /**
     * Withdraws the caller's own pending submission through the service.
     */
    private static int unsubmitObjective(CommandSourceStack source, String objectiveId) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        // Only UNSUBMITTED counts as success. Any other result code produces the single "not
        // submitted" message.
        var result = com.solvinix.promotion.PeerValidationService.unsubmit(data, objectiveId);
        if (result == com.solvinix.promotion.PeerValidationService.Result.UNSUBMITTED) {
            source.sendSuccess(() -> Component.literal("Soumission retiree: " + objectiveId)
                    .withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }
        source.sendFailure(Component.literal("Vous n'aviez pas soumis cet objectif."));
        return 0;
    }

    // ── /rank inspect <player> (staff) ────────────────────────────────────────

    private static int inspectPlayer(CommandSourceStack source, String name) {
        // Inspection opens a graphical screen on the staff member's client, so a console source is
        // refused.
        if (!(source.getEntity() instanceof ServerPlayer staff)) {
            source.sendFailure(Component.literal("Commande en jeu uniquement (ecran graphique)."));
            return 0;
        }
        // The name is resolved through ModerationCommand.resolve and, when found, its id loads
        // stored data with loadOffline, so players who are not online can also be inspected.
        var gp = com.solvinix.command.ModerationCommand.resolve(source.getServer(), name);
        // An unresolved name and a missing stored profile lead to the same failure message.
        PlayerRankData data = gp != null ? Ranks.getDatabase().loadOffline(gp.getId()) : null;
        if (data == null) {
            source.sendFailure(Component.literal("Joueur inconnu : " + name + " (jamais connecte ?)")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        // The response packet is built from the staff player, the loaded data and the server, then
        // sent to the staff member only.
        PacketDistributor.sendToPlayer(staff,
                com.solvinix.network.InspectResponsePacket.buildFor(staff, data, source.getServer()));
        return 1;
    }

    // ── /rank admin audit <player> ────────────────────────────────────────────

    private static int auditPlayer(CommandSourceStack source, ServerPlayer target) {
        // Audit of peer validation: validator reputation, pending submissions with their vote
        // tallies and locations, and the objectives validated by peers with their voter counts.
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Aucune donnee pour " + target.getName().getString()));
            return 0;
        }
        // The quorum is read once before the message lambda, so every submission line compares
        // against the same value.
        int quorum = com.solvinix.promotion.PeerValidationService.getQuorum();
        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Audit validation: " + target.getName().getString() + " ===\n")
                    .withStyle(ChatFormatting.GOLD);
            msg.append(Component.literal("Reputation validateur: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(data.getValidatorReputation() + "/100\n")
                            .withStyle(ChatFormatting.WHITE));
            msg.append(Component.literal("Soumissions en cours:\n").withStyle(ChatFormatting.AQUA));
            if (data.getSubmissions().isEmpty()) {
                msg.append(Component.literal("  (aucune)\n").withStyle(ChatFormatting.DARK_GRAY));
            } else {
                // Each submission line shows approvals against the quorum, the rejections and the
                // block position and dimension it records. Example: "build_1 : 2/3 pour, 1 contre
                // @ 10,64,-5 (...)".
                for (var e : data.getSubmissions().entrySet()) {
                    var s = e.getValue();
                    msg.append(Component.literal("  " + e.getKey()
                            + " : " + s.approvals() + "/" + quorum + " pour, " + s.rejections() + " contre"
                            + "  @ " + s.x + "," + s.y + "," + s.z + " (" + s.dimension + ")\n")
                            .withStyle(ChatFormatting.GRAY));
                }
            }
            msg.append(Component.literal("Objectifs valides par les pairs:\n").withStyle(ChatFormatting.AQUA));
            // Peer-validated objectives are listed by their voter list size, without naming the
            // voters.
            if (data.getObjectiveVoters().isEmpty()) {
                msg.append(Component.literal("  (aucun)").withStyle(ChatFormatting.DARK_GRAY));
            } else {
                for (var e : data.getObjectiveVoters().entrySet()) {
                    msg.append(Component.literal("  " + e.getKey() + " : " + e.getValue().size()
                            + " validateur(s)\n").withStyle(ChatFormatting.GRAY));
                }
            }
            return msg;
        }, false);
        return 1;
    }

    // ── /rank admin revoke <player> <objective> ───────────────────────────────

    private static int revokeValidation(CommandSourceStack source, ServerPlayer target, String objectiveId) {
        // Revokes a peer validation through PeerValidationService, which returns the validators it
        // penalised; their number is reported.
        PlayerRankData data = Ranks.getDatabase().get(target.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("Aucune donnee pour " + target.getName().getString()));
            return 0;
        }
        // The handler does not check the objective itself: revoke decides what to undo and returns
        // the affected voters, possibly none.
        List<UUID> voters = com.solvinix.promotion.PeerValidationService.revoke(data, objectiveId);
        // The target is resynced after the revoke so the client drops the objective's validated
        // state.
        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(data));
        source.sendSuccess(() -> Component.literal("Validation revoquee pour " + target.getName().getString()
                + " (" + objectiveId + "). " + voters.size() + " validateur(s) penalise(s).")
                .withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    // ── /rank top <stat> ──────────────────────────────────────────────────────

    private static int showTopStat(CommandSourceStack source, String statName) {
        // Matches the argument against enum names case-insensitively, so "blocks_placed" and
        // "BLOCKS_PLACED" resolve alike.
        StatType found = null;
        for (StatType t : StatType.values()) if (t.name().equalsIgnoreCase(statName)) { found = t; break; }
        // An economy stat is rejected with the same "unknown stat" text when the integration is
        // missing, so it behaves as if it did not exist.
        if (found == null || (found.isEconomy() && !HudCreatorIntegration.isAvailable())) {
            source.sendFailure(Component.literal("Stat inconnue: " + statName));
            return 0;
        }
        final StatType stat = found;
        // Use the full roster (includes offline players) instead of just loaded ones.
        List<PlayerRankData> all = Ranks.getDatabase().loadAllProfiles();
        // The explicit parameter type in the lambda is needed because chaining reversed() stops
        // Java from inferring it. The stable sort keeps equal values in profile order.
        all.sort(Comparator.comparingLong((PlayerRankData d) -> d.getStat(stat)).reversed());
        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Top 10 — " + stat.getDisplayName() + " ===\n")
                    .withStyle(ChatFormatting.GOLD);
            // Up to ten rows are shown. Counts use grouping separators like the info screen.
            int count = Math.min(10, all.size());
            for (int i = 0; i < count; i++) {
                PlayerRankData d = all.get(i);
                msg.append(Component.literal(String.format("#%d ", i + 1)).withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal(d.getPlayerName()).withStyle(ChatFormatting.WHITE))
                        .append(Component.literal(" - ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(String.format("%,d", d.getStat(stat))).withStyle(ChatFormatting.AQUA))
                        .append(Component.literal("\n"));
            }
            if (all.isEmpty()) msg.append(Component.literal("Aucun joueur.").withStyle(ChatFormatting.GRAY));
            return msg;
        }, false);
        return 1;
    }

    // ── /rank title ───────────────────────────────────────────────────────────

    private static int showTitles(CommandSourceStack source) {
        // Lists every title with its lock state against the caller's cosmetic phase and marks the
        // currently selected one with ▶.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        // Titles use Ranks.cosmeticPhase rather than the grade's own phase, the same gate setTitle
        // applies.
        int phase = Ranks.cosmeticPhase(data);
        String selected = data.getSelectedTitle();
        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Titres (/rank title set <id>) ===\n")
                    .withStyle(ChatFormatting.GOLD);
            for (Titles.TitleDef t : Titles.all()) {
                // A title is unlocked when its phase is at or below the player's. Example: phase 3
                // unlocks titles of phases 0 to 3.
                boolean unlocked = t.phase() <= phase;
                boolean isSel = t.id().equals(selected);
                msg.append(Component.literal(isSel ? "▶ " : "  ").withStyle(ChatFormatting.GREEN));
                // Locked titles keep their name but are drawn in a fixed grey instead of their own
                // colour.
                msg.append(Component.literal("«" + t.displayName() + "» ")
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(unlocked ? t.color() : 0x555555))));
                if (unlocked) {
                    msg.append(Component.literal(t.id() + "\n").withStyle(ChatFormatting.DARK_GRAY));
                } else {
                    msg.append(Component.literal("[verrouille - phase " + t.phase() + "]\n")
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
            }
            return msg;
        }, false);
        return 1;
    }

    /**
     * Equips a title after two checks: it must exist and its phase must not exceed the player's
     * cosmetic phase.
     */
    private static int setTitle(CommandSourceStack source, String id) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        Titles.TitleDef t = Titles.byId(id);
        if (t == null) {
            source.sendFailure(Component.literal("Titre inconnu: " + id));
            return 0;
        }
        int phase = Ranks.cosmeticPhase(data);
        // Example: a phase-4 title requested at phase 3 fails with "phase 4 requise".
        if (t.phase() > phase) {
            source.sendFailure(Component.literal("Titre verrouille (phase " + t.phase() + " requise)."));
            return 0;
        }
        // The raw argument is stored. It already matched a catalogue id, so showTitles can mark it
        // as selected.
        data.setSelectedTitle(id);
        source.sendSuccess(() -> Component.literal("Titre equipe: «" + t.displayName() + "»")
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(t.color()))), false);
        return 1;
    }

    /**
     * Clears the equipped title by storing an empty string.
     */
    private static int clearTitle(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        data.setSelectedTitle("");
        source.sendSuccess(() -> Component.literal("Titre retire.").withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    // ── /rank mentor ──────────────────────────────────────────────────────────

    private static int mentorInfo(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        // A null mentor means none is set, and the reply explains how to choose one instead of
        // failing.
        UUID m = data.getMentor();
        if (m == null) {
            source.sendSuccess(() -> Component.literal("Vous n'avez pas de mentor. Utilisez /rank mentor set <joueur>.")
                    .withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        // The mentor may be offline, so the name comes from loadOffline; without stored data the
        // raw UUID is printed.
        PlayerRankData md = Ranks.getDatabase().loadOffline(m);
        String name = md != null ? md.getPlayerName() : m.toString();
        source.sendSuccess(() -> Component.literal("Votre mentor: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(name).withStyle(ChatFormatting.AQUA)), false);
        return 1;
    }

    /**
     * Chooses an online player as mentor. The mentor must be someone else and hold a strictly
     * higher grade index.
     */
    private static int setMentor(CommandSourceStack source, ServerPlayer target) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        // Self-mentoring is refused by UUID comparison before any data lookup.
        if (target.getUUID().equals(player.getUUID())) {
            source.sendFailure(Component.literal("Vous ne pouvez pas etre votre propre mentor."));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        PlayerRankData td = Ranks.getDatabase().get(target.getUUID());
        // Both records must be loaded; missing data on either side gives one generic failure.
        if (data == null || td == null) {
            source.sendFailure(Component.literal("Donnees introuvables"));
            return 0;
        }
        // Strictly higher grade index: caller at 3 and target at 3 is refused, target at 4 is
        // accepted.
        if (td.getGradeIndex() <= data.getGradeIndex()) {
            source.sendFailure(Component.literal("Votre mentor doit etre d'un grade superieur au votre."));
            return 0;
        }
        data.setMentor(target.getUUID());
        source.sendSuccess(() -> Component.literal("Mentor defini: ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal(target.getName().getString()).withStyle(ChatFormatting.AQUA)), false);
        // The chosen mentor is notified with the caller's name; the mentor has nothing to accept.
        target.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(player.getName().getString()).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" vous a choisi comme mentor !").withStyle(ChatFormatting.GREEN)));
        return 1;
    }

    private static int clearMentor(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        // null is the "no mentor" value that mentorInfo checks for.
        data.setMentor(null);
        source.sendSuccess(() -> Component.literal("Mentor retire.").withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    // ── /rank weekly ──────────────────────────────────────────────────────────

    private static int showWeekly(CommandSourceStack source) {
        // Shows progress on this week's challenge, measured as the change of one stat since a
        // per-week baseline.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        String week = WeeklyChallenges.currentWeekId();
        WeeklyChallenges.WeeklyChallenge ch = WeeklyChallenges.current();
        long cur = data.getStat(ch.stat());
        // The first time a week is seen, the baseline is set to the current stat value, so
        // progress starts at 0. Viewing the challenge therefore writes to the player's data.
        if (!week.equals(data.getWeeklyBaselineWeek())) {
            data.setWeeklyBaseline(week, cur);
        }
        // Progress is the gain since the baseline, floored at 0 in case the stat dropped. Example:
        // baseline 120, current 175 gives 55.
        long progress = Math.max(0, cur - data.getWeeklyBaselineValue());
        long target = ch.target();
        boolean claimed = week.equals(data.getWeeklyClaimedWeek());
        // done uses the same comparison that claimWeekly applies, so "Termine" here means a claim
        // will pass the progress test.
        boolean done = progress >= target;

        source.sendSuccess(() -> {
            // The percentage is capped at 100, and a target of 0 shows 100 instead of dividing by
            // zero. Example: 55 of 50 gives 110, capped to 100.
            long pct = target > 0 ? Math.min(100, progress * 100 / target) : 100;
            MutableComponent msg = Component.literal("=== Defi de la semaine ===\n").withStyle(ChatFormatting.GOLD);
            msg.append(Component.literal(ch.description() + "\n").withStyle(ChatFormatting.WHITE));
            msg.append(Component.literal(String.format("Progression: %,d / %,d (%d%%)\n", progress, target, pct))
                    .withStyle(done ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
            if (claimed) msg.append(Component.literal("Recompense deja reclamee cette semaine.").withStyle(ChatFormatting.GRAY));
            else if (done) msg.append(Component.literal("Termine ! Utilisez /rank weekly claim").withStyle(ChatFormatting.GOLD));
            else msg.append(Component.literal("Continuez vos efforts !").withStyle(ChatFormatting.GRAY));
            return msg;
        }, false);
        return 1;
    }

    /**
     * Claims the weekly reward: baseline refresh as in showWeekly, then the claimed-week check,
     * the progress check, the reward command, and finally the claim mark.
     */
    private static int claimWeekly(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        String week = WeeklyChallenges.currentWeekId();
        WeeklyChallenges.WeeklyChallenge ch = WeeklyChallenges.current();
        long cur = data.getStat(ch.stat());
        // The same baseline reset as showWeekly, so claiming without viewing first in a new week
        // still starts from 0 progress.
        if (!week.equals(data.getWeeklyBaselineWeek())) data.setWeeklyBaseline(week, cur);
        long progress = Math.max(0, cur - data.getWeeklyBaselineValue());

        // The duplicate-claim check comes before the progress check, so a player who already
        // claimed sees that message even though the challenge is complete.
        if (week.equals(data.getWeeklyClaimedWeek())) {
            source.sendFailure(Component.literal("Vous avez deja reclame le defi de cette semaine."));
            return 0;
        }
        if (progress < ch.target()) {
            source.sendFailure(Component.literal(String.format("Objectif non atteint (%,d / %,d).", progress, ch.target())));
            return 0;
        }
        // {player} in the configured reward command is replaced with the claimer's name before
        // execution.
        String cmd = ch.rewardCommand().replace("{player}", player.getName().getString());
        try {
            // The reward runs as the server source at permission 4 with output suppressed.
            // performPrefixedCommand accepts the command with or without a leading slash.
            source.getServer().getCommands().performPrefixedCommand(
                    source.getServer().createCommandSourceStack().withSuppressedOutput()
                            .withPermission(4), cmd);
        } catch (Exception e) {
            // A thrown exception aborts before the claim mark is written, so the player can try
            // the claim again.
            source.sendFailure(Component.literal("Echec de la recompense: " + e.getMessage()));
            return 0;
        }
        // The claim is recorded only after the reward command returned without throwing.
        data.setWeeklyClaimedWeek(week);
        source.sendSuccess(() -> Component.literal("Defi hebdomadaire reclame — recompense recue !")
                .withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    // ── /rank goto <player> — visit another builder's verification zone ──────────

    private static int gotoZone(CommandSourceStack source, ServerPlayer owner) {
        // Teleports a validator to the zone of the owner's last called submission, saving the way
        // back first.
        if (!(source.getEntity() instanceof ServerPlayer requester)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        // Owners cannot visit their own zone through this command.
        if (owner.getUUID().equals(requester.getUUID())) {
            source.sendFailure(Component.literal("Vous etes le proprietaire de ce chantier."));
            return 0;
        }
        PlayerRankData reqData = Ranks.getDatabase().get(requester.getUUID());
        PlayerRankData ownerData = Ranks.getDatabase().get(owner.getUUID());
        if (reqData == null || ownerData == null) {
            source.sendFailure(Component.literal("Donnees introuvables"));
            return 0;
        }
        // The owner's last called objective must still be pending. An empty id or a submission
        // already resolved means there is no zone to visit.
        String objId = ownerData.getLastCalledObjectiveId();
        if (objId.isEmpty() || !ownerData.hasSubmission(objId)) {
            source.sendFailure(Component.literal("Aucune zone de verification active pour "
                    + owner.getName().getString() + "."));
            return 0;
        }
        // Permission: staff, or the phase gap allows peer validation.
        boolean staff = reqData.getStaffRank() != StaffRank.NONE;
        // Both phases come from the grades at the stored indices and are compared by
        // PeerValidationService.phaseGapAllows.
        int reqPhase = Ranks.getGradeLoader().getGrade(reqData.getGradeIndex()).phase();
        int ownerPhase = Ranks.getGradeLoader().getGrade(ownerData.getGradeIndex()).phase();
        // Staff skip the phase-gap rule. Others are refused when they sit too far below the owner,
        // with the configured maximum named in the message.
        if (!staff && !com.solvinix.promotion.PeerValidationService.phaseGapAllows(reqPhase, ownerPhase)) {
            int maxBelow = Ranks.getConfig().getPeerValidationMaxPhasesBelow();
            source.sendFailure(Component.literal("Vous etes trop loin sous ce joueur pour le valider (max "
                    + maxBelow + " phases en dessous)."));
            return 0;
        }
        // The submission stores the zone's dimension and block coordinates, which choose the
        // teleport destination.
        PlayerRankData.Submission s = ownerData.getSubmission(objId);
        // The dimension string is resolved to a loaded level, and a missing level stops the
        // command before anything is stored.
        net.minecraft.server.level.ServerLevel target = Ranks.levelByDim(s.dimension);
        if (target == null) {
            source.sendFailure(Component.literal("Dimension du chantier introuvable."));
            return 0;
        }
        // The return point (dimension, position, rotation) is saved before the teleport;
        // afterwards the player's position is the zone itself.
        reqData.setReturnPoint(requester.level().dimension().location().toString(),
                requester.getX(), requester.getY(), requester.getZ(),
                requester.getYRot(), requester.getXRot());
        // The goto target records which owner and objective this visit is for.
        reqData.setGotoTarget(owner.getUUID(), objId);
        // +0.5 centres the player on the recorded block, and the current view angles are kept.
        requester.teleportTo(target, s.x + 0.5, s.y, s.z + 0.5, requester.getYRot(), requester.getXRot());

        source.sendSuccess(() -> Component.literal("Teleporte au chantier de " + owner.getName().getString()
                + " — entrez dans l'anneau dore et validez via « Aider »."
                ).withStyle(ChatFormatting.GREEN), false);
        // Clickable "back home" affordance in the chat as well.
        requester.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("[➜ Retour au point de depart]")
                        .withStyle(Style.EMPTY.withColor(ChatFormatting.AQUA).withBold(true)
                                .withClickEvent(new net.minecraft.network.chat.ClickEvent(
                                        net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, "/rank back")))));
        return 1;
    }

    /**
     * Public so it can also be invoked from elsewhere. It sends the player back to the point saved
     * by gotoZone and clears the visit state.
     */
    public static int backHome(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        // Without a stored return point there is nowhere to go back to, so a second /rank back
        // after a successful one fails here.
        if (data == null || !data.hasReturnPoint()) {
            source.sendFailure(Component.literal("Aucun point de retour enregistre."));
            return 0;
        }
        // A return dimension that can no longer be resolved fails without clearing the stored
        // point, so the return can be tried again.
        net.minecraft.server.level.ServerLevel lvl = Ranks.levelByDim(data.getReturnDim());
        if (lvl == null) {
            source.sendFailure(Component.literal("Dimension de retour introuvable."));
            return 0;
        }
        // Position and view angles are restored exactly as saved.
        player.teleportTo(lvl, data.getReturnX(), data.getReturnY(), data.getReturnZ(),
                data.getReturnYaw(), data.getReturnPitch());
        // The return point, goto target and scheduled return are cleared only after the teleport
        // has been issued.
        data.clearReturnPoint();
        data.clearGotoTarget();
        data.clearScheduledReturn();
        source.sendSuccess(() -> Component.literal("De retour a votre point de depart.")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    // ── /rank cosmetic ... ────────────────────────────────────────────────────

    private static int showCosmetics(CommandSourceStack source) {
        // Summarises the cosmetic settings and the auras and gem styles unlocked at the caller's
        // cosmetic phase.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) {
            source.sendFailure(Component.literal("No rank data found"));
            return 0;
        }
        int phase = Ranks.cosmeticPhase(data);
        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Cosmetiques (/rank cosmetic ...) ===\n")
                    .withStyle(ChatFormatting.GOLD);
            // The halo setting is shown whatever it is, with a note while the phase is still below
            // Cosmetics.HALO_PHASE.
            msg.append(Component.literal("Halo: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal((data.isGlowEnabled() ? "active" : "desactive")
                            + (phase < Cosmetics.HALO_PHASE ? " (visible des la phase 3)" : "") + "\n")
                            .withStyle(ChatFormatting.WHITE));
            msg.append(Component.literal("Particules: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal((data.isParticlesEnabled() ? "active" : "desactive") + "\n")
                            .withStyle(ChatFormatting.WHITE));
            String auraName = "couleur du grade";
            // A negative aura colour is the "grade colour" value written by setAura. Any other
            // value is matched back to a catalogue entry by its RGB colour.
            if (data.getAuraColor() >= 0) {
                auraName = "personnalisee";
                // Example: a stored colour equal to a catalogue aura's colour prints that aura's
                // display name. No match keeps the "personnalisee" label.
                for (Cosmetics.AuraColor a : Cosmetics.auras()) if (a.color() == data.getAuraColor()) auraName = a.displayName();
            }
            msg.append(Component.literal("Aura: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(auraName + "\n").withStyle(ChatFormatting.WHITE));
            msg.append(Component.literal("Gemmes: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(data.getGemStyle() + "\n").withStyle(ChatFormatting.WHITE));
            StringBuilder auras = new StringBuilder();
            // The unlocked lists come from Cosmetics.unlockedAuras and unlockedGems for the phase,
            // joined by spaces with the trailing space trimmed.
            for (Cosmetics.AuraColor a : Cosmetics.unlockedAuras(phase)) auras.append(a.id()).append(" ");
            StringBuilder gemsB = new StringBuilder();
            for (Cosmetics.GemStyle g : Cosmetics.unlockedGems(phase)) gemsB.append(g.id()).append(" ");
            msg.append(Component.literal("Auras debloquees: ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(auras.toString().trim() + "\n").withStyle(ChatFormatting.GRAY));
            msg.append(Component.literal("Gemmes debloquees: ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(gemsB.toString().trim()).withStyle(ChatFormatting.GRAY));
            return msg;
        }, false);
        return 1;
    }

    // ── /rank familier — pets unlock by phase ─────────────────────────────────

    private static int showFamiliars(CommandSourceStack source) {
        // Lists every familiar with its lock state, plus the active flag and the current
        // formation.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        // The header phase uses phaseOfData, the grade's phase, while the lock state comes from
        // FamiliarManager.unlocked.
        int phase = phaseOfData(data);
        source.sendSuccess(() -> {
            MutableComponent msg = Component.literal("=== Familiers (phase " + phase + ") ===\n")
                    .withStyle(ChatFormatting.GOLD);
            msg.append(Component.literal("Etat: " + (data.isFamiliarActive() ? "ACTIFS" : "caches")
                    + " — formation: " + Familiars.formationName(data.getFamiliarFormation()) + "\n")
                    .withStyle(data.isFamiliarActive() ? ChatFormatting.GREEN : ChatFormatting.GRAY));
            List<Familiars.Familiar> available = com.solvinix.entity.FamiliarManager.unlocked(data);
            for (Familiars.Familiar f : Familiars.all()) {
                // Each catalogue familiar is looked up in the unlocked list with contains. Locked
                // ones show their unlock phase.
                boolean unlocked = available.contains(f);
                msg.append(Component.literal((unlocked ? "  ✔ " : "  🔒 ") + f.displayName())
                        .withStyle(unlocked ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY))
                        .append(Component.literal(unlocked ? "\n" : "  (phase " + f.unlockPhase() + ")\n")
                                .withStyle(ChatFormatting.DARK_GRAY));
            }
            msg.append(Component.literal("/rank familier on|off | formation <v|orbit|conga|halo>")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return msg;
        }, false);
        return 1;
    }

    private static int toggleFamiliars(CommandSourceStack source, boolean on) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        // Stores the active flag first, so the refresh below reads the new state.
        data.setFamiliarActive(on);
        // When turning familiars on, SetFamiliarPacket.enableAllIfEmpty adjusts the player's
        // familiar selection before the refresh.
        if (on) SetFamiliarPacket.enableAllIfEmpty(data);
        // The refresh runs after the data change and before the sync, so the server entities and
        // the client view follow the same state.
        com.solvinix.entity.FamiliarManager.refresh(player);
        PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));
        source.sendSuccess(() -> Component.literal(on ? "Familiers invoques." : "Familiers ranges.")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setFormation(CommandSourceStack source, String id) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        // The formation id is validated against the catalogue, and an unknown id changes nothing.
        if (!Familiars.formationExists(id)) {
            source.sendFailure(Component.literal("Formation inconnue: " + id)); return 0;
        }
        data.setFamiliarFormation(id);
        // Choosing a formation also switches familiars on, through the same enableAllIfEmpty,
        // refresh and sync steps as toggling them on.
        data.setFamiliarActive(true);
        SetFamiliarPacket.enableAllIfEmpty(data);
        com.solvinix.entity.FamiliarManager.refresh(player);
        PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));
        source.sendSuccess(() -> Component.literal("Formation : " + Familiars.formationName(id))
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Returns the phase of the player's current grade, or 0 when there is no loader or the index
     * is out of range. Example: index -1 or index equal to the grade count gives 0.
     */
    private static int phaseOfData(PlayerRankData data) {
        var loader = Ranks.getGradeLoader();
        int gi = data.getGradeIndex();
        if (loader != null && gi >= 0 && gi < loader.getGradeCount()) {
            return loader.getGrade(gi).phase();
        }
        return 0;
    }

    private static int setGlow(CommandSourceStack source, boolean on) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        // Glow is stored without a phase check; showCosmetics notes that the halo is visible only
        // from HALO_PHASE on.
        data.setGlowEnabled(on);
        // onCosmeticChanged runs after every cosmetic setter so the change reaches other systems.
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Halo de prestige " + (on ? "active." : "desactive."))
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setBodyAura(CommandSourceStack source, boolean on) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        int phase = Ranks.cosmeticPhase(data);
        // Only enabling is gated on BODY_AURA_PHASE. Turning the aura off is allowed at any phase.
        if (on && phase < Cosmetics.BODY_AURA_PHASE) {
            source.sendFailure(Component.literal("Aura corps debloquee a la phase 5."));
            return 0;
        }
        data.setBodyAuraEnabled(on);
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Aura corps " + (on ? "activee." : "desactivee."))
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setParticles(CommandSourceStack source, boolean on) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        // Particles carry no phase requirement; the flag is stored and the cosmetic hook runs.
        data.setParticlesEnabled(on);
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Traînee de particules " + (on ? "activee." : "desactivee."))
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setAura(CommandSourceStack source, String id) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        int phase = Ranks.cosmeticPhase(data);
        // "grade" (any case) is handled before the catalogue lookup and stores -1, the value
        // showCosmetics reads as "use the grade colour".
        if (id.equalsIgnoreCase("grade")) {
            data.setAuraColor(-1);
            Ranks.onCosmeticChanged(player);
            source.sendSuccess(() -> Component.literal("Aura: couleur du grade.")
                    .withStyle(ChatFormatting.GREEN), false);
            return 1;
        }
        Cosmetics.AuraColor a = Cosmetics.auraById(id);
        if (a == null) {
            source.sendFailure(Component.literal("Aura inconnue: " + id));
            return 0;
        }
        // Example: an aura of phase 4 requested at phase 2 fails with "phase 4 requise".
        if (a.phase() > phase) {
            source.sendFailure(Component.literal("Aura verrouillee (phase " + a.phase() + " requise)."));
            return 0;
        }
        // The RGB colour is stored, not the aura id, which is why showCosmetics maps colours back
        // to names.
        data.setAuraColor(a.color());
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Aura: ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal(a.displayName())
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(a.color())))), false);
        return 1;
    }

    private static int setGem(CommandSourceStack source, String id) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        int phase = Ranks.cosmeticPhase(data);
        Cosmetics.GemStyle g = Cosmetics.gemById(id);
        if (g == null) {
            source.sendFailure(Component.literal("Style de gemme inconnu: " + id));
            return 0;
        }
        // Gems use a plain phase comparison without the exclusive-unlock check of the trail, kill,
        // action, body and ground setters.
        if (g.phase() > phase) {
            source.sendFailure(Component.literal("Style verrouille (phase " + g.phase() + " requise)."));
            return 0;
        }
        // The argument id is stored as typed; it already matched a catalogue entry above.
        data.setGemStyle(id);
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Gemmes: " + g.displayName())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setTrail(CommandSourceStack source, String id) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        int phase = Ranks.cosmeticPhase(data);
        // The id must exist in the trail catalogue even for "none" and "auto".
        Cosmetics.Trail t = Cosmetics.trailById(id);
        if (t == null) { source.sendFailure(Component.literal("Trainee inconnue: " + id)); return 0; }
        // "none" and "auto" bypass the lock. Other trails pass Cosmetics.canSelect with the
        // trail's phase, the player's phase and whether the exclusive key "trail:<id>" is
        // unlocked.
        if (!id.equals("none") && !id.equals("auto")
                && !Cosmetics.canSelect(t.phase(), phase, data.hasCosmeticUnlock("trail:" + id))) {
            source.sendFailure(Component.literal("Trainee verrouillee (phase " + t.phase() + " requise)."));
            return 0;
        }
        data.setTrailStyle(id);
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Trainee: " + t.displayName())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setKill(CommandSourceStack source, String id) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        int phase = Ranks.cosmeticPhase(data);
        Cosmetics.Kill kl = Cosmetics.killById(id);
        if (kl == null) { source.sendFailure(Component.literal("Finish inconnu: " + id)); return 0; }
        // "none" bypasses the lock; other finishes use canSelect with the "kill:<id>" exclusive
        // key.
        if (!id.equals("none") && !Cosmetics.canSelect(kl.phase(), phase, data.hasCosmeticUnlock("kill:" + id))) {
            source.sendFailure(Component.literal("Finish verrouille (phase " + kl.phase() + " requise)."));
            return 0;
        }
        data.setKillStyle(id);
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Finish: " + kl.displayName())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setAction(CommandSourceStack source, String id) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        int phase = Ranks.cosmeticPhase(data);
        Cosmetics.Action ac = Cosmetics.actionById(id);
        if (ac == null) { source.sendFailure(Component.literal("Style de mouvement inconnu: " + id)); return 0; }
        // No id bypasses the check here: every movement style, including any default, goes through
        // canSelect with the "action:<id>" key.
        if (!Cosmetics.canSelect(ac.phase(), phase, data.hasCosmeticUnlock("action:" + id))) {
            source.sendFailure(Component.literal("Style verrouille (phase " + ac.phase() + " requise)."));
            return 0;
        }
        data.setActionStyle(id);
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Mouvements: " + ac.displayName())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setBody(CommandSourceStack source, String id) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        int phase = Ranks.cosmeticPhase(data);
        Cosmetics.Body bd = Cosmetics.bodyById(id);
        if (bd == null) { source.sendFailure(Component.literal("Couche corps inconnue: " + id)); return 0; }
        // Body layers follow the same rule with the "body:<id>" exclusive key, so an admin-granted
        // exclusive can lift the phase requirement.
        if (!Cosmetics.canSelect(bd.phase(), phase, data.hasCosmeticUnlock("body:" + id))) {
            source.sendFailure(Component.literal("Couche corps verrouillee (phase " + bd.phase() + " requise)."));
            return 0;
        }
        data.setBodyStyle(id);
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Corps: " + bd.displayName())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setGround(CommandSourceStack source, String id) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("This command can only be used by players"));
            return 0;
        }
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data == null) { source.sendFailure(Component.literal("No rank data found")); return 0; }
        int phase = Ranks.cosmeticPhase(data);
        Cosmetics.Ground gr = Cosmetics.groundById(id);
        if (gr == null) {
            source.sendFailure(Component.literal("Aura de sol inconnue: " + id));
            return 0;
        }
        // Ground auras use canSelect with the "ground:<id>" exclusive key, matching the key
        // prefixes fxUnlock grants.
        if (!Cosmetics.canSelect(gr.phase(), phase, data.hasCosmeticUnlock("ground:" + id))) {
            source.sendFailure(Component.literal("Aura de sol verrouillee (phase " + gr.phase() + " requise)."));
            return 0;
        }
        data.setGroundStyle(id);
        Ranks.onCosmeticChanged(player);
        source.sendSuccess(() -> Component.literal("Aura de sol: " + gr.displayName())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int testDiscord(CommandSourceStack source) {
        String url = Ranks.getConfig().getDiscordWebhookUrl();
        // A null or blank webhook URL fails at once with setup instructions instead of attempting
        // a request.
        if (url == null || url.isBlank()) {
            source.sendFailure(Component.literal("Discord webhook URL not configured. Set 'discordWebhookUrl' in ranks/config.json then run /rank admin reload."));
            return 0;
        }
        // The test text is passed through DiscordWebhook.wrapAnsiBlock before being sent.
        String content = com.solvinix.integration.DiscordWebhook.wrapAnsiBlock(
                "\u001B[1;32m[OK]\u001B[0m Ranks webhook test from server");
        // The send is asynchronous: the outcome is reported from the whenComplete callback, after
        // this method has already returned 1.
        com.solvinix.integration.DiscordWebhook.send("Ranks", null, content).whenComplete((resp, err) -> {
            if (err != null) {
                source.sendFailure(Component.literal("Webhook failed: " + err.getMessage()));
            } else if (resp != null && resp.statusCode() >= 300) {
                source.sendFailure(Component.literal("Webhook returned status " + resp.statusCode()));
            } else {
                source.sendSuccess(() -> Component.literal("Discord webhook test sent.")
                        .withStyle(ChatFormatting.GREEN), true);
            }
        });
        return 1;
    }

    // ── warps — the server-wide directory ─────────────────────────────────────

    /** Finds a warp by exact name first, then by substring; limited to ownerOnly's warps when it is non-null. */
    private static com.solvinix.data.Warp findWarp(String name, java.util.UUID ownerOnly) {
        // A missing registry returns null, which callers report as "warp not found".
        com.solvinix.data.WarpRegistry reg = Ranks.getWarps();
        if (reg == null) return null;
        com.solvinix.data.Warp partial = null;
        // The query is lower-cased once for substring tests, while the exact test uses
        // equalsIgnoreCase.
        String n = name.toLowerCase();
        for (com.solvinix.data.Warp w : reg.all()) {
            // With an owner filter, warps of other owners are skipped entirely, so they can match
            // neither exactly nor partially.
            if (ownerOnly != null && !w.ownerUuid.equals(ownerOnly)) continue;
            // An exact match returns at once, even if an earlier warp matched partially. Example:
            // for "spawn", a warp named "Spawn" wins over an earlier "Spawn Hub".
            if (w.name.equalsIgnoreCase(name)) return w;
            // Only the first partial match in registry order is kept. Example: "hub" finds "Spawn
            // Hub" when no warp is named "hub".
            if (partial == null && w.name.toLowerCase().contains(n)) partial = w;
        }
        return partial;
    }

    private static int listWarps(CommandSourceStack source) {
        com.solvinix.data.WarpRegistry reg = Ranks.getWarps();
        // Lists the whole warp directory: pinned warps first, then newest first, each line with a
        // clickable teleport.
        if (reg == null) { source.sendFailure(Component.literal("Warps indisponibles.")); return 0; }
        List<com.solvinix.data.Warp> list = new ArrayList<>(reg.all());
        // Boolean keys sort false before true, so reversing puts pinned warps first. Within each
        // group, a reversed createdAt order puts the newest first.
        list.sort(Comparator.comparing((com.solvinix.data.Warp w) -> w.pinned).reversed()
                .thenComparing(Comparator.comparingLong((com.solvinix.data.Warp w) -> w.createdAt).reversed()));
        if (list.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                    "[Ranks] Aucun warp pour l'instant. Cree-en un avec /rank warp create <nom>.")
                    .withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        source.sendSuccess(() -> Component.literal("[Ranks] Annuaire des warps (" + list.size() + ") :")
                .withStyle(ChatFormatting.GOLD), false);
        // Up to 30 warps are printed, while the header shows the full count.
        int shown = 0;
        for (com.solvinix.data.Warp w : list) {
            // The post-increment compares before counting, so entries 0 through 29 are shown and
            // the loop breaks on the 31st.
            if (shown++ >= 30) break;
            // Each line shows the pin marker, name, owner, visit and like counts, and a [TP]
            // button that runs /rank warp tp with the warp's name.
            MutableComponent line = Component.literal(w.pinned ? "★ " : "• ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(w.name).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" par " + w.ownerName
                            + "  👁" + w.visits + " ♥" + w.getLikes() + "  ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal("[TP]").withStyle(Style.EMPTY.withColor(ChatFormatting.AQUA)
                            .withBold(true).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                    "/rank warp tp " + w.name))));
            // Every warp is sent as its own chat message instead of one multi-line component.
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }

    /**
     * Creates a warp at the caller's position, with the number of warps allowed set by the
     * caller's validator reputation.
     */
    private static int createWarp(CommandSourceStack source, String name) {
        ServerPlayer p;
        try { p = source.getPlayerOrException(); }
        catch (Exception e) { source.sendFailure(Component.literal("Joueur uniquement.")); return 0; }
        com.solvinix.data.WarpRegistry reg = Ranks.getWarps();
        // Without a registry the command returns 0 without sending a message.
        if (reg == null) return 0;
        // Reputation-gated: the number of warp slots comes from the creator's reputation.
        com.solvinix.data.PlayerRankData data = Ranks.getDatabase() != null
                ? Ranks.getDatabase().get(p.getUUID()) : null;
        // A player without loaded data counts as reputation 0.
        int rep = data != null ? data.getValidatorReputation() : 0;
        // Reputation.warpSlots turns reputation into a slot count, and a count of 0 or less means
        // warp creation is not yet allowed.
        int slots = com.solvinix.data.Reputation.warpSlots(rep);
        if (slots <= 0) {
            source.sendFailure(Component.literal("Il te faut 250 de reputation pour creer un warp (tu en as " + rep + ")."));
            return 0;
        }
        // Example: with 2 slots and 2 owned warps the request is refused and "2/2" is shown.
        if (reg.countByOwner(p.getUUID()) >= slots) {
            source.sendFailure(Component.literal("Emplacements de warp pleins ("
                    + reg.countByOwner(p.getUUID()) + "/" + slots + ")."));
            return 0;
        }
        // The name is cleaned by Warp.sanitize up to Warp.NAME_CAP. A name that is empty after
        // cleaning is refused.
        String clean = com.solvinix.data.Warp.sanitize(name, com.solvinix.data.Warp.NAME_CAP);
        if (clean.isEmpty()) { source.sendFailure(Component.literal("Nom invalide.")); return 0; }
        ItemStack held = p.getMainHandItem();
        // The icon is the registry id of the held item, or a compass when the main hand is empty.
        String icon = held.isEmpty() ? "minecraft:compass"
                : net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .getKey(held.getItem()).toString();
        // The new warp records a random id, owner, name, an empty description, dimension,
        // position, rotation and creation time in epoch milliseconds.
        com.solvinix.data.Warp w = new com.solvinix.data.Warp(java.util.UUID.randomUUID(),
                p.getUUID(), p.getName().getString(), clean, "",
                p.level().dimension().location().toString(),
                p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(),
                System.currentTimeMillis());
        w.iconItem = icon;
        // The icon is set before the warp is added, so the registry holds it complete.
        reg.add(w);
        source.sendSuccess(() -> Component.literal(
                "[Ranks] Warp cree : " + clean + ". Ouvre l'onglet Warps (R) pour ajouter une photo et une description.")
                .withStyle(ChatFormatting.GREEN), false);
        // The caller's client receives a fresh warp list so the Warps tab shows the new entry.
        PacketDistributor.sendToPlayer(p, com.solvinix.network.WarpsListResponsePacket.buildFor(p));
        return 1;
    }

    private static int tpWarp(CommandSourceStack source, String name) {
        ServerPlayer p;
        try { p = source.getPlayerOrException(); }
        catch (Exception e) { source.sendFailure(Component.literal("Joueur uniquement.")); return 0; }
        // Teleport searches all warps (no owner filter), so any player's warp can be reached by
        // exact or partial name.
        com.solvinix.data.Warp w = findWarp(name, null);
        if (w == null) { source.sendFailure(Component.literal("Aucun warp nomme « " + name + " ».")); return 0; }
        // The warp's dimension must resolve to a loaded level, otherwise nothing is recorded and
        // no teleport happens.
        net.minecraft.server.level.ServerLevel level = Ranks.levelByDim(w.dim);
        if (level == null) { source.sendFailure(Component.literal("Dimension du warp indisponible.")); return 0; }
        // Owner reputation only for first-time visitors.
        boolean newVisitor = w.addVisit(p.getUUID());
        // addVisit has already changed the warp, so the registry is marked dirty before the
        // teleport.
        Ranks.getWarps().markDirty();
        p.teleportTo(level, w.x, w.y, w.z, w.yaw, w.pitch);
        source.sendSuccess(() -> Component.literal("[Ranks] Teleporte au warp " + w.name
                + " de " + w.ownerName + ".").withStyle(ChatFormatting.GREEN), false);
        // Owner reputation is awarded only when addVisit reported a first-time visitor, in the
        // amount set by getWarpVisitReputation.
        if (newVisitor) {
            com.solvinix.network.WarpNet.awardOwnerReputation(w.ownerUuid,
                    Ranks.getConfig().getWarpVisitReputation(),
                    "un joueur a visite ton warp «" + w.name + "»");
        }
        return 1;
    }

    private static int deleteWarp(CommandSourceStack source, String name) {
        ServerPlayer p;
        try { p = source.getPlayerOrException(); }
        catch (Exception e) { source.sendFailure(Component.literal("Joueur uniquement.")); return 0; }
        // The search is limited to the caller's own warps, so another player's warp cannot be
        // matched or deleted.
        com.solvinix.data.Warp w = findWarp(name, p.getUUID());
        if (w == null) { source.sendFailure(Component.literal("Tu n'as pas de warp nomme « " + name + " ».")); return 0; }
        // Removal is by the warp's id, not its name, so other warps with similar names are left in
        // place.
        Ranks.getWarps().remove(w.id);
        source.sendSuccess(() -> Component.literal("[Ranks] Warp supprime : " + w.name)
                .withStyle(ChatFormatting.YELLOW), false);
        PacketDistributor.sendToPlayer(p, com.solvinix.network.WarpsListResponsePacket.buildFor(p));
        return 1;
    }

    private static int pinWarp(CommandSourceStack source, String name, boolean pin) {
        ServerPlayer p;
        try { p = source.getPlayerOrException(); }
        catch (Exception e) { source.sendFailure(Component.literal("Joueur uniquement.")); return 0; }
        // Pinning also searches only the caller's own warps.
        com.solvinix.data.Warp w = findWarp(name, p.getUUID());
        if (w == null) { source.sendFailure(Component.literal("Tu n'as pas de warp nomme « " + name + " ».")); return 0; }
        PlayerRankData data = Ranks.getDatabase() != null ? Ranks.getDatabase().get(p.getUUID()) : null;
        int rep = data != null ? data.getValidatorReputation() : 0;
        // Only pinning is gated on Reputation.WARP_PIN_REP; unpinning needs no reputation.
        if (pin && rep < com.solvinix.data.Reputation.WARP_PIN_REP) {
            source.sendFailure(Component.literal("Il te faut 750 de reputation pour mettre un warp en vedette."));
            return 0;
        }
        // Pinning first clears the pin on all of the caller's warps, so this command leaves at
        // most one pinned warp per owner.
        if (pin) for (com.solvinix.data.Warp o : Ranks.getWarps().byOwner(p.getUUID())) o.pinned = false;
        w.pinned = pin;
        // The registry is marked dirty and then saved at once, so the pin state is written without
        // waiting for a later save.
        Ranks.getWarps().markDirty();
        Ranks.getWarps().save();
        source.sendSuccess(() -> Component.literal("[Ranks] "
                + (pin ? "Warp mis en vedette : " : "Warp retire de la vedette : ") + w.name)
                .withStyle(ChatFormatting.GOLD), false);
        // The caller's client receives a fresh list so the pin marker updates in the Warps tab.
        PacketDistributor.sendToPlayer(p, com.solvinix.network.WarpsListResponsePacket.buildFor(p));
        return 1;
    }

    private static int reloadConfig(CommandSourceStack source) {
        try {
            // Reloads all configs, then pushes one definitions packet to every online player so
            // client grade and objective data match the new files.
            Ranks.reloadConfigs();

            // One packet instance is built and reused for every player, since its content is the
            // same for all.
            var syncPacket = new SyncRankDefinitionsPacket(
                    Ranks.getGradeLoader().getGrades(),
                    Ranks.getGradeLoader().getAllObjectives(),
                    HudCreatorIntegration.isAvailable()
            );

            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(player, syncPacket);
            }

            source.sendSuccess(() -> Component.literal("Ranks configuration reloaded!")
                    .withStyle(ChatFormatting.GREEN), true);
        } catch (Exception e) {
            // Any exception from the reload or the broadcast is reported to the caller, and the
            // method returns 1 either way.
            source.sendFailure(Component.literal("Failed to reload config: " + e.getMessage()));
        }
        return 1;
    }
}
