package com.solvinix.client;

import com.solvinix.config.GradeDefinition;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.data.Civisme;
import com.solvinix.data.Cosmetics;
import com.solvinix.data.FamiliarStyle;
import com.solvinix.data.StaffRank;
import com.solvinix.data.StatType;
import com.solvinix.data.VipPerks;
import com.solvinix.data.VipTier;
import com.solvinix.network.DeathDetailPacket;
import com.solvinix.network.EventsListResponsePacket;
import com.solvinix.network.InspectResponsePacket;
import com.solvinix.network.JournalResponsePacket;
import com.solvinix.network.RallyCoursesResponsePacket;
import com.solvinix.network.RanksTopResponsePacket;
import com.solvinix.network.RequestStaffPanelPacket;
import com.solvinix.network.StaffPanelResponsePacket;
import com.solvinix.network.SyncValidationInfoPacket;
import com.solvinix.network.WarpsListResponsePacket;
import com.solvinix.promotion.PeerValidationService;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.PacketDistributor;

public class ClientRankData {

    private static int gradeIndex = 0;

    private static final EnumMap<StatType, Long> stats = new EnumMap<>(StatType.class);

    static {
        for (StatType type : StatType.values()) {
            stats.put(type, 0L);
        }
    }

    private static List<GradeDefinition> grades = new ArrayList<>();
    private static List<ObjectiveDefinition> objectives = new ArrayList<>();
    private static Set<String> validatedObjectives = new HashSet<>();

    // Objectives the local player has submitted (absent = not submitted), mapped to the client-clock
    // epoch millis at which their cooldown ends (0 = no running cooldown).
    private static final Map<String, Long> ownSubmittedTarget = new HashMap<>();

    private static final Map<UUID, Integer> playerGrades = new HashMap<>();

    // Highest VIP tier granted to the local player (server-synced with the rest of the data)
    private static VipTier ownVipTier = VipTier.NONE;

    // VIP tiers of the other players, kept in sync like their grades
    private static final Map<UUID, VipTier> playerVipTiers = new HashMap<>();

    // Highest staff rank granted to the local player
    private static StaffRank ownStaffRank = StaffRank.NONE;

    // Staff ranks of the other players, kept in sync like their VIP tiers
    private static final Map<UUID, StaffRank> playerStaffRanks = new HashMap<>();

    private static final Map<UUID, Boolean> playerGlow = new HashMap<>();
    private static final Map<UUID, Boolean> playerParticles = new HashMap<>();
    private static final Map<UUID, String> playerTrail = new HashMap<>();
    // -1 = no aura chosen, render the grade's base color
    private static final Map<UUID, Integer> playerAura = new HashMap<>();
    private static final Map<UUID, String> playerGem = new HashMap<>();

    private static final Map<UUID, String> playerGround = new HashMap<>();

    // Per-player cosmetic palettes; an absent entry falls back to the default palette.
    private static final Map<UUID, int[]> playerTrailColors = new HashMap<>();
    private static final Map<UUID, Boolean> playerTrailRainbow = new HashMap<>();
    private static final Map<UUID, int[]> playerGroundColors = new HashMap<>();
    private static final Map<UUID, Boolean> playerGroundRainbow = new HashMap<>();
    private static final Map<UUID, String> playerBody = new HashMap<>();
    private static final Map<UUID, int[]> playerBodyColors = new HashMap<>();
    private static final Map<UUID, Boolean> playerBodyRainbow = new HashMap<>();
    private static final Map<UUID, String> playerKill = new HashMap<>();
    private static final Map<UUID, int[]> playerKillColors = new HashMap<>();
    private static final Map<UUID, Boolean> playerKillRainbow = new HashMap<>();
    private static final Map<UUID, String> playerAction = new HashMap<>();
    private static final Map<UUID, int[]> playerActionColors = new HashMap<>();
    private static final Map<UUID, Boolean> playerActionRainbow = new HashMap<>();
    // Effect rate per player, clamped to 0..4
    private static final Map<UUID, Integer> playerFxRate = new HashMap<>();

    // Change generation of the player cosmetics
    private static long dataVersion = 1L;

    // Civisme score of the local player, server-synced.
    private static int ownCivisme = 100;

    // Event badges of the local player, by key.
    private static Map<String, Integer> ownEventBadges = new LinkedHashMap<>();

    // Unlocks earned by the local player.
    private static Set<String> ownUnlocks = new LinkedHashSet<>();

    // My familiar formation and its active state, server-synced; defaults to "v".
    private static String ownFormation = "v";
    private static boolean ownFamiliarActive = false;
    // My style overrides per familiar form (enabled flag + style).
    private static Map<String, FamiliarStyle> ownFamiliarStyles = new HashMap<>();

    private static final Map<UUID, String> playerEmblem = new HashMap<>();
    // The animated name and its colors, and the body aura flag, per player.
    private static final Map<UUID, Boolean> playerAnimatedName = new HashMap<>();
    private static final Map<UUID, int[]> playerAnimatedColors = new HashMap<>();
    private static final int[] EMPTY_COLORS = new int[0];
    private static final Map<UUID, Boolean> playerBodyAura = new HashMap<>();

    // Reputation of the other players, server-synced; absent -> 100.
    private static final Map<UUID, Integer> playerReputation = new HashMap<>();

    // Rankings (by grade, reputation, likes, votes) and online entries, server-pushed.
    private static List<RanksTopResponsePacket.Entry> ranksTopByGrade = new ArrayList<>();
    private static List<RanksTopResponsePacket.Entry> ranksTopByReputation = new ArrayList<>();
    private static List<RanksTopResponsePacket.Entry> ranksTopByLikes = new ArrayList<>();
    private static List<RanksTopResponsePacket.Entry> ranksTopByVotes = new ArrayList<>();
    private static List<RanksTopResponsePacket.Entry> ranksTopOnline = new ArrayList<>();
    // Player counts per grade (same index as grades).
    private static int[] ranksTopCounts = new int[0];
    // Server vote reward thresholds.
    private static int voteRewardEvery = 0;
    private static int voteRewardEverySmall = 0;
    private static int ranksTopTotal = 0;

    // Peer validation data
    private static List<PeerValidationService.EligibleTarget> eligibleTargets = new ArrayList<>();
    private static long validatorCooldownExpiry = 0L;

    // Server setting: if false, economy stats are hidden
    private static boolean economyEnabled = true;

    // Validation conditions pushed by the server.
    private static SyncValidationInfoPacket validationInfo = null;

    // Warps list pushed by the server for the "Warps" screen.
    private static WarpsListResponsePacket warps = null;

    // Events list pushed by the server.
    private static EventsListResponsePacket events = null;

    // Rally courses pushed by the server.
    private static RallyCoursesResponsePacket rallyCourses = null;

    public static void setGradeIndex(int index) {
        gradeIndex = index;
    }

    public static int getGradeIndex() {
        return gradeIndex;
    }

    public static void setStat(StatType type, long value) {
        stats.put(type, value);
    }

    public static long getStat(StatType type) {
        return stats.getOrDefault(type, 0L);
    }

    public static EnumMap<StatType, Long> getStats() {
        return stats;
    }

    public static void setGrades(List<GradeDefinition> newGrades) {
        grades = new ArrayList<>(newGrades);
    }

    public static List<GradeDefinition> getGrades() {
        return grades;
    }

    public static void setObjectives(List<ObjectiveDefinition> newObjectives) {
        objectives = new ArrayList<>(newObjectives);
    }

    public static List<ObjectiveDefinition> getObjectives() {
        return objectives;
    }

    public static void setValidatedObjectives(Set<String> newValidated) {
        validatedObjectives = new HashSet<>(newValidated);
    }

    public static Set<String> getValidatedObjectives() {
        return validatedObjectives;
    }

    public static boolean isObjectiveValidated(String id) {
        return validatedObjectives.contains(id);
    }

    /** Syncs this player's *submitted* objectives from a map of id to REMAINING SECONDS,
     *  stored as absolute client-epoch targets for the screens. */
    public static void setOwnSubmitted(Map<String, Integer> remainingSecs) {
        // Clearing first makes the incoming map the full submitted set, so objectives missing from
        // it read as not submitted.
        ownSubmittedTarget.clear();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Integer> e : remainingSecs.entrySet()) {
            // Unboxing throws NullPointerException if the map holds a null value for an objective.
            int secs = e.getValue();
            // A non-positive remaining time is stored as 0, meaning submitted with no running
            // cooldown; the multiply is done in long so large second counts do not overflow int.
            // For example 90 secs at now = 1,000,000 ms stores 1,090,000.
            ownSubmittedTarget.put(e.getKey(), (secs > 0 ? now + secs * 1000L : 0L));
        }
    }

    /** Whether this player has submitted the objective. */
    public static boolean isOwnObjectiveSubmitted(String id) {
        return ownSubmittedTarget.containsKey(id);
    }

    /** Seconds left on this player's cooldown for a submitted objective; -1 if not submitted,
     *  0 if no cooldown is running. */
    public static long getOwnSubmissionRemaining(String id) {
        Long target = ownSubmittedTarget.get(id);
        if (target == null) return -1;
        if (target == 0L) return 0;
        // Measured against the client clock, the same clock used when the target was stored, so
        // client/server clock skew does not matter; integer division rounds down, so 1,999 ms left
        // shows as 1 second.
        long rem = (target - System.currentTimeMillis()) / 1000L;
        // Once the target has passed, this returns 0 rather than a negative value, so -1 still
        // means only "not submitted".
        return Math.max(0L, rem);
    }

    public static List<ObjectiveDefinition> getObjectivesForGrade(String gradeId) {
        List<ObjectiveDefinition> result = new ArrayList<>();
        for (ObjectiveDefinition obj : objectives) {
            if (obj.gradeId().equals(gradeId)) {
                result.add(obj);
            }
        }
        return result;
    }

    public static void setPlayerGrade(UUID uuid, int gradeIndex) {
        playerGrades.put(uuid, gradeIndex);
    }

    public static int getPlayerGrade(UUID uuid) {
        return playerGrades.getOrDefault(uuid, -1);
    }

    /** Forgets a player's synced grade. */
    public static void removePlayerGrade(UUID uuid) {
        playerGrades.remove(uuid);
    }

    public static void setOwnVipTier(VipTier tier) {
        ownVipTier = tier;
    }

    public static VipTier getOwnVipTier() {
        return ownVipTier;
    }

    public static void setPlayerVipTier(UUID uuid, VipTier tier) {
        playerVipTiers.put(uuid, tier);
    }

    public static VipTier getPlayerVipTier(UUID uuid) {
        return playerVipTiers.getOrDefault(uuid, VipTier.NONE);
    }

    public static void setOwnStaffRank(StaffRank rank) {
        ownStaffRank = rank;
    }

    public static StaffRank getOwnStaffRank() {
        return ownStaffRank;
    }

    public static void setPlayerStaffRank(UUID uuid, StaffRank rank) {
        playerStaffRanks.put(uuid, rank);
    }

    public static StaffRank getPlayerStaffRank(UUID uuid) {
        return playerStaffRanks.getOrDefault(uuid, StaffRank.NONE);
    }

    public static void setPlayerGlow(UUID uuid, boolean glow) {
        playerGlow.put(uuid, glow);
    }

    public static boolean getPlayerGlow(UUID uuid) {
        return playerGlow.getOrDefault(uuid, true);
    }

    public static void setPlayerParticles(UUID uuid, boolean v) {
        playerParticles.put(uuid, v);
    }

    public static boolean getPlayerParticles(UUID uuid) {
        return playerParticles.getOrDefault(uuid, true);
    }

    public static void setPlayerTrail(UUID uuid, String s) {
        playerTrail.put(uuid, s);
    }

    public static String getPlayerTrail(UUID uuid) {
        return playerTrail.getOrDefault(uuid, "auto");
    }

    public static void setPlayerAura(UUID uuid, int color) {
        playerAura.put(uuid, color);
    }

    public static int getPlayerAura(UUID uuid) {
        return playerAura.getOrDefault(uuid, -1);
    }

    public static void setPlayerGem(UUID uuid, String style) {
        playerGem.put(uuid, style);
    }

    public static String getPlayerGem(UUID uuid) {
        return playerGem.getOrDefault(uuid, "default");
    }

    public static void setPlayerGround(UUID uuid, String s) {
        playerGround.put(uuid, s);
    }

    public static String getPlayerGround(UUID uuid) {
        return playerGround.getOrDefault(uuid, "none");
    }

    public static void setPlayerTrailPalette(UUID uuid, int[] colors, boolean rainbow) {
        // A null palette is stored as the shared empty array, so getters never return null;
        // callers must not write into the returned arrays since EMPTY_COLORS is shared.
        playerTrailColors.put(uuid, colors != null ? colors : EMPTY_COLORS);
        playerTrailRainbow.put(uuid, rainbow);
    }
    public static int[] getPlayerTrailColors(UUID uuid) {
        return playerTrailColors.getOrDefault(uuid, EMPTY_COLORS);
    }
    public static boolean getPlayerTrailRainbow(UUID uuid) {
        return playerTrailRainbow.getOrDefault(uuid, false);
    }

    public static void setPlayerGroundPalette(UUID uuid, int[] colors, boolean rainbow) {
        playerGroundColors.put(uuid, colors != null ? colors : EMPTY_COLORS);
        playerGroundRainbow.put(uuid, rainbow);
    }
    public static int[] getPlayerGroundColors(UUID uuid) {
        return playerGroundColors.getOrDefault(uuid, EMPTY_COLORS);
    }
    public static boolean getPlayerGroundRainbow(UUID uuid) {
        return playerGroundRainbow.getOrDefault(uuid, false);
    }

    public static void setPlayerBody(UUID uuid, String s) {
        playerBody.put(uuid, s);
    }
    public static String getPlayerBody(UUID uuid) {
        return playerBody.getOrDefault(uuid, "none");
    }
    public static void setPlayerBodyPalette(UUID uuid, int[] colors, boolean rainbow) {
        playerBodyColors.put(uuid, colors != null ? colors : EMPTY_COLORS);
        playerBodyRainbow.put(uuid, rainbow);
    }
    public static int[] getPlayerBodyColors(UUID uuid) {
        return playerBodyColors.getOrDefault(uuid, EMPTY_COLORS);
    }
    public static boolean getPlayerBodyRainbow(UUID uuid) {
        return playerBodyRainbow.getOrDefault(uuid, false);
    }

    public static void setPlayerKill(UUID uuid, String s) {
        playerKill.put(uuid, s);
    }
    public static String getPlayerKill(UUID uuid) {
        return playerKill.getOrDefault(uuid, "eclat");
    }
    public static void setPlayerKillPalette(UUID uuid, int[] colors, boolean rainbow) {
        playerKillColors.put(uuid, colors != null ? colors : EMPTY_COLORS);
        playerKillRainbow.put(uuid, rainbow);
    }
    public static int[] getPlayerKillColors(UUID uuid) {
        return playerKillColors.getOrDefault(uuid, EMPTY_COLORS);
    }
    public static boolean getPlayerKillRainbow(UUID uuid) {
        return playerKillRainbow.getOrDefault(uuid, false);
    }

    public static void setPlayerAction(UUID uuid, String s) {
        playerAction.put(uuid, s);
    }
    public static String getPlayerAction(UUID uuid) {
        return playerAction.getOrDefault(uuid, "classique");
    }
    public static void setPlayerFxRate(UUID uuid, int rate) {
        // The rate is clamped into 0..4, so for example 9 stores 4 and -3 stores 0; an absent
        // player reads as 2.
        playerFxRate.put(uuid, Math.max(0, Math.min(4, rate)));
    }
    public static int getPlayerFxRate(UUID uuid) {
        return playerFxRate.getOrDefault(uuid, 2);
    }
    public static void setPlayerActionPalette(UUID uuid, int[] colors, boolean rainbow) {
        playerActionColors.put(uuid, colors != null ? colors : EMPTY_COLORS);
        playerActionRainbow.put(uuid, rainbow);
    }
    public static int[] getPlayerActionColors(UUID uuid) {
        return playerActionColors.getOrDefault(uuid, EMPTY_COLORS);
    }
    public static boolean getPlayerActionRainbow(UUID uuid) {
        return playerActionRainbow.getOrDefault(uuid, false);
    }

    /** The color 0xFF6AD5 (any alpha) marks "rainbow": it resolves to a hue cycling over
     * 6 seconds; any other color is returned unchanged. */
    public static int resolveRainbow(int color) {
        // Only the low 24 bits are compared, so 0x00FF6AD5 and 0xFFFF6AD5 both count as rainbow.
        if ((color & 0xFFFFFF) != 0xFF6AD5) return color;
        // The hue is the position inside a 6000 ms window: at 1500 ms past a multiple of 6000 the
        // hue is 0.25. Saturation and value are fixed, so every rainbow cosmetic shares one phase
        // at a given moment.
        return Cosmetics.hsv((System.currentTimeMillis() % 6000L) / 6000.0F, 0.80F, 1.00F);
    }

    public static void setPlayerEmblem(UUID uuid, String s) {
        playerEmblem.put(uuid, s);
    }
    public static String getPlayerEmblem(UUID uuid) {
        return playerEmblem.getOrDefault(uuid, "none");
    }
    public static void setPlayerAnimatedName(UUID uuid, boolean v) {
        playerAnimatedName.put(uuid, v);
    }
    public static boolean getPlayerAnimatedName(UUID uuid) {
        return playerAnimatedName.getOrDefault(uuid, false);
    }
    public static void setPlayerAnimatedColors(UUID uuid, int[] colors) {
        // Unlike the other palette setters this stores a fresh empty array, not EMPTY_COLORS.
        playerAnimatedColors.put(uuid, colors != null ? colors : new int[0]);
    }
    public static int[] getPlayerAnimatedColors(UUID uuid) {
        return playerAnimatedColors.getOrDefault(uuid, EMPTY_COLORS);
    }
    public static void setPlayerBodyAura(UUID uuid, boolean v) {
        playerBodyAura.put(uuid, v);
    }
    public static boolean getPlayerBodyAura(UUID uuid) {
        return playerBodyAura.getOrDefault(uuid, false);
    }
    public static void setPlayerReputation(UUID uuid, int rep) {
        playerReputation.put(uuid, rep);
    }
    public static int getPlayerReputation(UUID uuid) {
        return playerReputation.getOrDefault(uuid, 100);
    }

    // Phase of a player's synced grade, 0 when unknown.
    public static int phaseOfPlayer(UUID uuid) {
        int gi = getPlayerGrade(uuid);
        List<GradeDefinition> g = getGrades();
        // A grade index that is not synced (-1) or falls outside the loaded grades list gives
        // phase 0 instead of throwing.
        return (gi >= 0 && gi < g.size()) ? g.get(gi).phase() : 0;
    }
    /** Change generation of the player cosmetics. */
    public static long dataVersion() {
        return dataVersion;
    }

    // Marks the player cosmetic data as changed.
    public static void bumpVersion() {
        dataVersion++;
    }

    public static int cosmeticPhaseOfPlayer(UUID uuid) {
        return VipPerks.effectivePhase(getPlayerVipTier(uuid), phaseOfPlayer(uuid));
    }
    public static int auraColorOfPlayer(UUID uuid) {
        int a = getPlayerAura(uuid);
        // Any non-negative stored aura wins; -1, the default when absent, falls through to the
        // grade's color.
        if (a >= 0) return a;
        int gi = getPlayerGrade(uuid);
        List<GradeDefinition> g = getGrades();
        // Unknown grade falls back to opaque white.
        return (gi >= 0 && gi < g.size()) ? g.get(gi).color() : 0xFFFFFFFF;
    }

    public static GradeDefinition getCurrentGrade() {
        // Returns null rather than throwing while the grades are not yet synced or the index is
        // stale.
        if (grades.isEmpty() || gradeIndex < 0 || gradeIndex >= grades.size()) return null;
        return grades.get(gradeIndex);
    }

    public static GradeDefinition getNextGrade() {
        int next = gradeIndex + 1;
        // Only the upper bound is checked, so the result is null at the last grade or when grades
        // are empty.
        if (grades.isEmpty() || next >= grades.size()) return null;
        return grades.get(next);
    }

    public static void setEligibleTargets(List<PeerValidationService.EligibleTarget> targets){
        eligibleTargets = new ArrayList<>(targets);
    }

    public static List<PeerValidationService.EligibleTarget> getEligibleTargets() {
        return eligibleTargets;
    }

    public static void setValidatorCooldownExpiry(long expiry){
        validatorCooldownExpiry = expiry;
    }
    public static long getValidatorCooldownExpiry() {
        return validatorCooldownExpiry;
    }

    public static void setEconomyEnabled(boolean v) {
        economyEnabled = v;
    }
    public static boolean isEconomyEnabled() {
        return economyEnabled;
    }

    public static void setValidationInfo(SyncValidationInfoPacket v) {
        validationInfo = v;
    }
    public static SyncValidationInfoPacket getValidationInfo() {
        return validationInfo;
    }

    public static void setWarps(WarpsListResponsePacket w) {
        warps = w;
    }
    public static WarpsListResponsePacket getWarps() {
        return warps;
    }

    public static void setEvents(EventsListResponsePacket e) {
        events = e;
    }
    public static EventsListResponsePacket getEvents() {
        return events;
    }

    public static void setRallyCourses(RallyCoursesResponsePacket p) {
        rallyCourses = p;
    }
    public static RallyCoursesResponsePacket getRallyCourses() {
        return rallyCourses;
    }

    public static void setOwnFamiliar(String formation, boolean active) {
        // Null or empty input falls back to the default formation "v", the same value reset()
        // restores.
        ClientRankData.ownFormation = (formation == null || formation.isEmpty()) ? "v" : formation;
        ClientRankData.ownFamiliarActive = active;
    }
    public static String getOwnFormation() {
        return ownFormation;
    }
    public static boolean isOwnFamiliarActive() {
        return ownFamiliarActive;
    }

    public static void setOwnCivisme(int v) {
        ownCivisme = v;
    }
    public static int getOwnCivisme() {
        return ownCivisme;
    }
    /** Whether the local player's civisme score counts as frozen. */
    public static boolean isOwnCivismeFrozen() {
        return Civisme.isFrozen(ownCivisme);
    }
    public static void setOwnEventBadges(Map<String, Integer> b) {
        // A non-null map is kept as given, not copied, so later changes by the caller show up
        // here.
        ownEventBadges = (b == null) ? new LinkedHashMap<>() : b;
    }
    public static void setOwnUnlocks(Set<String> u) {
        // Copied into a LinkedHashSet so the caller's set can change afterwards without affecting
        // this one, and insertion order is kept.
        ownUnlocks = (u == null) ? new LinkedHashSet<>() : new LinkedHashSet<>(u);
    }
    public static boolean hasOwnUnlock(String key) {
        return ownUnlocks.contains(key);
    }
    public static Map<String, Integer> getOwnEventBadges() {
        return ownEventBadges;
    }
    /** Styles per familiar form, server-synced. */
    public static void setFamiliarStyles(Map<String, FamiliarStyle> styles) {
        // Passing null throws, since the HashMap copy constructor requires a map.
        ClientRankData.ownFamiliarStyles = new HashMap<>(styles);
    }
    /** Whether the synced style of a familiar form is enabled. */
    public static boolean isFamiliarEnabled(String id) {
        FamiliarStyle s = ownFamiliarStyles.get(id);
        return s != null && s.enabled;
    }
    public static FamiliarStyle getFamiliarStyle(String id) {
        FamiliarStyle s = ownFamiliarStyles.get(id);
        // An unknown form gets a new default style each call, so changes to it are not stored.
        return s != null ? s : new FamiliarStyle();
    }
    public static int getOwnPhase() {
        GradeDefinition g = getCurrentGrade();
        return g != null ? g.phase() : 0;
    }
    public static int getOwnCosmeticPhase() {
        return VipPerks.effectivePhase(getOwnVipTier(), getOwnPhase());
    }

    /**
     * Whether a given stat should be displayed on the HUD.
     * Non-economy stats are always shown; economy stats depend on the economy flag.
     */
    public static boolean isStatActive(StatType type) {
        // Economy stats are hidden only when the economy is off; all other stats are always
        // active.
        return economyEnabled || !type.isEconomy();
    }

    /** Opens the Peer Validation screen, safe to call from the network thread. */
    public static void openPeerValidationScreen() {
        // setScreen must run on the client thread, so the change is queued through execute;
        // creating the screen happens there too.
        Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new PeerValidationScreen()));
    }

    public static void openRankScreen() {
        Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new RankScreen()));
    }

    // HUD pages cycled by openHudPage. HUD_STAFF requests the staff panel instead of cycling.
    public static final int HUD_CARNET      = 0;
    public static final int HUD_COSMETICS   = 1;
    public static final int HUD_TOP         = 2;
    public static final int HUD_REPUTATION  = 3;
    public static final int HUD_WARPS       = 4;
    public static final int HUD_FAMILIARS   = 5;
    public static final int HUD_EVENTS      = 6;
    public static final int HUD_PAGE_COUNT  = 7;
    /**
     * Equal to HUD_PAGE_COUNT on purpose: it sits one past the last cyclable page, and openHudPage
     * tests it before wrapping, so it must stay checked ahead of the modulo.
     */
    public static final int HUD_STAFF       = 7;

    // Ranking categories of the Top screen
    public static final int TOP_GRADE      = 0;
    public static final int TOP_REPUTATION = 1;
    public static final int TOP_LIKES      = 2;
    public static final int TOP_VOTES      = 3;

    /** Opens a HUD page screen (wrapping around the page count), or requests the staff panel. */
    public static void openHudPage(int page) {
        if (page == HUD_STAFF) {
            requestStaffPanel();
            return;
        }
        // Java's % keeps the sign of the dividend, so adding HUD_PAGE_COUNT and taking the modulo
        // again brings negatives into 0..6; for example page -1 gives (-1 % 7 + 7) % 7 = 6
        // (HUD_EVENTS) and page 8 gives 1 (HUD_COSMETICS). HUD_STAFF shares the value 7 with
        // HUD_PAGE_COUNT, so it is caught before this step and never wraps to page 0.
        int p = (page % HUD_PAGE_COUNT + HUD_PAGE_COUNT) % HUD_PAGE_COUNT;
        Minecraft.getInstance().execute(() -> {
            Screen screen = switch (p) {
                case HUD_COSMETICS -> new CosmeticsScreen();
                case HUD_TOP -> new RanksTopScreen();
                case HUD_REPUTATION -> new ReputationScreen();
                case HUD_WARPS -> new WarpsScreen();
                case HUD_FAMILIARS -> new FamiliarsScreen();
                case HUD_EVENTS -> new EventsScreen();
                default -> new RankScreen();
            };
            Minecraft.getInstance().setScreen(screen);
        });
    }

    /** Stores the rankings (by grade, by reputation, likes, votes) + online entries synced by the
     * server (counts per grade, total and vote reward thresholds). */
    public static void setRanksTop(List<RanksTopResponsePacket.Entry> byGrade,
                                   List<RanksTopResponsePacket.Entry> byReputation,
                                   List<RanksTopResponsePacket.Entry> byLikes,
                                   List<RanksTopResponsePacket.Entry> byVotes,
                                   List<RanksTopResponsePacket.Entry> online,
                                   int[] counts, int total, int voteEvery, int voteEverySmall) {
        ranksTopByGrade = new ArrayList<>(byGrade);
        ranksTopByReputation = new ArrayList<>(byReputation);
        ranksTopByLikes = new ArrayList<>(byLikes);
        ranksTopByVotes = new ArrayList<>(byVotes);
        ranksTopOnline = new ArrayList<>(online);
        // The counts array is kept by reference, not copied, unlike the ranking lists.
        ranksTopCounts = counts;
        ranksTopTotal = total;
        voteRewardEvery = voteEvery;
        voteRewardEverySmall = voteEverySmall;
    }

    /** Online entries synced by the server. */
    public static List<RanksTopResponsePacket.Entry> getRanksTopOnline() {
        return ranksTopOnline;
    }

    public static int getVoteRewardEvery() {
        return voteRewardEvery;
    }

    public static int getVoteRewardEverySmall() {
        return voteRewardEverySmall;
    }

    /** Ranking of the criterion (TOP_GRADE / TOP_REPUTATION / TOP_LIKES / TOP_VOTES). */
    public static List<RanksTopResponsePacket.Entry> getRanksTop(int category) {
        return switch (category) {
            case TOP_REPUTATION -> ranksTopByReputation;
            case TOP_LIKES -> ranksTopByLikes;
            case TOP_VOTES -> ranksTopByVotes;
            default -> ranksTopByGrade;
        };
    }

    /** Player counts per grade (same index as grades). */
    public static int[] getRanksTopCounts() {
        return ranksTopCounts;
    }

    public static int getRanksTopTotal() {
        return ranksTopTotal;
    }

    public static void openManageObjectivesScreen() {
        Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new ManageObjectivesScreen()));
    }

    // Screen to return to once a container screen closes, and when it was set (it expires after 5 seconds).
    private static Screen returnAfterContainer = null;
    private static long returnSetAt = 0L;

    public static void setReturnAfterContainer(Screen s) {
        returnAfterContainer = s;
        // The timestamp is refreshed on each set, so the 5 second window starts at the latest
        // call.
        returnSetAt = System.currentTimeMillis();
    }

    /** Retrieves (and clears) the pending return screen, or null if expired. */
    public static Screen takeReturnAfterContainer() {
        Screen s = returnAfterContainer;
        // Cleared before the expiry check, so a stale screen is discarded and never returned on a
        // later call.
        returnAfterContainer = null;
        // The screen is returned only when taken less than 5,000 ms after being set, for example
        // 4,999 ms but not 5,000 ms.
        return (System.currentTimeMillis() - returnSetAt < 5_000L) ? s : null;
    }


    // Last moderation panel opened, kept so the inspect sheet (opened on top of it) can
    // return to it.
    private static StaffPanelScreen lastStaffPanel = null;

    /** Opens (or refreshes) the inspect screen of a player — safe to call from the network thread. */
    public static void openInspectScreen(InspectResponsePacket snapshot) {
        Minecraft.getInstance().execute(() -> {
            Screen current = Minecraft.getInstance().screen;
            // A snapshot for the sheet already open updates it in place instead of rebuilding it.
            if (current instanceof InspectScreen sheet && sheet.targetUuid().equals(snapshot.uuid())) {
                sheet.updateSnapshot(snapshot);
                return;
            }
            // Parent: the open panel, else the parent of the open sheet, else the last panel.
            Screen parent = current instanceof StaffPanelScreen panel ? panel
                    : current instanceof InspectScreen deeper ? deeper.parentScreen()
                    : lastStaffPanel;
            Minecraft.getInstance().setScreen(new InspectScreen(snapshot, parent));
        });
    }

    /** Pushes the staff panel's player list to the open panel, or opens a new one — safe to call from the network thread. */
    public static void openStaffPanel(StaffPanelResponsePacket list) {
        Minecraft.getInstance().execute(() -> {
            Screen current = Minecraft.getInstance().screen;
            if (current instanceof StaffPanelScreen panel) {
                panel.updateList(list);
                // Remembered so an inspect sheet opened later without a panel on screen can still
                // return to it.
                lastStaffPanel = panel;
            } else if (current instanceof InspectScreen sheet && sheet.parentScreen() instanceof StaffPanelScreen panel) {
                // The panel behind the sheet is refreshed without replacing the sheet, so the
                // inspect view stays open.
                panel.updateList(list);
            } else {
                StaffPanelScreen panel = new StaffPanelScreen(list,
                        current instanceof RankScreen ? current : null);
                lastStaffPanel = panel;
                Minecraft.getInstance().setScreen(panel);
            }
        });
    }

    /** Forwards a journal page to the inspect sheet if one is open. */
    public static void onJournalPage(JournalResponsePacket page) {
        Minecraft.getInstance().execute(() -> {
            if (Minecraft.getInstance().screen instanceof InspectScreen sheet) sheet.onJournalPage(page);
        });
    }

    /** Shows (or refreshes, for the same death) the death detail screen. */
    public static void onDeathDetail(DeathDetailPacket death) {
        Minecraft.getInstance().execute(() -> {
            Screen current = Minecraft.getInstance().screen;
            // Deaths are matched by their time value: the same death updates the open screen, and
            // any other opens a new one whose parent is the current screen.
            if (current instanceof DeathDetailScreen open && open.deathAt() == death.at()) {
                open.update(death);
                return;
            }
            Minecraft.getInstance().setScreen(new DeathDetailScreen(death, current));
        });
    }

    /** Asks the server for the staff panel's player list. */
    public static void requestStaffPanel() {
        // The empty string is passed as the request argument.
        PacketDistributor.sendToServer(new RequestStaffPanelPacket(""));
    }

    public static void openAdminObjectivesScreen(UUID targetUuid, String targetName, int targetGradeIndex, Set<String> targetValidated) {
        Minecraft.getInstance().execute(() -> {
            Screen currentScreen = Minecraft.getInstance().screen;
            if (currentScreen instanceof AdminObjectivesScreen adminScreen) {
                // Refresh in place instead of rebuilding
                adminScreen.updateValidatedObjectives(targetValidated);
            } else {
                Minecraft.getInstance().setScreen(new AdminObjectivesScreen(targetUuid, targetName, targetGradeIndex, targetValidated));
            }
        });
    }

    /**
     * Puts the client state back to its defaults. playerFxRate, ownCivisme, ownEventBadges,
     * events, rallyCourses, returnAfterContainer and lastStaffPanel are not cleared here.
     */
    public static void reset() {
        gradeIndex = 0;
        for (StatType type : StatType.values()) stats.put(type, 0L);
        // Clears the lists in place; setters replace them with fresh copies, so earlier getter
        // results can be emptied by this.
        grades.clear();
        objectives.clear();
        validatedObjectives.clear();
        ownSubmittedTarget.clear();
        playerGrades.clear();
        ownVipTier = VipTier.NONE;
        playerVipTiers.clear();
        ownStaffRank = StaffRank.NONE;
        playerStaffRanks.clear();
        playerGlow.clear();
        playerParticles.clear();
        playerTrail.clear();
        playerAura.clear();
        playerGem.clear();
        playerGround.clear();
        // Bumped so anything caching on dataVersion rebuilds after the cosmetics are cleared.
        dataVersion++;
        playerTrailColors.clear();
        playerTrailRainbow.clear();
        playerGroundColors.clear();
        playerGroundRainbow.clear();
        playerBody.clear();
        playerBodyColors.clear();
        playerBodyRainbow.clear();
        playerKill.clear();
        playerKillColors.clear();
        playerKillRainbow.clear();
        playerAction.clear();
        playerActionColors.clear();
        playerActionRainbow.clear();
        playerEmblem.clear();
        playerAnimatedName.clear();
        playerAnimatedColors.clear();
        playerBodyAura.clear();
        playerReputation.clear();
        ranksTopByGrade.clear();
        ranksTopByReputation.clear();
        ranksTopByLikes.clear();
        ranksTopByVotes.clear();
        ranksTopOnline.clear();
        ranksTopCounts = new int[0];
        voteRewardEvery = 0;
        voteRewardEverySmall = 0;
        ranksTopTotal = 0;
        eligibleTargets.clear();
        validatorCooldownExpiry = 0L;
        economyEnabled = true;
        validationInfo = null;
        warps = null;
        // warp images go with the warp list
        WarpImages.clear();
        ownFormation = "v";
        ownFamiliarActive = false;
        ownFamiliarStyles.clear();
        ownUnlocks.clear();
    }

}
