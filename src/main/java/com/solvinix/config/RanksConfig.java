/*
 * Keeps the ranks system's tunable settings in memory, seeded with built-in defaults, and syncs
 * them with ranks/config.json under a world directory. load() creates that file from toJson() when
 * it is absent. Otherwise it overrides each field whose key is present and merges the default
 * ranks./grieflogger. staff nodes into the file's staff ranks. It writes the full state back when
 * that merge added something or one of a fixed set of keys was missing. Getters serve the values,
 * many clamped to a floor or range at read time, while toJson() always saves the raw stored value.
 * Until load() runs, every getter reflects the defaults.
 */
package com.solvinix.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvinix.Ranks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RanksConfig {

    /**
     * Shared pretty-printing Gson, used only to turn the JsonObject built by toJson() into the
     * text written to disk. Reading goes through JsonParser instead, so Gson's reflective mapping
     * plays no part here.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Each field starts at the value used when the file lacks its key. load() overwrites a field
     * only when its key is present, and toJson() writes it under a key spelled exactly like the
     * field name. On a second load() from a file that has dropped a key, the value from the
     * earlier load stays rather than this default.
     */
    private int afkCheckIntervalTicks = 400;
    private double afkMovementThreshold = 3.0;
    private int afkTimeoutSeconds = 300;
    private int promotionCheckIntervalTicks = 1200;
    private int economyPollIntervalTicks = 100;
    private int distanceCheckIntervalTicks = 20;
    private double distanceMaxPerCheck = 100.0;
    private String discordWebhookUrl = "";
    private String discordInviteUrl = "";
    private boolean economyIntegrationEnabled = true;
    /**
     * Stored and returned verbatim. The {mentor} token in the default text is passed to callers as
     * is, since nothing in this class replaces it.
     */
    private String mentorRewardCommand = "give {mentor} minecraft:diamond 1";
    /**
     * Kept in hours as a double so fractional cooldowns work. The matching Ms getters convert to
     * milliseconds on every read, and the file keeps the hour figure.
     */
    private double peerValidationGiveCooldownHours = 24.0;
    private double peerValidationReceiveCooldownHours = 24.0;
    private int peerValidationMinPhaseDiff = 0;
    private int verificationCallCooldownSeconds = 300;
    /**
     * Quorum and reject threshold are saved exactly as written in the file. Their getters apply a
     * floor of 1, so the value on disk and the value callers see can differ.
     */
    private int peerValidationQuorum = 2;
    private int peerValidationRejectThreshold = 2;
    private double peerValidationPresenceRadius = 24.0;
    private double peerValidationReciprocityWindowHours = 72.0;
    private int peerValidationDailyVoteQuota = 5;
    private int peerValidationReputationThreshold = 40;
    private int peerValidationReputationPenalty = 25;
    /**
     * Base and max daily points feed the special case in load(): when the max key is missing from
     * the file, a base of 4 is replaced. The base getter applies no floor, while the max getter
     * does.
     */
    private int peerValidationDailyPointsBase = 10;
    private int peerValidationDailyPointsMax = 20;
    /**
     * Both point divisors are read through getters floored at 1. Callers dividing by
     * getPeerValidationReputationPointDiv() or getPeerValidationPhasePointDiv() therefore never
     * get a zero divisor, even if the file holds 0.
     */
    private int peerValidationReputationPointDiv = 200;
    private int peerValidationPhasePointDiv = 3;
    private int peerValidationCostNear = 3;
    private int peerValidationCostMid = 2;
    private int peerValidationCostFar = 1;
    /**
     * The two gap values are returned raw by their getters, unlike the three costs above them,
     * which are floored at 1.
     */
    private int peerValidationCostMidGap = 2;
    private int peerValidationCostFarGap = 4;
    private int peerValidationMaxPhasesBelow = 4;
    private int peerValidationCostAboveMid = 4;
    private int peerValidationCostAboveFar = 5;
    private int peerValidationCostAboveFarGap = 3;
    private int peerValidationAutoReturnSeconds = 10;
    private int peerValidationReputationDailyRegen = 5;
    private int peerValidationReputationRegenBelow = 10;
    private int peerValidationReputationDailyActivity = 2;
    private int peerValidationReputationVoteReward = 3;
    private int peerValidationRejectionPenalty = 10;
    private int peerValidationDailyLikeQuota = 5;
    private int warpVisitReputation = 1;
    private int warpLikeReputation = 2;
    /**
     * Both vote-reward counts are returned without any clamp. A 0 or negative value in the file
     * reaches callers unchanged.
     */
    private int voteRewardEvery = 32;
    /**
     * Command templates are stored and saved as plain strings. The {player} token is left in the
     * text, because no substitution happens in this class.
     */
    private String voteRewardCommand = "give {player} create_aeronautics_ftb_chunks:contraption_claim_block";
    private int voteRewardEverySmall = 8;
    private String voteRewardCommandSmall = "ftbchunks admin extra_claim_chunks {player} add 1";
    private String voteRewardCommandEach = "";
    /**
     * The five civisme thresholds are each floored at 0 by their getters. Nothing here enforces
     * their order; the defaults happen to rise 15, 25, 30, 60, 100, but the file may set them in
     * any order.
     */
    private int moderationCivismeWarn = 15;
    private int moderationCivismeMute = 25;
    private int moderationCivismeKick = 30;
    private int moderationCivismeTempban = 60;
    private int moderationCivismeBan = 100;
    /**
     * Stored in days as a double, converted to milliseconds only in
     * getModerationRecidivismWindowMs().
     */
    private double moderationRecidivismWindowDays = 30.0;
    private double moderationEscalationStep = 0.5;
    private double moderationEscalationMax = 3.0;
    private int moderationCivismeHealPerDay = 5;
    private int moderationCivismeHealRecidivist = 2;
    private int moderationDefaultMuteMinutes = 60;
    private int moderationDefaultTempbanHours = 24;
    private boolean moderationDiscordLog = true;
    private boolean happeningEnabled = true;
    private int happeningIntervalMinutes = 90;
    /**
     * Stored raw and saved raw; getHappeningQueueSize() squeezes it into the range 1 to 12.
     */
    private int happeningQueueSize = 4;
    private int happeningMinPlayers = 1;
    private int happeningDurationMinutes = 25;
    private double happeningRadius = 20.0;
    private int happeningReputationReward = 15;
    private double happeningSearchRadius = 120.0;
    private int happeningZoneRadius = 2500;
    private int happeningDeathReputationPenalty = 10;
    /**
     * The nine kind flags have no getters of their own and are read only through
     * isHappeningKindEnabled() by kind name. happeningBloodmoonNight sits outside that switch and
     * has its own getter.
     */
    private boolean happeningKindCache = true;
    private boolean happeningKindRally = true;
    private boolean happeningKindGlobal = true;
    private boolean happeningKindRace = true;
    private boolean happeningKindHunt = true;
    private boolean happeningKindSiege = true;
    private boolean happeningKindPurge = true;
    private boolean happeningKindConvoy = true;
    private boolean happeningKindBloodmoon = true;
    private boolean happeningBloodmoonNight = true;
    private int happeningSpawnGlowSeconds = 12;
    /**
     * Each entry is an opaque string to this class; nothing here splits on the * or checks the
     * item id. A happeningCacheLoot array in the file replaces this whole list rather than adding
     * to it.
     */
    private List<String> happeningCacheLoot = new ArrayList<>(List.of(
            "minecraft:emerald*6",
            "minecraft:golden_apple*2",
            "minecraft:experience_bottle*8"));
    private double rallyWaypointRadius = 20.0;
    private int homeBaseLimit = 1;
    /**
     * The chat, private-message and command sizes are returned raw, while the death size is
     * floored at 0. All four are saved as stored.
     */
    private int journalChatSize = 200;
    private int journalPmSize = 100;
    private int journalCommandSize = 200;
    private int journalDeathSize = 30;
    private boolean journalPrivateMessages = true;
    /**
     * Replaced as a whole by the file's array, so an empty array in the file leaves an empty list.
     * Entries are kept exactly as written, with no case folding or trimming.
     */
    private List<String> journalHiddenCommands = new ArrayList<>(List.of(
            "login", "register", "l", "reg", "changepassword", "changepass", "cpw"));
    /**
     * staffAuditSize is returned raw, whereas staffPanelOfflineLimit is floored at 0 by its
     * getter.
     */
    private int staffAuditSize = 5000;
    private int staffPanelOfflineLimit = 300;

    /**
     * Flat list of permission strings, replaced wholesale whenever the file has a
     * defaultPermissions array.
     */
    private List<String> defaultPermissions = new ArrayList<>(List.of("hudcreator.market.open:hdv"));

    /**
     * Keyed by tier name. Unlike the staff map, a file's vipPermissions object replaces this map
     * entirely, so default tiers missing from the file are gone after load.
     */
    private Map<String, List<String>> vipPermissions = createDefaultVipPermissions();

    /**
     * Keyed by staff rank name. load() merges the prefixed nodes of
     * createDefaultStaffPermissions() into the file's ranks instead of replacing this map
     * outright.
     */
    private Map<String, List<String>> staffPermissions = createDefaultStaffPermissions();

    /**
     * Returns a new LinkedHashMap holding new ArrayLists on every call. Tier order when written
     * follows put order: mecene, bienfaiteur, patron. The result is mutable, so later edits cannot
     * leak into another call's output.
     */
    private static Map<String, List<String>> createDefaultVipPermissions() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        map.put("mecene", new ArrayList<>(List.of(
                "ranks.home.limit.1",
                "hudcreator.market.open:hdv")));
        map.put("bienfaiteur", new ArrayList<>(List.of(
                "ranks.home.limit.3",
                "essentials.player.home.limit.3",
                "hudcreator.market.open:hdv")));
        map.put("patron", new ArrayList<>(List.of(
                "ranks.home.limit.5",
                "essentials.player.home.limit.5",
                "hudcreator.market.open:hdv")));
        return map;
    }

    /**
     * Builds fresh mutable lists each call. load() calls this again for the merge, so appending to
     * the parsed lists never touches these defaults. Only nodes starting with ranks. or
     * grieflogger. are merged into a file's existing ranks. The other nodes reach disk only while
     * the field still holds these defaults and the file has no staffPermissions key.
     */
    private static Map<String, List<String>> createDefaultStaffPermissions() {
        Map<String, List<String>> map = new LinkedHashMap<>();

        map.put("helper", new ArrayList<>(List.of(
                "essentials.player.home.limit.10",
                "minecraft.command.tp",
                "minecraft.command.gamemode.spectator",
                "ranks.mod.warn",
                "ranks.mod.mute",
                "ranks.mod.history",
                "ranks.mod.panel",
                "ranks.mod.journal",
                "ranks.mod.notes",
                "ranks.mod.tp",
                "ranks.mod.homes",
                "ranks.mod.invsee",
                "grieflogger.inspect",
                "grieflogger.page")));

        map.put("moderateur", new ArrayList<>(List.of(
                "essentials.player.home.limit.15",
                "minecraft.command.kick",
                "minecraft.command.ban",
                "minecraft.command.mute",
                "ranks.mod.kick",
                "ranks.mod.tempban",
                "ranks.mod.pardon",
                "ranks.mod.journal.pm",
                "ranks.mod.audit",
                "ranks.mod.tphere",
                "ranks.mod.enderchest",
                "ranks.mod.refund",
                "ranks.mod.vanish",
                "ranks.mod.vanish.see",
                "ranks.event.manage")));
        // ranks.event.manage appears under both moderateur and admin. The merge checks each rank's
        // own list, so each rank receives it independently.
        map.put("admin", new ArrayList<>(List.of(
                "essentials.player.home.limit.50",
                "minecraft.command.op",
                "minecraft.command.gamemode.creative",
                "minecraft.command.give",
                "ranks.mod.ban",
                "ranks.mod.civisme",
                "ranks.mod.reputation",
                "ranks.mod.invsee.edit",
                "ranks.mod.enderchest.edit",
                "ranks.mod.homes.delete",
                "ranks.event.manage",
                "grieflogger.lookup",
                "grieflogger.undo",
                "grieflogger.regen")));
        return map;
    }

    /**
     * Reads ranks/config.json under worldDir into the fields. It creates the directory if needed
     * and, on first run, a file holding the current values. Any exception is caught and logged: an
     * I/O failure, malformed JSON, a root that is not an object, or a value of the wrong type.
     * Fields assigned before the throw keep their new values, and fields after it keep what they
     * had.
     */
    public void load(Path worldDir) {
        Path ranksDir = worldDir.resolve("ranks");
        Path configFile = ranksDir.resolve("config.json");

        try {
            // createDirectories does nothing when the directory already exists. It must run before
            // either writeString call, because writing fails if the parent directory is missing.
            Files.createDirectories(ranksDir);
            // First run: serialize whatever the fields hold, which is the defaults on a fresh
            // instance, and return without parsing or merging anything.
            if (!Files.exists(configFile)) {
                Files.writeString(configFile, GSON.toJson(toJson()));
                Ranks.LOGGER.info("Generated default ranks config");
                return;
            }

            String json = Files.readString(configFile);
            // A file whose root is an array, a primitive or null makes getAsJsonObject() throw.
            // That exception reaches the catch before any field is touched.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();

            // Every following line has the same shape: a present key overrides the field, and an
            // absent key leaves it alone. obj.has() is true for an explicit JSON null, whose getAs
            // call throws, as does a text value like "abc" under a numeric key. Either case ends
            // the load at that key.
            if (obj.has("afkCheckIntervalTicks")) afkCheckIntervalTicks = obj.get("afkCheckIntervalTicks").getAsInt();
            if (obj.has("afkMovementThreshold")) afkMovementThreshold = obj.get("afkMovementThreshold").getAsDouble();
            if (obj.has("afkTimeoutSeconds")) afkTimeoutSeconds = obj.get("afkTimeoutSeconds").getAsInt();
            if (obj.has("promotionCheckIntervalTicks")) promotionCheckIntervalTicks = obj.get("promotionCheckIntervalTicks").getAsInt();
            if (obj.has("economyPollIntervalTicks")) economyPollIntervalTicks = obj.get("economyPollIntervalTicks").getAsInt();
            if (obj.has("distanceCheckIntervalTicks")) distanceCheckIntervalTicks = obj.get("distanceCheckIntervalTicks").getAsInt();
            if (obj.has("distanceMaxPerCheck")) distanceMaxPerCheck = obj.get("distanceMaxPerCheck").getAsDouble();
            if (obj.has("discordWebhookUrl")) discordWebhookUrl = obj.get("discordWebhookUrl").getAsString();
            if (obj.has("discordInviteUrl")) discordInviteUrl = obj.get("discordInviteUrl").getAsString();
            if (obj.has("economyIntegrationEnabled")) economyIntegrationEnabled = obj.get("economyIntegrationEnabled").getAsBoolean();
            if (obj.has("mentorRewardCommand")) mentorRewardCommand = obj.get("mentorRewardCommand").getAsString();
            if (obj.has("peerValidationGiveCooldownHours")) peerValidationGiveCooldownHours = obj.get("peerValidationGiveCooldownHours").getAsDouble();
            if (obj.has("peerValidationReceiveCooldownHours")) peerValidationReceiveCooldownHours = obj.get("peerValidationReceiveCooldownHours").getAsDouble();
            if (obj.has("peerValidationMinPhaseDiff")) peerValidationMinPhaseDiff = obj.get("peerValidationMinPhaseDiff").getAsInt();
            if (obj.has("verificationCallCooldownSeconds")) verificationCallCooldownSeconds = obj.get("verificationCallCooldownSeconds").getAsInt();
            if (obj.has("peerValidationQuorum")) peerValidationQuorum = obj.get("peerValidationQuorum").getAsInt();
            if (obj.has("peerValidationRejectThreshold")) peerValidationRejectThreshold = obj.get("peerValidationRejectThreshold").getAsInt();
            if (obj.has("peerValidationPresenceRadius")) peerValidationPresenceRadius = obj.get("peerValidationPresenceRadius").getAsDouble();
            if (obj.has("peerValidationReciprocityWindowHours")) peerValidationReciprocityWindowHours = obj.get("peerValidationReciprocityWindowHours").getAsDouble();
            if (obj.has("peerValidationDailyVoteQuota")) peerValidationDailyVoteQuota = obj.get("peerValidationDailyVoteQuota").getAsInt();
            if (obj.has("peerValidationReputationThreshold")) peerValidationReputationThreshold = obj.get("peerValidationReputationThreshold").getAsInt();
            if (obj.has("peerValidationReputationPenalty")) peerValidationReputationPenalty = obj.get("peerValidationReputationPenalty").getAsInt();
            if (obj.has("peerValidationDailyPointsBase")) peerValidationDailyPointsBase = obj.get("peerValidationDailyPointsBase").getAsInt();
            if (obj.has("peerValidationDailyPointsMax")) peerValidationDailyPointsMax = obj.get("peerValidationDailyPointsMax").getAsInt();
            // When the file has no peerValidationDailyPointsMax key and base is 4 at this point,
            // base becomes 10. For example, base 4 with no max gives 10, base 4 with max 20 stays
            // 4, and base 6 with no max stays 6. The missing max key also fires the rewrite below,
            // so the 10 is saved.
            if (!obj.has("peerValidationDailyPointsMax") && peerValidationDailyPointsBase == 4) peerValidationDailyPointsBase = 10;
            if (obj.has("peerValidationReputationPointDiv")) peerValidationReputationPointDiv = obj.get("peerValidationReputationPointDiv").getAsInt();
            if (obj.has("peerValidationPhasePointDiv")) peerValidationPhasePointDiv = obj.get("peerValidationPhasePointDiv").getAsInt();
            if (obj.has("peerValidationCostNear")) peerValidationCostNear = obj.get("peerValidationCostNear").getAsInt();
            if (obj.has("peerValidationCostMid")) peerValidationCostMid = obj.get("peerValidationCostMid").getAsInt();
            if (obj.has("peerValidationCostFar")) peerValidationCostFar = obj.get("peerValidationCostFar").getAsInt();
            if (obj.has("peerValidationCostMidGap")) peerValidationCostMidGap = obj.get("peerValidationCostMidGap").getAsInt();
            if (obj.has("peerValidationCostFarGap")) peerValidationCostFarGap = obj.get("peerValidationCostFarGap").getAsInt();
            if (obj.has("peerValidationMaxPhasesBelow")) peerValidationMaxPhasesBelow = obj.get("peerValidationMaxPhasesBelow").getAsInt();
            if (obj.has("peerValidationCostAboveMid")) peerValidationCostAboveMid = obj.get("peerValidationCostAboveMid").getAsInt();
            if (obj.has("peerValidationCostAboveFar")) peerValidationCostAboveFar = obj.get("peerValidationCostAboveFar").getAsInt();
            if (obj.has("peerValidationCostAboveFarGap")) peerValidationCostAboveFarGap = obj.get("peerValidationCostAboveFarGap").getAsInt();
            if (obj.has("peerValidationAutoReturnSeconds")) peerValidationAutoReturnSeconds = obj.get("peerValidationAutoReturnSeconds").getAsInt();
            if (obj.has("peerValidationReputationDailyRegen")) peerValidationReputationDailyRegen = obj.get("peerValidationReputationDailyRegen").getAsInt();
            if (obj.has("peerValidationReputationRegenBelow")) peerValidationReputationRegenBelow = obj.get("peerValidationReputationRegenBelow").getAsInt();
            if (obj.has("peerValidationReputationDailyActivity")) peerValidationReputationDailyActivity = obj.get("peerValidationReputationDailyActivity").getAsInt();
            if (obj.has("peerValidationReputationVoteReward")) peerValidationReputationVoteReward = obj.get("peerValidationReputationVoteReward").getAsInt();
            if (obj.has("peerValidationRejectionPenalty")) peerValidationRejectionPenalty = obj.get("peerValidationRejectionPenalty").getAsInt();
            if (obj.has("peerValidationDailyLikeQuota")) peerValidationDailyLikeQuota = obj.get("peerValidationDailyLikeQuota").getAsInt();
            if (obj.has("warpVisitReputation")) warpVisitReputation = obj.get("warpVisitReputation").getAsInt();
            if (obj.has("warpLikeReputation")) warpLikeReputation = obj.get("warpLikeReputation").getAsInt();
            if (obj.has("voteRewardEvery")) voteRewardEvery = obj.get("voteRewardEvery").getAsInt();
            if (obj.has("voteRewardCommand")) voteRewardCommand = obj.get("voteRewardCommand").getAsString();
            if (obj.has("voteRewardEverySmall")) voteRewardEverySmall = obj.get("voteRewardEverySmall").getAsInt();
            if (obj.has("voteRewardCommandSmall")) voteRewardCommandSmall = obj.get("voteRewardCommandSmall").getAsString();
            if (obj.has("voteRewardCommandEach")) voteRewardCommandEach = obj.get("voteRewardCommandEach").getAsString();
            if (obj.has("moderationCivismeWarn")) moderationCivismeWarn = obj.get("moderationCivismeWarn").getAsInt();
            if (obj.has("moderationCivismeMute")) moderationCivismeMute = obj.get("moderationCivismeMute").getAsInt();
            if (obj.has("moderationCivismeKick")) moderationCivismeKick = obj.get("moderationCivismeKick").getAsInt();
            if (obj.has("moderationCivismeTempban")) moderationCivismeTempban = obj.get("moderationCivismeTempban").getAsInt();
            if (obj.has("moderationCivismeBan")) moderationCivismeBan = obj.get("moderationCivismeBan").getAsInt();
            if (obj.has("moderationRecidivismWindowDays")) moderationRecidivismWindowDays = obj.get("moderationRecidivismWindowDays").getAsDouble();
            if (obj.has("moderationEscalationStep")) moderationEscalationStep = obj.get("moderationEscalationStep").getAsDouble();
            if (obj.has("moderationEscalationMax")) moderationEscalationMax = obj.get("moderationEscalationMax").getAsDouble();
            if (obj.has("moderationCivismeHealPerDay")) moderationCivismeHealPerDay = obj.get("moderationCivismeHealPerDay").getAsInt();
            if (obj.has("moderationCivismeHealRecidivist")) moderationCivismeHealRecidivist = obj.get("moderationCivismeHealRecidivist").getAsInt();
            if (obj.has("moderationDefaultMuteMinutes")) moderationDefaultMuteMinutes = obj.get("moderationDefaultMuteMinutes").getAsInt();
            if (obj.has("moderationDefaultTempbanHours")) moderationDefaultTempbanHours = obj.get("moderationDefaultTempbanHours").getAsInt();
            if (obj.has("moderationDiscordLog")) moderationDiscordLog = obj.get("moderationDiscordLog").getAsBoolean();
            if (obj.has("happeningEnabled")) happeningEnabled = obj.get("happeningEnabled").getAsBoolean();
            if (obj.has("happeningIntervalMinutes")) happeningIntervalMinutes = obj.get("happeningIntervalMinutes").getAsInt();
            if (obj.has("happeningQueueSize")) happeningQueueSize = obj.get("happeningQueueSize").getAsInt();
            if (obj.has("happeningMinPlayers")) happeningMinPlayers = obj.get("happeningMinPlayers").getAsInt();
            if (obj.has("happeningDurationMinutes")) happeningDurationMinutes = obj.get("happeningDurationMinutes").getAsInt();
            if (obj.has("happeningRadius")) happeningRadius = obj.get("happeningRadius").getAsDouble();
            if (obj.has("happeningReputationReward")) happeningReputationReward = obj.get("happeningReputationReward").getAsInt();
            if (obj.has("happeningSearchRadius")) happeningSearchRadius = obj.get("happeningSearchRadius").getAsDouble();
            if (obj.has("happeningZoneRadius")) happeningZoneRadius = obj.get("happeningZoneRadius").getAsInt();
            if (obj.has("happeningDeathReputationPenalty")) happeningDeathReputationPenalty = obj.get("happeningDeathReputationPenalty").getAsInt();
            if (obj.has("happeningKindCache")) happeningKindCache = obj.get("happeningKindCache").getAsBoolean();
            if (obj.has("happeningKindRally")) happeningKindRally = obj.get("happeningKindRally").getAsBoolean();
            if (obj.has("happeningKindGlobal")) happeningKindGlobal = obj.get("happeningKindGlobal").getAsBoolean();
            if (obj.has("happeningKindRace")) happeningKindRace = obj.get("happeningKindRace").getAsBoolean();
            if (obj.has("happeningKindHunt")) happeningKindHunt = obj.get("happeningKindHunt").getAsBoolean();
            if (obj.has("happeningKindSiege")) happeningKindSiege = obj.get("happeningKindSiege").getAsBoolean();
            if (obj.has("happeningKindPurge")) happeningKindPurge = obj.get("happeningKindPurge").getAsBoolean();
            if (obj.has("happeningKindConvoy")) happeningKindConvoy = obj.get("happeningKindConvoy").getAsBoolean();
            if (obj.has("happeningKindBloodmoon")) happeningKindBloodmoon = obj.get("happeningKindBloodmoon").getAsBoolean();
            if (obj.has("happeningBloodmoonNight")) happeningBloodmoonNight = obj.get("happeningBloodmoonNight").getAsBoolean();
            if (obj.has("happeningSpawnGlowSeconds")) happeningSpawnGlowSeconds = obj.get("happeningSpawnGlowSeconds").getAsInt();
            // Arrays replace the list rather than append to it, so entries removed from the file
            // disappear. A non-array value makes getAsJsonArray() throw. Number elements are taken
            // as their text, while nested objects or arrays throw.
            if (obj.has("happeningCacheLoot")) {
                List<String> loot = new ArrayList<>();
                for (JsonElement el : obj.getAsJsonArray("happeningCacheLoot")) loot.add(el.getAsString());
                happeningCacheLoot = loot;
            }
            if (obj.has("rallyWaypointRadius")) rallyWaypointRadius = obj.get("rallyWaypointRadius").getAsDouble();
            if (obj.has("homeBaseLimit")) homeBaseLimit = obj.get("homeBaseLimit").getAsInt();
            if (obj.has("journalChatSize")) journalChatSize = obj.get("journalChatSize").getAsInt();
            if (obj.has("journalPmSize")) journalPmSize = obj.get("journalPmSize").getAsInt();
            if (obj.has("journalCommandSize")) journalCommandSize = obj.get("journalCommandSize").getAsInt();
            if (obj.has("journalDeathSize")) journalDeathSize = obj.get("journalDeathSize").getAsInt();
            if (obj.has("journalPrivateMessages")) journalPrivateMessages = obj.get("journalPrivateMessages").getAsBoolean();
            if (obj.has("journalHiddenCommands")) {
                List<String> hidden = new ArrayList<>();
                for (JsonElement el : obj.getAsJsonArray("journalHiddenCommands")) hidden.add(el.getAsString());
                journalHiddenCommands = hidden;
            }
            if (obj.has("staffAuditSize")) staffAuditSize = obj.get("staffAuditSize").getAsInt();
            if (obj.has("staffPanelOfflineLimit")) staffPanelOfflineLimit = obj.get("staffPanelOfflineLimit").getAsInt();

            if (obj.has("defaultPermissions")) {
                List<String> parsed = new ArrayList<>();
                for (JsonElement el : obj.getAsJsonArray("defaultPermissions")) {
                    parsed.add(el.getAsString());
                }
                defaultPermissions = parsed;
            }

            // Each tier is rebuilt from the file's arrays in file order. No default tiers are
            // merged back, so an empty object yields an empty map and tiers the file omits vanish.
            if (obj.has("vipPermissions")) {
                JsonObject vipObj = obj.getAsJsonObject("vipPermissions");
                Map<String, List<String>> parsed = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : vipObj.entrySet()) {
                    List<String> perms = new ArrayList<>();
                    for (JsonElement el : entry.getValue().getAsJsonArray()) {
                        perms.add(el.getAsString());
                    }
                    parsed.put(entry.getKey(), perms);
                }
                vipPermissions = parsed;
            }

            // Merge staff custom + defaults: les comptes existants reçoivent automatiquement
            // tout nouveau noeud ranks.*/grieflogger.* ajouté dans le mod.
            boolean staffNodesMerged = false;
            // Staff ranks are parsed like the VIP tiers. Then, for each default rank,
            // computeIfAbsent adds the rank if it is missing, and every prefixed default node the
            // list lacks is appended at the end and recorded as rank:node. For example, a helper
            // list without ranks.mod.invsee gains it and logs helper:ranks.mod.invsee, and a file
            // without admin gets an admin list holding only its prefixed nodes. Extra ranks and
            // nodes in the file are kept, but a removed prefixed default node returns on every
            // load.
            if (obj.has("staffPermissions")) {
                JsonObject staffObj = obj.getAsJsonObject("staffPermissions");
                Map<String, List<String>> parsed = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : staffObj.entrySet()) {
                    List<String> perms = new ArrayList<>();
                    for (JsonElement el : entry.getValue().getAsJsonArray()) {
                        perms.add(el.getAsString());
                    }
                    parsed.put(entry.getKey(), perms);
                }
                List<String> mergedNodes = new ArrayList<>();
                for (Map.Entry<String, List<String>> def : createDefaultStaffPermissions().entrySet()) {
                    List<String> list = parsed.computeIfAbsent(def.getKey(), k -> new ArrayList<>());
                    for (String node : def.getValue()) {
                        // contains() is an exact, case-sensitive string match. A node the file
                        // spells in another case counts as absent and is appended alongside it.
                        if ((node.startsWith("ranks.") || node.startsWith("grieflogger.")) && !list.contains(node)) {
                            list.add(node);
                            mergedNodes.add(def.getKey() + ":" + node);
                            staffNodesMerged = true;
                        }
                    }
                }
                // Logged only when at least one node was appended. mergedNodes lists every
                // rank:node pair added during this load.
                if (staffNodesMerged) {
                    Ranks.LOGGER.info("Ranks config: {} nouveau(x) noeud(s) de permission staff ajoute(s) automatiquement -> {}",
                            mergedNodes.size(), String.join(", ", mergedNodes));
                }
                // Assigned after the merge, so the field and any later rewrite both carry the
                // merged lists.
                staffPermissions = parsed;
            }

            // Rewrite the config file when some expected keys are missing or staff nodes were
            // merged in.
            if (staffNodesMerged || !obj.has("staffPermissions")
                    || !obj.has("discordWebhookUrl")
                    || !obj.has("economyIntegrationEnabled")
                    || !obj.has("defaultPermissions")
                    || !obj.has("mentorRewardCommand")
                    || !obj.has("verificationCallCooldownSeconds")
                    || !obj.has("peerValidationGiveCooldownHours")
                    || !obj.has("peerValidationReceiveCooldownHours")
                    || !obj.has("peerValidationMinPhaseDiff")
                    || !obj.has("peerValidationQuorum")
                    || !obj.has("peerValidationRejectThreshold")
                    || !obj.has("peerValidationPresenceRadius")
                    || !obj.has("peerValidationReciprocityWindowHours")
                    || !obj.has("peerValidationDailyVoteQuota")
                    || !obj.has("peerValidationReputationThreshold")
                    || !obj.has("peerValidationReputationPenalty")
                    || !obj.has("peerValidationDailyPointsBase")
                    || !obj.has("peerValidationDailyPointsMax")
                    || !obj.has("peerValidationReputationPointDiv")
                    || !obj.has("peerValidationPhasePointDiv")
                    || !obj.has("peerValidationCostNear")
                    || !obj.has("peerValidationCostMid")
                    || !obj.has("peerValidationCostFar")
                    || !obj.has("peerValidationCostMidGap")
                    || !obj.has("peerValidationCostFarGap")
                    || !obj.has("peerValidationMaxPhasesBelow")
                    || !obj.has("peerValidationCostAboveMid")
                    || !obj.has("peerValidationCostAboveFar")
                    || !obj.has("peerValidationCostAboveFarGap")
                    || !obj.has("peerValidationAutoReturnSeconds")
                    || !obj.has("peerValidationReputationDailyRegen")
                    || !obj.has("peerValidationReputationRegenBelow")
                    || !obj.has("peerValidationReputationDailyActivity")
                    || !obj.has("peerValidationReputationVoteReward")
                    || !obj.has("peerValidationRejectionPenalty")
                    || !obj.has("peerValidationDailyLikeQuota")
                    || !obj.has("warpVisitReputation")
                    || !obj.has("warpLikeReputation")
                    || !obj.has("voteRewardEvery")
                    || !obj.has("voteRewardCommand")
                    || !obj.has("voteRewardEverySmall")
                    || !obj.has("voteRewardCommandSmall")
                    || !obj.has("voteRewardCommandEach")
                    || !obj.has("moderationCivismeWarn")
                    || !obj.has("moderationCivismeMute")
                    || !obj.has("moderationCivismeKick")
                    || !obj.has("moderationCivismeTempban")
                    || !obj.has("moderationCivismeBan")
                    || !obj.has("moderationRecidivismWindowDays")
                    || !obj.has("moderationEscalationStep")
                    || !obj.has("moderationEscalationMax")
                    || !obj.has("moderationCivismeHealPerDay")
                    || !obj.has("moderationCivismeHealRecidivist")
                    || !obj.has("moderationDefaultMuteMinutes")
                    || !obj.has("moderationDefaultTempbanHours")
                    || !obj.has("moderationDiscordLog")
                    || !obj.has("happeningEnabled")
                    || !obj.has("happeningIntervalMinutes")
                    || !obj.has("happeningQueueSize")
                    || !obj.has("happeningMinPlayers")
                    || !obj.has("happeningDurationMinutes")
                    || !obj.has("happeningRadius")
                    || !obj.has("happeningReputationReward")
                    || !obj.has("happeningSearchRadius")
                    || !obj.has("happeningZoneRadius")
                    || !obj.has("happeningDeathReputationPenalty")
                    || !obj.has("happeningKindCache")
                    || !obj.has("happeningKindRally")
                    || !obj.has("happeningKindGlobal")
                    || !obj.has("happeningKindRace")
                    || !obj.has("happeningKindHunt")
                    || !obj.has("happeningKindSiege")
                    || !obj.has("happeningKindPurge")
                    || !obj.has("happeningKindConvoy")
                    || !obj.has("happeningKindBloodmoon")
                    || !obj.has("happeningBloodmoonNight")
                    || !obj.has("happeningSpawnGlowSeconds")
                    || !obj.has("happeningCacheLoot")
                    || !obj.has("rallyWaypointRadius")
                    || !obj.has("homeBaseLimit")
                    || !obj.has("journalChatSize")
                    || !obj.has("staffAuditSize")
                    || !obj.has("journalDeathSize")
                    || !obj.has("discordInviteUrl")) {
                // toJson() serializes every field. Values read from the file survive, absent keys
                // are written with their current values, merged staff nodes are saved, and keys
                // toJson() does not know are dropped. Only keys named in the test above trigger
                // this write. A file lacking just journalPmSize, afkTimeoutSeconds or
                // vipPermissions is left as it is.
                Files.writeString(configFile, GSON.toJson(toJson()));
            }

            // The sizes are counted after parsing and merging. The staff count can therefore
            // exceed the number of ranks in the file when default ranks were added back.
            Ranks.LOGGER.info("Loaded ranks config (vipPermissions: {} tiers, staffPermissions: {} ranks)",
                    vipPermissions.size(), staffPermissions.size());
        } catch (Exception e) {
            // Reached for errors from the first-run write as well as from parsing. Values assigned
            // earlier in this call are not rolled back.
            Ranks.LOGGER.error("Failed to load ranks config, keeping previously loaded values", e);
        }
    }

    /**
     * Builds a JsonObject from the fields in a fixed key order, writing raw stored values rather
     * than clamped getter results. A queue size of 20 is saved as 20 even though
     * getHappeningQueueSize() returns 12. Hours and days stay in their own units, not
     * milliseconds.
     */
    private JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("afkCheckIntervalTicks", afkCheckIntervalTicks);
        obj.addProperty("afkMovementThreshold", afkMovementThreshold);
        obj.addProperty("afkTimeoutSeconds", afkTimeoutSeconds);
        obj.addProperty("promotionCheckIntervalTicks", promotionCheckIntervalTicks);
        obj.addProperty("economyPollIntervalTicks", economyPollIntervalTicks);
        obj.addProperty("distanceCheckIntervalTicks", distanceCheckIntervalTicks);
        obj.addProperty("distanceMaxPerCheck", distanceMaxPerCheck);
        obj.addProperty("discordWebhookUrl", discordWebhookUrl);
        obj.addProperty("discordInviteUrl", discordInviteUrl);
        obj.addProperty("economyIntegrationEnabled", economyIntegrationEnabled);
        obj.addProperty("mentorRewardCommand", mentorRewardCommand);
        obj.addProperty("peerValidationGiveCooldownHours", peerValidationGiveCooldownHours);
        obj.addProperty("peerValidationReceiveCooldownHours", peerValidationReceiveCooldownHours);
        obj.addProperty("peerValidationMinPhaseDiff", peerValidationMinPhaseDiff);
        obj.addProperty("verificationCallCooldownSeconds", verificationCallCooldownSeconds);
        obj.addProperty("peerValidationQuorum", peerValidationQuorum);
        obj.addProperty("peerValidationRejectThreshold", peerValidationRejectThreshold);
        obj.addProperty("peerValidationPresenceRadius", peerValidationPresenceRadius);
        obj.addProperty("peerValidationReciprocityWindowHours", peerValidationReciprocityWindowHours);
        obj.addProperty("peerValidationDailyVoteQuota", peerValidationDailyVoteQuota);
        obj.addProperty("peerValidationReputationThreshold", peerValidationReputationThreshold);
        obj.addProperty("peerValidationReputationPenalty", peerValidationReputationPenalty);
        obj.addProperty("peerValidationDailyPointsBase", peerValidationDailyPointsBase);
        obj.addProperty("peerValidationDailyPointsMax", peerValidationDailyPointsMax);
        obj.addProperty("peerValidationReputationPointDiv", peerValidationReputationPointDiv);
        obj.addProperty("peerValidationPhasePointDiv", peerValidationPhasePointDiv);
        obj.addProperty("peerValidationCostNear", peerValidationCostNear);
        obj.addProperty("peerValidationCostMid", peerValidationCostMid);
        obj.addProperty("peerValidationCostFar", peerValidationCostFar);
        obj.addProperty("peerValidationCostMidGap", peerValidationCostMidGap);
        obj.addProperty("peerValidationCostFarGap", peerValidationCostFarGap);
        obj.addProperty("peerValidationMaxPhasesBelow", peerValidationMaxPhasesBelow);
        obj.addProperty("peerValidationCostAboveMid", peerValidationCostAboveMid);
        obj.addProperty("peerValidationCostAboveFar", peerValidationCostAboveFar);
        obj.addProperty("peerValidationCostAboveFarGap", peerValidationCostAboveFarGap);
        obj.addProperty("peerValidationAutoReturnSeconds", peerValidationAutoReturnSeconds);
        obj.addProperty("peerValidationReputationDailyRegen", peerValidationReputationDailyRegen);
        obj.addProperty("peerValidationReputationRegenBelow", peerValidationReputationRegenBelow);
        obj.addProperty("peerValidationReputationDailyActivity", peerValidationReputationDailyActivity);
        obj.addProperty("peerValidationReputationVoteReward", peerValidationReputationVoteReward);
        obj.addProperty("peerValidationRejectionPenalty", peerValidationRejectionPenalty);
        obj.addProperty("peerValidationDailyLikeQuota", peerValidationDailyLikeQuota);
        obj.addProperty("warpVisitReputation", warpVisitReputation);
        obj.addProperty("warpLikeReputation", warpLikeReputation);
        obj.addProperty("voteRewardEvery", voteRewardEvery);
        obj.addProperty("voteRewardCommand", voteRewardCommand);
        obj.addProperty("voteRewardEverySmall", voteRewardEverySmall);
        obj.addProperty("voteRewardCommandSmall", voteRewardCommandSmall);
        obj.addProperty("voteRewardCommandEach", voteRewardCommandEach);
        obj.addProperty("moderationCivismeWarn", moderationCivismeWarn);
        obj.addProperty("moderationCivismeMute", moderationCivismeMute);
        obj.addProperty("moderationCivismeKick", moderationCivismeKick);
        obj.addProperty("moderationCivismeTempban", moderationCivismeTempban);
        obj.addProperty("moderationCivismeBan", moderationCivismeBan);
        obj.addProperty("moderationRecidivismWindowDays", moderationRecidivismWindowDays);
        obj.addProperty("moderationEscalationStep", moderationEscalationStep);
        obj.addProperty("moderationEscalationMax", moderationEscalationMax);
        obj.addProperty("moderationCivismeHealPerDay", moderationCivismeHealPerDay);
        obj.addProperty("moderationCivismeHealRecidivist", moderationCivismeHealRecidivist);
        obj.addProperty("moderationDefaultMuteMinutes", moderationDefaultMuteMinutes);
        obj.addProperty("moderationDefaultTempbanHours", moderationDefaultTempbanHours);
        obj.addProperty("moderationDiscordLog", moderationDiscordLog);
        obj.addProperty("happeningEnabled", happeningEnabled);
        obj.addProperty("happeningIntervalMinutes", happeningIntervalMinutes);
        obj.addProperty("happeningQueueSize", happeningQueueSize);
        obj.addProperty("happeningMinPlayers", happeningMinPlayers);
        obj.addProperty("happeningDurationMinutes", happeningDurationMinutes);
        obj.addProperty("happeningRadius", happeningRadius);
        obj.addProperty("happeningReputationReward", happeningReputationReward);
        obj.addProperty("happeningSearchRadius", happeningSearchRadius);
        obj.addProperty("happeningZoneRadius", happeningZoneRadius);
        obj.addProperty("happeningDeathReputationPenalty", happeningDeathReputationPenalty);
        obj.addProperty("happeningKindCache", happeningKindCache);
        obj.addProperty("happeningKindRally", happeningKindRally);
        obj.addProperty("happeningKindGlobal", happeningKindGlobal);
        obj.addProperty("happeningKindRace", happeningKindRace);
        obj.addProperty("happeningKindHunt", happeningKindHunt);
        obj.addProperty("happeningKindSiege", happeningKindSiege);
        obj.addProperty("happeningKindPurge", happeningKindPurge);
        obj.addProperty("happeningKindConvoy", happeningKindConvoy);
        obj.addProperty("happeningKindBloodmoon", happeningKindBloodmoon);
        obj.addProperty("happeningBloodmoonNight", happeningBloodmoonNight);
        obj.addProperty("happeningSpawnGlowSeconds", happeningSpawnGlowSeconds);
        // Lists are copied element by element into fresh JsonArrays, so the JSON tree shares no
        // objects with the fields.
        JsonArray lootArr = new JsonArray();
        for (String s : happeningCacheLoot) lootArr.add(s);
        obj.add("happeningCacheLoot", lootArr);
        obj.addProperty("rallyWaypointRadius", rallyWaypointRadius);
        obj.addProperty("homeBaseLimit", homeBaseLimit);
        obj.addProperty("journalChatSize", journalChatSize);
        obj.addProperty("journalPmSize", journalPmSize);
        obj.addProperty("journalCommandSize", journalCommandSize);
        obj.addProperty("journalDeathSize", journalDeathSize);
        obj.addProperty("journalPrivateMessages", journalPrivateMessages);
        JsonArray hiddenArr = new JsonArray();
        for (String h : journalHiddenCommands) hiddenArr.add(h);
        obj.add("journalHiddenCommands", hiddenArr);
        obj.addProperty("staffAuditSize", staffAuditSize);
        obj.addProperty("staffPanelOfflineLimit", staffPanelOfflineLimit);

        JsonArray defaultArr = new JsonArray();
        for (String perm : defaultPermissions) {
            defaultArr.add(perm);
        }
        obj.add("defaultPermissions", defaultArr);

        // Map iteration order decides key order in the written object. Because load() fills
        // LinkedHashMaps in file order, tiers and ranks keep their order across a rewrite, and
        // merged ranks come after the file's own.
        JsonObject vipObj = new JsonObject();
        for (Map.Entry<String, List<String>> entry : vipPermissions.entrySet()) {
            JsonArray arr = new JsonArray();
            for (String perm : entry.getValue()) {
                arr.add(perm);
            }
            vipObj.add(entry.getKey(), arr);
        }
        obj.add("vipPermissions", vipObj);

        JsonObject staffObj = new JsonObject();
        for (Map.Entry<String, List<String>> entry : staffPermissions.entrySet()) {
            JsonArray arr = new JsonArray();
            for (String perm : entry.getValue()) {
                arr.add(perm);
            }
            staffObj.add(entry.getKey(), arr);
        }
        obj.add("staffPermissions", staffObj);

        return obj;
    }

    public int getAfkCheckIntervalTicks() {
        return afkCheckIntervalTicks;
    }

    public double getAfkMovementThreshold() {
        return afkMovementThreshold;
    }

    public int getAfkTimeoutSeconds() {
        return afkTimeoutSeconds;
    }

    public int getPromotionCheckIntervalTicks() {
        return promotionCheckIntervalTicks;
    }

    public int getEconomyPollIntervalTicks() {
        return economyPollIntervalTicks;
    }

    public int getDistanceCheckIntervalTicks() {
        return distanceCheckIntervalTicks;
    }

    public double getDistanceMaxPerCheck() {
        return distanceMaxPerCheck;
    }

    public String getDiscordWebhookUrl() {
        return discordWebhookUrl;
    }

    public String getDiscordInviteUrl() {
        return discordInviteUrl;
    }

    public boolean isEconomyIntegrationEnabled() {
        return economyIntegrationEnabled;
    }

    public String getMentorRewardCommand() {
        return mentorRewardCommand;
    }

    /**
     * Hours times 3,600,000, truncated toward zero by the long cast. For example, 24.0 gives
     * 86,400,000 and 1.5 gives 5,400,000. A negative hour value passes through as a negative
     * duration.
     */
    public long getPeerValidationGiveCooldownMs() {
        return (long) (peerValidationGiveCooldownHours * 3_600_000L);
    }

    public long getPeerValidationReceiveCooldownMs() {
        return (long) (peerValidationReceiveCooldownHours * 3_600_000L);
    }

    public int getPeerValidationMinPhaseDiff() {
        return peerValidationMinPhaseDiff;
    }

    public int getVerificationCallCooldownSeconds() {
        return verificationCallCooldownSeconds;
    }

    /**
     * A stored 0 or -3 is read as 1, while 2 stays 2. The reject threshold getter below applies
     * the same floor.
     */
    public int getPeerValidationQuorum() {
        return Math.max(1, peerValidationQuorum);
    }

    public int getPeerValidationRejectThreshold() {
        return Math.max(1, peerValidationRejectThreshold);
    }

    public double getPeerValidationPresenceRadius() {
        return peerValidationPresenceRadius;
    }

    /**
     * Same conversion as the cooldowns: the default 72 hours becomes 259,200,000 milliseconds.
     */
    public long getPeerValidationReciprocityWindowMs() {
        return (long) (peerValidationReciprocityWindowHours * 3_600_000L);
    }

    public int getPeerValidationDailyVoteQuota() {
        return peerValidationDailyVoteQuota;
    }

    public int getPeerValidationReputationThreshold() {
        return peerValidationReputationThreshold;
    }

    public int getPeerValidationReputationPenalty() {
        return peerValidationReputationPenalty;
    }

    public int getPeerValidationDailyPointsBase() {
        return peerValidationDailyPointsBase;
    }

    /**
     * A file setting the max to 0 yields 1 here. The base getter above has no such floor, so base
     * may exceed this value.
     */
    public int getPeerValidationDailyPointsMax() {
        return Math.max(1, peerValidationDailyPointsMax);
    }

    public int getPeerValidationReputationPointDiv() {
        return Math.max(1, peerValidationReputationPointDiv);
    }

    public int getPeerValidationPhasePointDiv() {
        return Math.max(1, peerValidationPhasePointDiv);
    }

    /**
     * The near, mid and far costs are each floored at 1, so a configured 0 still costs 1.
     */
    public int getPeerValidationCostNear() {
        return Math.max(1, peerValidationCostNear);
    }

    public int getPeerValidationCostMid() {
        return Math.max(1, peerValidationCostMid);
    }

    public int getPeerValidationCostFar() {
        return Math.max(1, peerValidationCostFar);
    }

    public int getPeerValidationCostMidGap() {
        return peerValidationCostMidGap;
    }

    public int getPeerValidationCostFarGap() {
        return peerValidationCostFarGap;
    }

    /**
     * Floored at 0 rather than 1, so 0 is a valid result here and negative values collapse to it.
     */
    public int getPeerValidationMaxPhasesBelow() {
        return Math.max(0, peerValidationMaxPhasesBelow);
    }

    public int getPeerValidationCostAboveMid() {
        return Math.max(1, peerValidationCostAboveMid);
    }

    public int getPeerValidationCostAboveFar() {
        return Math.max(1, peerValidationCostAboveFar);
    }

    /**
     * Unlike the mid and far gaps, which are returned raw, this gap is floored at 1.
     */
    public int getPeerValidationCostAboveFarGap() {
        return Math.max(1, peerValidationCostAboveFarGap);
    }

    /**
     * The regen, activity, reward and penalty getters from here on all floor at 0, so none of them
     * returns a negative amount.
     */
    public int getPeerValidationAutoReturnSeconds() {
        return Math.max(0, peerValidationAutoReturnSeconds);
    }

    public int getPeerValidationReputationDailyRegen() {
        return Math.max(0, peerValidationReputationDailyRegen);
    }

    public int getPeerValidationReputationRegenBelow() {
        return Math.max(0, peerValidationReputationRegenBelow);
    }

    public int getPeerValidationReputationDailyActivity() {
        return Math.max(0, peerValidationReputationDailyActivity);
    }

    public int getPeerValidationReputationVoteReward() {
        return Math.max(0, peerValidationReputationVoteReward);
    }

    public int getPeerValidationRejectionPenalty() {
        return Math.max(0, peerValidationRejectionPenalty);
    }

    /**
     * Returned raw, unlike the vote quota's neighbours in this group, which have floors.
     */
    public int getPeerValidationDailyLikeQuota() {
        return peerValidationDailyLikeQuota;
    }

    public int getWarpVisitReputation() {
        return Math.max(0, warpVisitReputation);
    }

    public int getWarpLikeReputation() {
        return Math.max(0, warpLikeReputation);
    }

    public int getVoteRewardEvery() {
        return voteRewardEvery;
    }

    public String getVoteRewardCommand() {
        return voteRewardCommand;
    }

    public int getVoteRewardEverySmall() {
        return voteRewardEverySmall;
    }

    public String getVoteRewardCommandSmall() {
        return voteRewardCommandSmall;
    }

    public String getVoteRewardCommandEach() {
        return voteRewardCommandEach;
    }

    /**
     * Each threshold is floored independently at 0. A warn of -5 reads as 0, and no ordering
     * between the five is imposed.
     */
    public int getModerationCivismeWarn() { return Math.max(0, moderationCivismeWarn); }
    public int getModerationCivismeMute() { return Math.max(0, moderationCivismeMute); }
    public int getModerationCivismeKick() { return Math.max(0, moderationCivismeKick); }
    public int getModerationCivismeTempban() { return Math.max(0, moderationCivismeTempban); }
    public int getModerationCivismeBan() { return Math.max(0, moderationCivismeBan); }
    /**
     * Days times 86,400,000, computed in floating point and cast to long. The default 30 days
     * gives 2,592,000,000, above Integer.MAX_VALUE, which is why the result is a long.
     */
    public long getModerationRecidivismWindowMs() { return (long) (moderationRecidivismWindowDays * 86_400_000L); }
    public double getModerationEscalationStep() { return Math.max(0D, moderationEscalationStep); }
    /**
     * A configured 0.5 reads as 1.0, so the maximum is never below 1 even when the step, floored
     * at 0 above, is larger.
     */
    public double getModerationEscalationMax() { return Math.max(1D, moderationEscalationMax); }
    public int getModerationCivismeHealPerDay() { return Math.max(0, moderationCivismeHealPerDay); }
    public int getModerationCivismeHealRecidivist() { return Math.max(0, moderationCivismeHealRecidivist); }
    /**
     * Both defaults are floored at 1, so a 0 in the file still yields a one-minute mute or a
     * one-hour tempban.
     */
    public int getModerationDefaultMuteMinutes() { return Math.max(1, moderationDefaultMuteMinutes); }
    public int getModerationDefaultTempbanHours() { return Math.max(1, moderationDefaultTempbanHours); }
    public boolean isModerationDiscordLog() { return moderationDiscordLog; }

    public boolean isHappeningEnabled() { return happeningEnabled; }
    public int getHappeningIntervalMinutes() { return Math.max(1, happeningIntervalMinutes); }
    /**
     * Clamped to the range 1 to 12: 0 gives 1, 20 gives 12 and 4 stays 4.
     */
    public int getHappeningQueueSize() { return Math.max(1, Math.min(12, happeningQueueSize)); }
    public int getHappeningMinPlayers() { return Math.max(1, happeningMinPlayers); }
    public int getHappeningDurationMinutes() { return Math.max(1, happeningDurationMinutes); }
    /**
     * Radius floors differ: 4.0 here and for the rally waypoint, 16.0 for the search radius, and
     * 64 for the zone radius.
     */
    public double getHappeningRadius() { return Math.max(4.0D, happeningRadius); }
    public int getHappeningReputationReward() { return Math.max(0, happeningReputationReward); }
    public double getHappeningSearchRadius() { return Math.max(16.0D, happeningSearchRadius); }
    public int getHappeningZoneRadius() { return Math.max(64, happeningZoneRadius); }
    public int getHappeningDeathReputationPenalty() { return Math.max(0, happeningDeathReputationPenalty); }
    public boolean isHappeningBloodmoonNight() { return happeningBloodmoonNight; }
    public int getHappeningSpawnGlowSeconds() { return Math.max(0, happeningSpawnGlowSeconds); }
    /**
     * Returns the live list rather than a copy. A caller's change alters the config directly and
     * is written out on the next rewrite.
     */
    public List<String> getHappeningCacheLoot() { return happeningCacheLoot; }
    public double getRallyWaypointRadius() { return Math.max(4.0D, rallyWaypointRadius); }
    public int getHomeBaseLimit() { return Math.max(0, homeBaseLimit); }
    public int getJournalChatSize() { return journalChatSize; }
    public int getJournalPmSize() { return journalPmSize; }
    public int getJournalCommandSize() { return journalCommandSize; }
    public int getJournalDeathSize() { return Math.max(0, journalDeathSize); }
    public boolean isJournalPrivateMessages() { return journalPrivateMessages; }
    /**
     * Also the live list. It is replaced rather than mutated on reload, so a reference a caller
     * holds keeps the old contents after a later load().
     */
    public List<String> getJournalHiddenCommands() { return journalHiddenCommands; }
    public int getStaffAuditSize() { return staffAuditSize; }
    public int getStaffPanelOfflineLimit() { return Math.max(0, staffPanelOfflineLimit); }

    /**
     * Matches kind names exactly and case-sensitively against the nine flags. Any other string
     * gives false, and a null kind makes the String switch throw NullPointerException.
     */
    public boolean isHappeningKindEnabled(String kind) {
        return switch (kind) {
            case "cache" -> happeningKindCache;
            case "rally" -> happeningKindRally;
            case "global" -> happeningKindGlobal;
            case "race" -> happeningKindRace;
            case "hunt" -> happeningKindHunt;
            case "siege" -> happeningKindSiege;
            case "purge" -> happeningKindPurge;
            case "convoy" -> happeningKindConvoy;
            case "bloodmoon" -> happeningKindBloodmoon;
            default -> false;
        };
    }

    /**
     * Live list, replaced rather than mutated by load(); the VIP and staff getters below behave
     * the same way.
     */
    public List<String> getDefaultPermissions() {
        return defaultPermissions;
    }

    public Map<String, List<String>> getVipPermissions() {
        return vipPermissions;
    }

    /**
     * After load() this map includes merged default nodes. Its lists can therefore hold entries
     * the file on disk lacked until the rewrite saved them.
     */
    public Map<String, List<String>> getStaffPermissions() {
        return staffPermissions;
    }
}
