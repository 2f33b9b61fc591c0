/*
 * Runs the mod's server-side rank system and wires its parts together. The static fields build one
 * shared config, grade loader, database and set of registries at class load, and the trackers and
 * promotion engine receive those same instances. On server start the config and grades are loaded,
 * then each store is initialised from the world folder; on stop the live staff and event state is
 * torn down first and the stores are saved after. Each login updates and saves the profile, then
 * sends it to clients; each server tick drives the trackers, registries and timed event work. The
 * shared helpers at the end save a profile, rebroadcast it and re-sort the TAB list.
 */
package com.solvinix;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;
import com.solvinix.command.DiscordCommand;
import com.solvinix.command.EventCommand;
import com.solvinix.command.HomeCommand;
import com.solvinix.command.ModerationCommand;
import com.solvinix.command.RankCommand;
import com.solvinix.command.StaffCommand;
import com.solvinix.command.TpaCommand;
import com.solvinix.client.EventCreatureRenderer;
import com.solvinix.client.FamiliarRenderer;
import com.solvinix.client.NameplateRenderer;
import com.solvinix.client.RankKeyBindings;
import com.solvinix.config.GradeDefinition;
import com.solvinix.config.GradeLoader;
import com.solvinix.config.RanksClientConfig;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.MonumentRegistry;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RallyCourseRegistry;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.Sanction;
import com.solvinix.data.StaffRank;
import com.solvinix.data.VipPerks;
import com.solvinix.data.VipTier;
import com.solvinix.data.WarpRegistry;
import com.solvinix.entity.FamiliarManager;
import com.solvinix.entity.RanksEntities;
import com.solvinix.events.EventSpawns;
import com.solvinix.events.EventStaging;
import com.solvinix.events.GoalEngine;
import com.solvinix.events.HappeningScheduler;
import com.solvinix.events.RallyEngine;
import com.solvinix.integration.HudCreatorIntegration;
import com.solvinix.integration.VotifierIntegration;
import com.solvinix.moderation.DeathLogService;
import com.solvinix.moderation.JournalService;
import com.solvinix.moderation.ModerationService;
import com.solvinix.moderation.StaffAudit;
import com.solvinix.moderation.StaffInventories;
import com.solvinix.moderation.VanishService;
import com.solvinix.network.SyncValidationInfoPacket;
import com.solvinix.network.SyncPlayerGradeBroadcastPacket;
import com.solvinix.network.SyncPlayerRankPacket;
import com.solvinix.network.SyncRankDefinitionsPacket;
import com.solvinix.promotion.PromotionEngine;
import com.solvinix.permission.RanksPermissionHandler;
import com.solvinix.promotion.RewardExecutor;
import com.solvinix.social.WelcomeService;
import com.solvinix.tracking.AfkDetector;
import com.solvinix.tracking.EconomyTracker;
import com.solvinix.tracking.StatisticsTracker;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;

import org.slf4j.Logger;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

/**
 * Point d'entree du mod : charge la configuration, les grades et les registres au demarrage du
 * serveur, les sauvegarde a l'arret, enregistre les commandes et tient les profils des joueurs
 * connectes.
 */
@Mod(Ranks.MOD_ID)
public class Ranks {

    public static final String MOD_ID = "ranks";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Set in onServerStarting and reset to null in onServerStopping; levelByDim and
     * updateTabListOrder check it and do nothing useful while it is null.
     */
    private static MinecraftServer server;
    /**
     * Set from the world root at server start; reloadConfigs and every init call read from it, so
     * they only make sense once onServerStarting has assigned it.
     */
    private static Path worldDir;
    /**
     * This one instance is handed to the AFK detector, promotion engine and both trackers below,
     * so reloadConfigs loading into it changes the object they all hold.
     */
    private static final RanksConfig config = new RanksConfig();
    private static final GradeLoader gradeLoader = new GradeLoader();
    private static final RanksDatabase database = new RanksDatabase();
    private static final EventRegistry events = new EventRegistry();
    private static final WarpRegistry warps = new WarpRegistry();
    private static final RallyCourseRegistry rallyCourses = new RallyCourseRegistry();
    private static final MonumentRegistry monuments = new MonumentRegistry();
    /**
     * Java initialises static fields in text order, so config, gradeLoader and database must stay
     * above the constructors that take them; moved below, these constructors would receive null.
     */
    private static final AfkDetector afkDetector = new AfkDetector(config);
    /**
     * The engine and its RewardExecutor share the same gradeLoader, so promotions and rewards read
     * the same loaded grade list.
     */
    private static final PromotionEngine promotionEngine =
            new PromotionEngine(database, gradeLoader, config, new RewardExecutor(gradeLoader));
    /**
     * Besides the join, leave and tick calls made below, this tracker is also registered on the
     * game event bus in the constructor, so any handlers it declares receive events directly.
     */
    private static final StatisticsTracker statisticsTracker = new StatisticsTracker(database, config, afkDetector);
    private static final EconomyTracker economyTracker = new EconomyTracker(database, config);

    public Ranks(IEventBus modEventBus, ModContainer modContainer) {
        RanksEntities.register(modEventBus);
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(statisticsTracker);
        // Client config, key bindings and renderers are only attached in a client environment, so
        // a dedicated server never touches these client classes.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modContainer.registerConfig(ModConfig.Type.CLIENT, RanksClientConfig.SPEC);
            modEventBus.addListener(RankKeyBindings::register);
            modEventBus.addListener(Ranks::onRegisterRenderers);
            // Nameplate drawing listens on the game bus, unlike the key bindings and renderers
            // above, which use the mod bus.
            NeoForge.EVENT_BUS.addListener(NameplateRenderer::render);
        }
    }

    /**
     * Maps each entity type registered by RanksEntities.register to the constructor of its
     * renderer.
     */
    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(RanksEntities.FAMILIAR.get(), FamiliarRenderer::new);
        event.registerEntityRenderer(RanksEntities.EVENT_CREATURE.get(), EventCreatureRenderer::new);
    }

    public static RanksConfig getConfig() { return config; }
    public static GradeLoader getGradeLoader() { return gradeLoader; }
    public static RanksDatabase getDatabase() { return database; }
    public static EventRegistry getEvents() { return events; }
    public static WarpRegistry getWarps() { return warps; }
    public static RallyCourseRegistry getRallyCourses() { return rallyCourses; }
    public static MonumentRegistry getMonuments() { return monuments; }
    public static PromotionEngine getPromotionEngine() { return promotionEngine; }
    public static AfkDetector getAfkDetector() { return afkDetector; }
    /**
     * Null before the server starts and after it stops.
     */
    public static MinecraftServer getServer() { return server; }

    // ─── Cycle de vie ─────────────────────────────────────────────────────

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The server and world folder are stored first, because reloadConfigs and every init call
        // below read worldDir.
        server = event.getServer();
        worldDir = server.getWorldPath(LevelResource.ROOT);
        reloadConfigs();
        database.init(worldDir);
        events.init(worldDir);
        warps.init(worldDir);
        rallyCourses.init(worldDir);
        monuments.init(worldDir);
        // Runs after events.init so that it works on the happenings just loaded from disk.
        events.archiveStaleHappenings();
        VanishService.init(worldDir);
        JournalService.init(worldDir);
        StaffAudit.init(worldDir);
        HudCreatorIntegration.init();
        // The economy tracker is handed over only after HudCreatorIntegration.init has run.
        HudCreatorIntegration.initEconomyTracker(economyTracker);
        VotifierIntegration.init();
        // Logs the grade count and the objective count after loading, e.g. "Ranks charge : 12
        // grades, 40 objectifs".
        LOGGER.info("Ranks charge : {} grades, {} objectifs", gradeLoader.getGradeCount(),
                gradeLoader.getAllObjectives().size());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Open staff inventories, event spawns and the herald are cleared while the world still
        // exists; the services then shut down before the database and registries are written.
        StaffInventories.closeAll();
        EventSpawns.releaseAll();
        EventStaging.removeHerald();
        VanishService.shutdown();
        JournalService.shutdown();
        StaffAudit.shutdown();
        database.saveAll();
        events.save();
        warps.save();
        rallyCourses.save();
        monuments.save();
        // From here on levelByDim returns null and updateTabListOrder returns at once.
        server = null;
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // All seven command trees go into the same dispatcher each time the commands are
        // registered.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        RankCommand.register(dispatcher);
        EventCommand.register(dispatcher);
        HomeCommand.register(dispatcher);
        TpaCommand.register(dispatcher);
        ModerationCommand.register(dispatcher);
        StaffCommand.register(dispatcher);
        DiscordCommand.register(dispatcher);
    }

    @SubscribeEvent
    public void onPermissionHandler(PermissionGatherEvent.Handler event) {
        // Offers RanksPermissionHandler to NeoForge under its identifier.
        event.addPermissionHandler(RanksPermissionHandler.IDENTIFIER, RanksPermissionHandler::new);
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Ignores any entity that is not a server-side player.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Loads the profile or creates one for an unknown UUID, storing the current name.
        PlayerRankData data = database.getOrCreate(player.getUUID(), player.getName().getString());
        // Read before addLoginDay records today, so it is true only for a profile that has no
        // login day yet.
        boolean firstJoin = data.getLoginDays().isEmpty();
        long now = System.currentTimeMillis();
        // ISO year-month-day string from the JVM's default time zone; the same string is passed to
        // the daily reputation and civisme updates below.
        String today = LocalDate.now().toString();
        data.addLoginDay(today);
        data.setLastLoginTimestamp(now);
        // An expired VIP is cleared on login: the tier becomes NONE and the expiry 0.
        if (data.isVipExpired()) {
            data.setVipTier(VipTier.NONE);
            data.setVipExpiry(0L);
        }
        // Reputation regeneration is driven by today's key plus the configured daily amount, the
        // ceiling below which it applies, the threshold and the daily activity value.
        data.applyDailyReputationRegen(today, config.getPeerValidationReputationDailyRegen(),
                config.getPeerValidationReputationRegenBelow(), config.getPeerValidationReputationThreshold(),
                config.getPeerValidationReputationDailyActivity());
        // The civisme heal takes today's key and the time now, with a separate rate for
        // recidivists judged over the configured window.
        data.applyDailyCivismeHeal(today, now, config.getModerationCivismeHealPerDay(),
                config.getModerationCivismeHealRecidivist(), config.getModerationRecidivismWindowMs());
        // Saved once after all the login changes, before anything is sent to clients.
        database.savePlayerData(data);
        // The trackers start counting from the current server tick.
        afkDetector.onPlayerJoin(player, player.server.getTickCount());
        statisticsTracker.onPlayerJoin(player);
        economyTracker.onPlayerJoin(player.getUUID());
        // Pending vote rewards are delivered with the profile already updated above.
        VotifierIntegration.deliverPendingRewards(player, data);
        VanishService.onLogin(player);
        StaffInventories.onPlayerJoined(player);
        // Le client recoit les definitions avant son profil, qu'il lit a travers elles.
        PacketDistributor.sendToPlayer(player, new SyncRankDefinitionsPacket(gradeLoader.getGrades(),
                gradeLoader.getAllObjectives(), HudCreatorIntegration.isAvailable()));
        // The player's own profile follows the definitions, then the validation info.
        PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));
        PacketDistributor.sendToPlayer(player, SyncValidationInfoPacket.create(data));
        monuments.sync(player);
        // Le nouveau venu recoit l'apparence de chacun, et chacun la sienne.
        PacketDistributor.sendToAllPlayers(SyncPlayerGradeBroadcastPacket.of(player.getUUID(), data));
        // Sends the newcomer the appearance of every other online player; it already received its
        // own through the broadcast above.
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            PlayerRankData otherData = database.get(other.getUUID());
            // Players with no loaded profile are skipped.
            if (other != player && otherData != null) {
                PacketDistributor.sendToPlayer(player, SyncPlayerGradeBroadcastPacket.of(other.getUUID(), otherData));
            }
        }
        // Puts the newcomer in the scoreboard team that sets its place in the TAB list.
        updateTabListOrder(player);
        FamiliarManager.refresh(player);
        HappeningScheduler.syncZonesTo(player);
        // Only the first login, as found before addLoginDay, triggers the newcomer announcement.
        if (firstJoin) WelcomeService.announceNewcomer(player.server, player);
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID uuid = player.getUUID();
        // May be null; the position and logout time are then not recorded, but the services below
        // still clean up.
        PlayerRankData data = database.get(uuid);
        if (data != null) {
            // Stores the dimension id, coordinates and rotation; InspectResponsePacket reads them
            // back as the position of an offline player.
            data.setLastPosition(player.level().dimension().location().toString(), player.getX(), player.getY(),
                    player.getZ(), player.getYRot(), player.getXRot());
            data.setLastLogoutTimestamp(System.currentTimeMillis());
        }
        // Each service drops its per-player state while the profile is still loaded.
        afkDetector.onPlayerLeave(uuid);
        statisticsTracker.onPlayerLeave(uuid);
        economyTracker.onPlayerLeave(uuid);
        TpaCommand.onPlayerLeft(uuid);
        JournalService.onPlayerLeft(uuid);
        StaffInventories.onPlayerLeft(player);
        VanishService.onLogout(player);
        FamiliarManager.remove(player);
        // Runs last, after every service above has seen the player leave.
        database.unloadPlayer(uuid);
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // The familiar is refreshed after a dimension change and, in the next handler, after a
        // respawn.
        if (event.getEntity() instanceof ServerPlayer player) FamiliarManager.refresh(player);
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) FamiliarManager.refresh(player);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer srv = event.getServer();
        long tick = srv.getTickCount();
        List<ServerPlayer> players = srv.getPlayerList().getPlayers();
        // The three registries get a call every tick.
        database.tick();
        events.tick();
        warps.tick();
        // The AFK scan only runs on multiples of the configured interval; with 100, it runs at
        // ticks 0, 100, 200 and so on.
        if (tick % config.getAfkCheckIntervalTicks() == 0) afkDetector.tick(players, tick);
        statisticsTracker.tick(players, tick);
        economyTracker.tick(players, srv);
        VotifierIntegration.tick(srv);
        promotionEngine.tick(srv);
        JournalService.tick(players);
        StaffAudit.tick();
        StaffInventories.tick(srv);
        FamiliarManager.recordPositions(players);
        long now = System.currentTimeMillis();
        // Loops over a snapshot so that any change to the player list during backHome does not
        // affect the loop.
        for (ServerPlayer player : List.copyOf(players)) {
            PlayerRankData data = database.get(player.getUUID());
            // Le retour automatique programme par un vote fait ce que fait /rank back.
            if (data != null && data.getScheduledReturnAt() > 0 && now >= data.getScheduledReturnAt()) {
                // Cleared before backHome, so the return cannot fire again next tick even if the
                // command fails.
                data.clearScheduledReturn();
                // Uses the player's own command source, as if the player had run /rank back.
                RankCommand.backHome(player.createCommandSourceStack());
            }
        }
        // Every 20 ticks, which is one second at the normal 20 ticks per second.
        if (tick % 20 == 0) {
            HappeningScheduler.tickSecond(srv);
            RallyEngine.tickSecond(srv);
        }
        // Every 1200 ticks, which is one minute at 20 ticks per second.
        if (tick % 1200 == 0) {
            HappeningScheduler.tickMinute(srv);
            GoalEngine.recompute(srv);
        }
    }

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        PlayerRankData data = database.get(player.getUUID());
        long now = System.currentTimeMillis();
        // A player with no loaded profile is treated as not muted; activeMute(now) gives null when
        // no mute applies.
        Sanction mute = data != null ? data.activeMute(now) : null;
        if (mute != null) {
            // A muted message is cancelled and does not count as activity or go into the journal.
            event.setCanceled(true);
            // Long.MAX_VALUE marks a permanent mute and becomes -1 for durationLabel; otherwise it
            // is the milliseconds left, e.g. expiry at now + 90000 gives 90000.
            long left = mute.expiresAt() == Long.MAX_VALUE ? -1L : mute.expiresAt() - now;
            player.sendSystemMessage(Component.literal("[Moderation] ").withStyle(ChatFormatting.RED)
                    .append(Component.literal("Vous etes mute " + ModerationService.durationLabel(left))
                            .withStyle(ChatFormatting.YELLOW)));
            return;
        }
        // Only chat that got through counts as activity and is journaled.
        afkDetector.markActivity(player.getUUID(), player.server.getTickCount());
        JournalService.logChat(player.getUUID(), player.getName().getString(), event.getRawText());
    }

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        // Commands from the console, command blocks or non-player entities are ignored.
        if (!(event.getParseResults().getContext().getSource().getEntity() instanceof ServerPlayer player)) return;
        // The full command line as parsed, with its arguments.
        String line = event.getParseResults().getReader().getString();
        String name = player.getName().getString();
        afkDetector.markActivity(player.getUUID(), player.server.getTickCount());
        JournalService.logCommand(player.getUUID(), name, line);
        // A limit of 3 keeps the message with its spaces: "msg Bob hi there" gives "msg", "Bob"
        // and "hi there".
        String[] parts = line.split(" ", 3);
        if (parts.length == 3 && JournalService.isPrivateMessageCommand(JournalService.rootOf(line))) {
            // The recipient is looked up by name among online players; if there is no match, the
            // line is only kept as an ordinary command.
            ServerPlayer to = player.server.getPlayerList().getPlayerByName(parts[1]);
            if (to != null) JournalService.logPrivate(player.getUUID(), name, to.getUUID(), parts[1], parts[2]);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // A player's death goes to the death log and to the scheduler; any other entity's death
        // counts as a mob kill.
        if (event.getEntity() instanceof ServerPlayer player) {
            DeathLogService.record(player, event.getSource());
            HappeningScheduler.onPlayerDied(player, event.getSource());
        } else {
            // The killer is the damage source's causing entity when that is a player, else null.
            HappeningScheduler.onMobKilled(event.getEntity(),
                    event.getSource().getEntity() instanceof ServerPlayer killer ? killer : null);
        }
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The interaction is cancelled only when the herald handler reports that it handled it.
        if (EventStaging.onHeraldInteract(event)) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onChangeTarget(LivingChangeTargetEvent event) {
        // Un joueur elimine de la lune de sang n'est plus pris pour cible par les monstres de l'evenement.
        if (event.getEntity().getTags().contains("ranks_event_mob")
                && event.getNewAboutToBeSetTarget() instanceof ServerPlayer player
                && HappeningScheduler.isBloodmoonEliminated(player)) {
            // Cancelling keeps the mob's current target instead of switching to the eliminated
            // player.
            event.setCanceled(true);
        }
    }

    /** Relit config.json puis les grades, recompenses et objectifs du monde. */
    public static void reloadConfigs() {
        // Both loads read from worldDir: config first, then the grades.
        config.load(worldDir);
        gradeLoader.load(worldDir);
    }

    // ─── Aides partagees ──────────────────────────────────────────────────

    /** Le niveau dont l'id de dimension est {@code dim}, ou null. */
    public static ServerLevel levelByDim(String dim) {
        // Returns null before the server starts, after it stops, or for a null id.
        if (server == null || dim == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            // Compares the full dimension id, such as "minecraft:overworld", and returns the first
            // match.
            if (level.dimension().location().toString().equals(dim)) return level;
        }
        return null;
    }

    /** Miroir serveur de ClientRankData.cosmeticPhaseOfPlayer : un VIP debloque tout. */
    public static int cosmeticPhase(PlayerRankData data) {
        // A grade index with no definition counts as phase 0.
        GradeDefinition grade = gradeLoader.getGrade(data.getGradeIndex());
        return VipPerks.effectivePhase(data.getVipTier(), grade != null ? grade.phase() : 0);
    }

    public static void onGradeChanged(ServerPlayer player, int gradeIndex) {
        // Grade, VIP and staff changes all lead to the same save and rebroadcast.
        broadcastProfile(player);
    }

    public static void onVipChanged(ServerPlayer player) {
        broadcastProfile(player);
    }

    public static void onStaffChanged(ServerPlayer player) {
        broadcastProfile(player);
    }

    /** Les cosmetiques ne passent pas par une commande qui resynchronise : on le fait ici. */
    public static void onCosmeticChanged(ServerPlayer player) {
        // Unlike the other change hooks, this one also resends the player's full profile before
        // the broadcast.
        PlayerRankData data = database.get(player.getUUID());
        if (data == null) return;
        PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));
        broadcastProfile(player);
    }

    /** Sauvegarde le profil et diffuse son apparence (grade, VIP, staff, cosmetiques) a tous. */
    private static void broadcastProfile(ServerPlayer player) {
        // The profile is saved first, then every client gets the appearance, the player gets
        // validation info, and the TAB list is re-sorted.
        PlayerRankData data = database.get(player.getUUID());
        if (data == null) return;
        database.savePlayerData(data);
        PacketDistributor.sendToAllPlayers(SyncPlayerGradeBroadcastPacket.of(player.getUUID(), data));
        PacketDistributor.sendToPlayer(player, SyncValidationInfoPacket.create(data));
        updateTabListOrder(player);
    }

    /**
     * Le TAB trie les joueurs par nom d'equipe : le staff d'abord (du plus haut rang au plus bas),
     * puis les grades du plus eleve au plus bas.
     */
    public static void updateTabListOrder(ServerPlayer player) {
        PlayerRankData data = database.get(player.getUUID());
        if (data == null || server == null) return;
        Scoreboard scoreboard = server.getScoreboard();
        // With four staff ranks, ADMIN (ordinal 3) gives 0 and NONE gives 3; grade 5 gives 994. An
        // admin of grade 5 lands in "ranks_0_994" and sorts before every other staff rank, and
        // higher grades sort first within a staff rank.
        String teamName = String.format("ranks_%d_%03d",
                StaffRank.values().length - 1 - data.getStaffRank().ordinal(), 999 - data.getGradeIndex());
        PlayerTeam team = scoreboard.getPlayerTeam(teamName);
        // Each team is created the first time it is needed, then reused by every player with the
        // same staff rank and grade.
        if (team == null) team = scoreboard.addPlayerTeam(teamName);
        // Joining the new team moves the player out of any team they were in before.
        scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
        // Resends the player's TAB entry so that the new order shows.
        player.refreshTabListName();
    }

    /** Message de connexion ou de deconnexion d'un joueur, avec son rang. */
    public static Component connectionMessageFor(ServerPlayer player, boolean joined) {
        // A player with no loaded profile gets a plain yellow message without rank tags.
        PlayerRankData data = database.get(player.getUUID());
        if (data == null) {
            return Component.literal(player.getName().getString() + (joined ? " a rejoint le serveur" : " a quitte le serveur"))
                    .withStyle(ChatFormatting.YELLOW);
        }
        return buildConnectionMessage(player, data, joined);
    }

    public static Component buildConnectionMessage(ServerPlayer player, PlayerRankData data, boolean joined) {
        // Tags are added in order: staff, then VIP, then grade, each only when present, then the
        // name in white.
        MutableComponent msg = Component.literal(joined ? "[+] " : "[-] ")
                .withStyle(joined ? ChatFormatting.GREEN : ChatFormatting.RED);
        StaffRank staff = data.getStaffRank();
        if (staff != StaffRank.NONE) {
            msg.append(Component.literal("[" + staff.getSymbol() + " " + staff.getDisplayName() + "] ")
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(staff.getColor()))));
        }
        VipTier vip = data.getVipTier();
        if (vip != VipTier.NONE) {
            msg.append(Component.literal("[" + vip.getSymbol() + " " + vip.getDisplayName() + "] ")
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(vip.getColor()))));
        }
        // The grade tag is left out when the index has no definition.
        GradeDefinition grade = gradeLoader.getGrade(data.getGradeIndex());
        if (grade != null) {
            msg.append(Component.literal("[" + grade.displayName() + "] ")
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(grade.color()))));
        }
        return msg.append(Component.literal(player.getName().getString()).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(joined ? " a rejoint le serveur" : " a quitte le serveur")
                        .withStyle(ChatFormatting.YELLOW));
    }
}
