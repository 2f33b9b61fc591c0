package com.solvinix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Represents all persistent rank data for a single player.
 */
public class PlayerRankData {

    private final UUID playerUuid;
    private String playerName; // Cached for commands
    private int gradeIndex;
    private VipTier vipTier;
    private long vipExpiry; // 0 = permanent, positive = timestamp in ms of expiry
    private StaffRank staffRank;
    /** Timestamp of the last peer validation given by this player. */
    private long lastPeerValidationAt = 0L;
    /** Dernière fois que ce joueur a REÇU une validation d'un pair. */
    private long lastPeerValidationReceivedAt = 0L;

    // Stats for progression
    private final EnumMap<StatType, Long> stats;
    private final Set<Long> visitedChunks; // Chunk keys encoded as long
    private long lastLoginTimestamp;
    private final Set<String> loginDays;
    private final Set<String> validatedObjectives;

    // Crowd-sourced objective validation
    /** Réputation plafonnée d'un joueur (0..MAX_REPUTATION). */
    public static final int MAX_REPUTATION = 1000;
    public static final int DEFAULT_REPUTATION = 100;
    private int validatorReputation = DEFAULT_REPUTATION;
    private final Map<String, Submission> submissions;
    private final Map<String, List<UUID>> objectiveVoters;   // historique des votes, persiste après décision
    private final Map<UUID, Long> votesGivenTo; // playerUuid → timestamp ms
    private String lastVoteDay = "";        // jour de la dernière pose de vote
    private int votesToday = 0;             // POINTS de vote (coût pondéré) dépensés aujourd'hui
    private String lastReputationRegainDay = "";


    // Likes reçus, attribués à chaque donneur (donneur → nombre de likes donnés à ce joueur).

    private final Map<UUID, Integer> likedBy = new LinkedHashMap<>();
    private String lastLikeDay = "";       // jour de la pose du dernier like sortant
    private int likesGivenToday = 0;       // nombre de likes SORTANTS posés aujourd'hui (quota)

    // Civisme : score 0-100. Les sanctions récentes ralentissent la régénération quotidienne.
    public static final int MAX_CIVISME = 100;
    public static final int DEFAULT_CIVISME = 100;
    private int civismeScore = DEFAULT_CIVISME;
    /** Historique des sanctions (par id). Source de vérité pour expiry & récidive. */
    private final List<Sanction> sanctions = new ArrayList<>();
    /** id strictement croissant ; jamais réutilisé même après suppression. */
    private long nextSanctionId = 1L;
    /** Dernier jour où la régénération civisme journalière a été appliquée. */
    private String lastCivismeHealDay = "";
    // Badges d'événement : eventId -> nombre de scans.
    private final Map<String, Integer> eventBadges = new LinkedHashMap<>();

    // Sauvegardes de position nommées. Dimension = registry key (ex. "minecraft:overworld").
    private final Map<String, HomeLocation> homes = new LinkedHashMap<>();

    /** Une sauvegarde de position nommée. Sérialisable. */
    public static class HomeLocation {
        public final String dim; public final double x, y, z; public final float yaw, pitch;
        public HomeLocation(String dim, double x, double y, double z, float yaw, float pitch) {
            this.dim = dim; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
        }
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("dim", dim); o.addProperty("x", x); o.addProperty("y", y); o.addProperty("z", z);
            o.addProperty("yaw", yaw); o.addProperty("pitch", pitch); return o;
        }
        public static HomeLocation fromJson(JsonObject o) {
            // A missing dim falls back to the overworld and a missing yaw or pitch falls back to
            // 0. Missing x, y or z throws, and the caller's catch skips that home.
            return new HomeLocation(o.has("dim") ? o.get("dim").getAsString() : "minecraft:overworld",
                    o.get("x").getAsDouble(), o.get("y").getAsDouble(), o.get("z").getAsDouble(),
                    o.has("yaw") ? o.get("yaw").getAsFloat() : 0f,
                    o.has("pitch") ? o.get("pitch").getAsFloat() : 0f);
        }
    }

    /** Commandes de récompense de vote en attente. */
    private final List<String> pendingVoteRewards = new ArrayList<>();

    /** Titre de grade actuellement affiché ("" = aucun). */
    private String selectedTitle = "";

    /** Aura (toggle /fx). */
    private boolean glowEnabled = true;
    /** Particules continues (toggle /fx). */
    private boolean particlesEnabled = true;
    /** Style de traînée ("auto" par défaut). */
    private String trailStyle = "auto";
    /** Effet au sol ("none" par défaut). */
    private String groundStyle = "none";
    /** Palette de la traînée : jusqu'à 6 couleurs RGB. */
    private final List<Integer> trailColors = new ArrayList<>();
    private boolean trailRainbow = false;
    /** Palette de l'effet au sol : jusqu'à 6 couleurs RGB. */
    private final List<Integer> groundColors = new ArrayList<>();
    private boolean groundRainbow = false;
    /** Effet sur le corps du joueur ("none" par défaut). */
    private String bodyStyle = "none";
    private final List<Integer> bodyColors = new ArrayList<>();
    private boolean bodyRainbow = false;
    /** Mort (kill) : effet et couleurs. */
    private String killStyle = "eclat";
    private final List<Integer> killColors = new ArrayList<>();
    private boolean killRainbow = false;
    /** Animations d'action passives. */
    private String actionStyle = "classique";
    private final List<Integer> actionColors = new ArrayList<>();
    private boolean actionRainbow = false;
    /** Taux global des particules de tous ces effets (0..4). */
    private int fxRate = 2;
    /** Effets débloqués (clés "<catégorie>:<id>"). */
    private final Set<String> cosmeticUnlocks = new LinkedHashSet<>();
    /** auraColor : couleur de l'Aura (-1 = automatique). */
    private int auraColor = -1;
    /** gemStyle : gemme au-dessus de la tête ("default" par défaut). */
    private String gemStyle = "default";
    /** emblem : emblème décoratif autour du nom, ou "none" pour ne rien afficher. */
    private String emblem = "none";
    /** Nom animé ; les couleurs servent de palette. */
    private boolean animatedName = false;
    private final List<Integer> animatedNameColors = new ArrayList<>();
    private boolean bodyAuraEnabled = false;

    /** Familiers : suivent le joueur en formation (toggle /fx) ; style propre à chacun. */
    private boolean familiarActive = false;
    /** Formation des familiers ("v" par défaut). */
    private String familiarFormation = "v";
    /** Style propre à chaque familier — id → style. Absent = défaut. */
    private final Map<String, FamiliarStyle> familiarStyles = new LinkedHashMap<>();
    /** Parrain (UUID). */
    private UUID mentor = null;
    /** Défi hebdo : semaine de la baseline et total cumulé EN DÉBUT de semaine.
     *  "" = jamais tracée. */
    private String weeklyBaselineWeek = "";
    private long weeklyBaselineValue = 0L;
    /** Semaine dont la récompense hebdo a déjà été versée ("" = aucune). */
    private String weeklyClaimedWeek = "";

    /** Dernière déconnexion (ms). */
    private long lastLogoutTimestamp = 0L;
    /** Dernière position connue (dimension + coords + regard). */
    private String lastDim = "";
    private double lastX, lastY, lastZ;
    private float lastYaw, lastPitch;

    /** Dernier solde économique connu ; négatif tant qu'aucun relevé n'a servi de référence. */
    private double lastKnownBalance = -1D;

    /** Anti-spam : ms du dernier appel de validation. */
    private long lastVerificationCallAt = 0L;
    /** Id du dernier objectif appelé. */
    private String lastCalledObjectiveId = "";

    /** Point de RETOUR sauvegardé au /goto. */
    private boolean hasReturnPoint = false;
    private String returnDim = "";
    private double returnX, returnY, returnZ;
    private float returnYaw, returnPitch;
    /** Objectif visé par le téléport en attente. null = aucun. */
    private UUID gotoOwner = null;
    private String gotoObjective = "";
    /** Moment (ms) du retour automatique programmé, 0 = aucun. */
    private long scheduledReturnAt = 0L;

    /** Dépôt d'objectif en cours de vote. */
    public static class Submission {
        public final String dimension;       // ResourceLocation string
        public final int x;
        public final int y;
        public final int z;
        public final long createdAt;         // ms
        /** Si >0, moment (ms) où ce dépôt a été appelé. */
        public long calledAt = 0L;
        // voter UUID → true (approve) / false (reject)
        public final Map<UUID, Boolean> votes = new LinkedHashMap<>();
        /** Coût engagé par vote (voter → points). */
        public final Map<UUID, Integer> voteCosts = new LinkedHashMap<>();
        public int approvals() { int n = 0; for (Boolean v : votes.values()) if (Boolean.TRUE.equals(v)) n++; return n; }
        public int rejections() { int n = 0; for (Boolean v : votes.values()) if (Boolean.FALSE.equals(v)) n++; return n; }
        public Submission(String dimension, int x, int y, int z, long createdAt) {
            this.dimension = dimension; this.x = x; this.y = y; this.z = z; this.createdAt = createdAt;
        }
    }

    public PlayerRankData(UUID playerUuid, String playerName) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.gradeIndex = 0; // grade par défaut
        this.vipTier = VipTier.NONE;
        this.vipExpiry = 0L;
        this.staffRank = StaffRank.NONE;
        this.stats = new EnumMap<>(StatType.class);
        // Every stat starts present at 0, so getStat and encode never see a missing key.
        for (StatType type : StatType.values()) {
            this.stats.put(type, 0L);
        }
        this.visitedChunks = new HashSet<>();
        this.loginDays = new HashSet<>();
        this.validatedObjectives = new HashSet<>();
        this.submissions = new LinkedHashMap<>();
        this.objectiveVoters = new LinkedHashMap<>();
        this.votesGivenTo = new LinkedHashMap<>();
        this.lastLoginTimestamp = System.currentTimeMillis();
    }

    public int getValidatorReputation() { return validatorReputation; }
    public void setValidatorReputation(int v) {
        // All reputation writes go through this clamp to 0..MAX_REPUTATION; penalties below zero
        // stop at 0.
        this.validatorReputation = Math.max(0, Math.min(MAX_REPUTATION, v));
    }
    public void penalizeReputation(int amount) {
        setValidatorReputation(this.validatorReputation - amount);
    }

    /**
     * Non-positive amounts are ignored. The result is the gain actually applied after clamping.
     */
    public int addReputation(int amount) {
        if (amount <= 0) return 0;
        int before = this.validatorReputation;
        setValidatorReputation(this.validatorReputation + amount);
        return this.validatorReputation - before;
    }

    public Map<String, Submission> getSubmissions() { return submissions; }
    public Submission getSubmission(String objectiveId) { return submissions.get(objectiveId); }
    public boolean hasSubmission(String objectiveId) { return submissions.containsKey(objectiveId); }
    public void addSubmission(String objectiveId, Submission s) { submissions.put(objectiveId, s); }
    public void removeSubmission(String objectiveId) { submissions.remove(objectiveId); }

    public Map<String, List<UUID>> getObjectiveVoters() { return objectiveVoters; }

    /**
     * The voter list is copied, so the caller's list can change later without affecting the stored
     * history.
     */
    public void setObjectiveVoters(String objectiveId, List<UUID> voters) {
        objectiveVoters.put(objectiveId, new ArrayList<>(voters));
    }

    public List<UUID> removeObjectiveVoters(String objectiveId) { return objectiveVoters.remove(objectiveId); }

    public Map<UUID, Long> getVotesGivenTo() { return votesGivenTo; }

    public void recordVoteGiven(UUID targetUuid, long timestamp) {
        votesGivenTo.put(targetUuid, timestamp);
    }

    public String getLastVoteDay() { return lastVoteDay; }
    /** Points de vote (coût pondéré) dépensés le dernier jour de vote. */
    public int getVotesToday() { return votesToday; }

    /** Dépense des points de vote du jour (reset au passage de jour). Renvoie le total du jour. */
    public int spendDailyPoints(String today, int cost) {
        // A new day discards the previous day's spend before charging, so the quota resets lazily
        // on the first spend of a day.
        if (!today.equals(lastVoteDay)) { lastVoteDay = today; votesToday = 0; }
        votesToday += cost;
        return votesToday;
    }

    /** Points déjà dépensés CE jour (0 si nouveau jour). */
    public int getVotesUsedToday(String today) {
        // A stale lastVoteDay reads as 0 used, without resetting stored state; spendDailyPoints
        // does the actual reset.
        return today.equals(lastVoteDay) ? votesToday : 0;
    }

    /** Restitue des points dépensés aujourd'hui, jamais au-delà du prélevé. Renvoie les
     *  points effectivement rendus (0 si autre jour). */
    public int refundDailyPoints(String today, int amount) {
        // A refund for a day other than the one last charged returns nothing, so points from a
        // past day cannot be given back.
        if (amount <= 0 || !today.equals(lastVoteDay)) return 0;
        // The refund is capped at what was spent today. Example: votesToday 3 with a refund of 5
        // returns 3 and leaves 0.
        int refunded = Math.min(amount, votesToday);
        votesToday -= refunded;
        return refunded;
    }

    /** Reset du quota de votes. */
    public void resetDailyVotes() { this.lastVoteDay = ""; this.votesToday = 0; }

    /**
     * Réputation : 3 paliers de regen quotidien. Sous {@code threshold} : {@code regenBelow} ;
     * sous {@link #DEFAULT_REPUTATION} : {@code regen} ; sinon {@code activity}. Plafonné à
     * {@link #MAX_REPUTATION}. Idempotent par jour. Renvoie les points réellement regagnés.
     */
    public int applyDailyReputationRegen(String today, int regen, int regenBelow, int threshold, int activity) {
        // The day is recorded before the amount is checked. Calling again the same day returns 0,
        // even if the first call gave nothing because the tier amount was 0 or the score was
        // capped.
        if (today.equals(lastReputationRegainDay)) return 0;
        lastReputationRegainDay = today;
        // The tiers are checked in order: below threshold, then below DEFAULT_REPUTATION, else the
        // activity amount. If threshold is at least DEFAULT_REPUTATION, the middle tier is never
        // reached.
        int amount = this.validatorReputation < threshold
                ? regenBelow
                : (this.validatorReputation < DEFAULT_REPUTATION ? regen : activity);
        if (amount <= 0) return 0;
        int before = this.validatorReputation;
        setValidatorReputation(this.validatorReputation + amount);
        // The return value is the real gain after clamping. Example: 990 plus 50 is clamped to
        // 1000 and returns 10.
        return this.validatorReputation - before;
    }

    /** Nombre TOTAL de likes reçus. */
    public int getLikes() { int total = 0; for (int n : likedBy.values()) total += n; return total; }

    /** Vrai si {@code uuid} a déjà liké ce joueur. */
    public boolean isLikedBy(UUID uuid) { return likedBy.getOrDefault(uuid, 0) > 0; }

    /** Nombre de likes posés par {@code uuid} pour ce joueur (0 s'il ne l'a jamais liké). */
    public int getLikesFrom(UUID uuid) { return likedBy.getOrDefault(uuid, 0); }

    /** Table des likes reçus : liker → nombre de likes donnés à ce joueur. */
    public Map<UUID, Integer> getLikedBy() { return likedBy; }

    /** Ajoute un like de {@code uuid} à ce joueur. Renvoie le total pour ce donneur. */
    public int addLike(UUID uuid) {
        int n = likedBy.getOrDefault(uuid, 0) + 1;
        likedBy.put(uuid, n);
        return n;
    }

    /** Likes sortants posés AUJOURD'HUI (0 si jour différent). */
    public int getLikesGivenToday(String today) {
        return today.equals(lastLikeDay) ? likesGivenToday : 0;
    }

    /** Journalise un like sortant pour le quota quotidien (reset au changement de jour). */
    public void registerLikeGiven(String today) {
        if (!today.equals(lastLikeDay)) { lastLikeDay = today; likesGivenToday = 0; }
        likesGivenToday++;
    }

    // ---- Civisme --------------------------------------------------

    public int getCivismeScore() { return civismeScore; }
    public void setCivismeScore(int v) { this.civismeScore = Math.max(0, Math.min(MAX_CIVISME, v)); }

    /** Applique une pénalité. Renvoie le delta réellement appliqué. */
    public int penalizeCivisme(int amount) {
        // A negative amount is refused, so this cannot be used to raise civisme. The return value
        // is the real drop after the floor at 0.
        if (amount <= 0) return 0;
        int before = civismeScore;
        setCivismeScore(civismeScore - amount);
        return before - civismeScore;
    }

    /** Applique un bonus. Renvoie le delta réellement appliqué. */
    public int restoreCivisme(int amount) {
        if (amount <= 0) return 0;
        int before = civismeScore;
        setCivismeScore(civismeScore + amount);
        return civismeScore - before;
    }

    public boolean isCivismeFrozen() { return Civisme.isFrozen(civismeScore); }

    public java.util.List<Sanction> getSanctions() { return sanctions; }

    public Sanction getSanction(long id) {
        for (Sanction s : sanctions) if (s.id == id) return s;
        return null;
    }

    public Sanction addSanction(Sanction.Type type, UUID staff, String staffName, String reason,
                                long issuedAt, long durationMs, int civismeCost) {
        // The id is taken from the counter and post-incremented, so ids are never reused within a
        // session.
        Sanction s = new Sanction(nextSanctionId++, type, staff, staffName, reason, issuedAt, durationMs, civismeCost);
        sanctions.add(s);
        return s;
    }

    /** Sanctions NON graciées émises dans les {@code windowMs} dernières ms. */
    public int recentSanctionCount(long now, long windowMs) {
        // The window bound is inclusive: a sanction issued exactly windowMs ago still counts.
        long since = now - windowMs;
        int n = 0;
        for (Sanction s : sanctions) {
            if (!s.pardoned && s.issuedAt >= since) n++;
        }
        return n;
    }

    /** Mute effectivement actif à {@code now} (celui qui expire le plus tard), ou null. */
    public Sanction activeMute(long now) {
        Sanction best = null;
        for (Sanction s : sanctions) {
            if (s.type == Sanction.Type.MUTE && s.isEnforcedAt(now)) {
                // When several mutes are enforced at once, the one expiring last wins, so its
                // expiry is the real end of the mute.
                if (best == null || s.expiresAt() > best.expiresAt()) best = s;
            }
        }
        return best;
    }

    /** Ban (TEMPBAN ou BAN) effectivement actif à {@code now}, ou null. */
    public Sanction activeBan(long now) {
        Sanction best = null;
        for (Sanction s : sanctions) {
            // TEMPBAN and BAN compete together; the enforced one with the latest expiresAt is
            // reported.
            if ((s.type == Sanction.Type.TEMPBAN || s.type == Sanction.Type.BAN) && s.isEnforcedAt(now)) {
                if (best == null || s.expiresAt() > best.expiresAt()) best = s;
            }
        }
        return best;
    }

    public boolean isMuted(long now) { return activeMute(now) != null; }

    public boolean isBanned(long now) { return activeBan(now) != null; }

    /** Badges d'événement : eventId -> scans. */
    public Map<String, Integer> getEventBadges() { return eventBadges; }

    /** Ajoute un scan pour l'{@code eventId} ; renvoie le total possédé (cumulatif). */
    public int addEventBadge(String id) {
        if (id == null || id.isEmpty()) return 0;
        int n = eventBadges.getOrDefault(id, 0) + 1;
        eventBadges.put(id, n);
        return n;
    }

    /** Nombre total de badges d'événement possédés (somme des scans, cumulatif). */
    public int getEventBadgeTotal() {
        int t = 0; for (int n : eventBadges.values()) t += n; return t;
    }

    /** Sauvegardes de position nommées. */
    public Map<String, HomeLocation> getHomes() { return homes; }
    /**
     * Home names are case-insensitive; keys are stored lowercased. A null name returns null here
     * and false in removeHome.
     */
    public HomeLocation getHome(String name) { return name == null ? null : homes.get(name.toLowerCase()); }
    /**
     * Unlike the getter, a null name is not guarded here; toLowerCase is called on it directly.
     */
    public void setHome(String name, HomeLocation loc) { homes.put(name.toLowerCase(), loc); }
    public boolean removeHome(String name) { return name != null && homes.remove(name.toLowerCase()) != null; }

    /** True seulement si une position a déjà été enregistrée. */
    public boolean hasLastPosition() { return lastDim != null && !lastDim.isEmpty(); }

    /**
     * Régénération civisme journalière. Idempotent par jour : ne fait rien si déjà appliqué
     * aujourd'hui OU si le score est déjà à {@link #MAX_CIVISME}. Au moins une sanction non
     * graciée dans les {@code recidivistWindowMs} dernières ms → applique
     * {@code recidivistHealPerDay} au lieu de {@code healPerDay}.
     *
     * @param today                 jour courant
     * @param now                   timestamp courant en ms pour le calcul de la fenêtre récidive
     * @param healPerDay            points regagnés par jour normalement
     * @param recidivistHealPerDay  points regagnés par jour en cas de récidive
     * @param recidivistWindowMs    largeur de la fenêtre récidive (ms)
     * @return points réellement regagnés (0 si idempotent ou plafond atteint)
     */
    public int applyDailyCivismeHeal(String today, long now,
                                     int healPerDay, int recidivistHealPerDay, long recidivistWindowMs) {
        // The day is marked before the cap check, so a player already at MAX_CIVISME still uses up
        // today's heal.
        if (today.equals(lastCivismeHealDay)) return 0;
        lastCivismeHealDay = today;
        if (civismeScore >= MAX_CIVISME) return 0;
        // A single non-pardoned sanction inside the window is enough to switch to the recidivist
        // rate.
        int amount = recentSanctionCount(now, recidivistWindowMs) > 0 ? recidivistHealPerDay : healPerDay;
        return restoreCivisme(amount);
    }

    public String getSelectedTitle() { return selectedTitle; }
    public void setSelectedTitle(String selectedTitle) { this.selectedTitle = selectedTitle == null ? "" : selectedTitle; }
    public boolean isGlowEnabled() { return glowEnabled; }
    public boolean isParticlesEnabled() { return particlesEnabled; }
    public void setGlowEnabled(boolean v) { this.glowEnabled = v; }
    public void setParticlesEnabled(boolean v) { this.particlesEnabled = v; }
    public String getTrailStyle() { return trailStyle; }
    public void setTrailStyle(String id) { this.trailStyle = (id == null || id.isEmpty()) ? "auto" : id; }
    public String getGroundStyle() { return groundStyle; }
    public void setGroundStyle(String id) { this.groundStyle = (id == null || id.isEmpty()) ? "none" : id; }

    public int[] trailColorsArray() { return toArray(trailColors); }
    public int[] groundColorsArray() { return toArray(groundColors); }
    public boolean isTrailRainbow() { return trailRainbow; }
    public void setTrailRainbow(boolean v) { this.trailRainbow = v; }
    public boolean isGroundRainbow() { return groundRainbow; }
    public void setGroundRainbow(boolean v) { this.groundRainbow = v; }

    /** Vide la palette de la traînée. */
    public void clearTrailColors() { trailColors.clear(); }
    /** Vide la palette de l'effet au sol. */
    public void clearGroundColors() { groundColors.clear(); }

    /** Bascule une couleur dans la palette de la traînée (max 6 ; vrai = ajoutée, faux = retirée). */
    public boolean toggleTrailColor(int color) { return togglePalette(trailColors, color); }
    /** Bascule une couleur dans la palette de l'effet au sol (max 6 ; vrai = ajoutée, faux = retirée). */
    public boolean toggleGroundColor(int color) { return togglePalette(groundColors, color); }

    // Corps du joueur
    public String getBodyStyle() { return bodyStyle; }
    public void setBodyStyle(String id) { this.bodyStyle = (id == null || id.isEmpty()) ? "none" : id; }
    public int[] bodyColorsArray() { return toArray(bodyColors); }
    public boolean isBodyRainbow() { return bodyRainbow; }
    public void setBodyRainbow(boolean v) { this.bodyRainbow = v; }
    public void clearBodyColors() { bodyColors.clear(); }
    public boolean toggleBodyColor(int color) { return togglePalette(bodyColors, color); }

    // Mort (kill)
    public String getKillStyle() { return killStyle; }
    public void setKillStyle(String id) { this.killStyle = (id == null || id.isEmpty()) ? "eclat" : id; }
    public int[] killColorsArray() { return toArray(killColors); }
    public boolean isKillRainbow() { return killRainbow; }
    public void setKillRainbow(boolean v) { this.killRainbow = v; }
    public void clearKillColors() { killColors.clear(); }
    public boolean toggleKillColor(int color) { return togglePalette(killColors, color); }

    // Animations d'action (passives)
    public String getActionStyle() { return actionStyle; }
    public void setActionStyle(String id) { this.actionStyle = (id == null || id.isEmpty()) ? "classique" : id; }
    public int[] actionColorsArray() { return toArray(actionColors); }
    public boolean isActionRainbow() { return actionRainbow; }
    /** Taux global des particules, borné 0..4. */
    public int getFxRate() { return fxRate; }
    public void setFxRate(int v) { this.fxRate = Math.max(0, Math.min(4, v)); }
    public void setActionRainbow(boolean v) { this.actionRainbow = v; }
    public void clearActionColors() { actionColors.clear(); }
    public boolean toggleActionColor(int color) { return togglePalette(actionColors, color); }

    /** Effets débloqués (clés "<catégorie>:<id>"). */
    public Set<String> getCosmeticUnlocks() { return cosmeticUnlocks; }
    public boolean hasCosmeticUnlock(String key) { return key != null && cosmeticUnlocks.contains(key); }
    public boolean addCosmeticUnlock(String key) { return key != null && !key.isEmpty() && cosmeticUnlocks.add(key); }

    private static boolean togglePalette(List<Integer> list, int color) {
        // Only the low 24 RGB bits are kept, so 0xFF112233 and 0x112233 count as the same colour
        // when toggling.
        color &= 0xFFFFFF;
        // The cast to Integer makes this remove by value rather than by index. Without it the
        // colour would be read as a position and usually throw.
        if (list.remove((Integer) color)) return false;
        // The palette holds at most 6 colours. When a seventh is added, the oldest at index 0 is
        // dropped first, so the order is oldest to newest.
        if (list.size() >= Cosmetics.MAX_PALETTE) list.remove(0); // borne : la plus ancienne cède la place
        list.add(color);
        return true;
    }

    private static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i);
        return a;
    }
    public String getEmblem() { return emblem; }
    public void setEmblem(String id) { this.emblem = (id == null || id.isEmpty()) ? "none" : id; }

    /** Nom animé. */
    public boolean isAnimatedName() { return animatedName; }
    public void setAnimatedName(boolean v) { this.animatedName = v; }
    public List<Integer> getAnimatedNameColors() { return animatedNameColors; }
    public int[] animatedNameColorsArray() {
        int[] a = new int[animatedNameColors.size()];
        for (int i = 0; i < a.length; i++) a[i] = animatedNameColors.get(i);
        return a;
    }

    /** Bascule une couleur dans la palette du nom animé (vrai = ajoutée, faux = retirée). */
    public boolean toggleAnimatedNameColor(int color) {
        // Same masking as the other palettes, but this palette has no size cap and can grow
        // without limit.
        color &= 0xFFFFFF;
        if (animatedNameColors.remove((Integer) color)) return false;
        animatedNameColors.add(color);
        return true;
    }
    public void clearAnimatedNameColors() { animatedNameColors.clear(); }

    /** Aura sur le corps ('bodyAura'). */
    public boolean isBodyAuraEnabled() { return bodyAuraEnabled; }

    public void setBodyAuraEnabled(boolean v) { this.bodyAuraEnabled = v; }
    public int getAuraColor() { return auraColor; }
    public void setAuraColor(int rgb) { this.auraColor = rgb; }
    public String getGemStyle() { return gemStyle; }
    public void setGemStyle(String id) { this.gemStyle = (id == null || id.isEmpty()) ? "default" : id; }

    /** Les familiers suivent le joueur (toggle /fx). */
    public boolean isFamiliarActive() { return familiarActive; }

    public void setFamiliarActive(boolean v) { this.familiarActive = v; }
    public String getFamiliarFormation() { return familiarFormation; }
    public void setFamiliarFormation(String id) { this.familiarFormation = (id == null || id.isEmpty()) ? "v" : id; }

    /** Style propre à chaque familier (id → style). */
    public Map<String, FamiliarStyle> getFamiliarStyles() { return familiarStyles; }

    /** Style d'UN familier — les défauts s'il n'a jamais été réglé. */
    public FamiliarStyle getFamiliarStyle(String id) {
        // An unset familiar gets a fresh default that is not stored. Changes to it are lost; use
        // mutableFamiliarStyle to persist them.
        FamiliarStyle s = familiarStyles.get(id);
        return s != null ? s : new FamiliarStyle();
    }

    public FamiliarStyle mutableFamiliarStyle(String id) {
        // Creates and stores a default entry on first access, so later edits are kept.
        return familiarStyles.computeIfAbsent(id, k -> new FamiliarStyle());
    }

    /** Ids des familiers actuellement ACTIVÉS. */
    public Set<String> getEnabledFamiliars() {
        Set<String> on = new HashSet<>();
        for (Map.Entry<String, FamiliarStyle> e : familiarStyles.entrySet()) {
            if (e.getValue().enabled) on.add(e.getKey());
        }
        return on;
    }

    public boolean isFamiliarEnabled(String id) {
        FamiliarStyle s = familiarStyles.get(id);
        return s != null && s.enabled;
    }

    /** Active/retire un familier de la formation. */
    public void setFamiliarEnabled(String id, boolean on) { mutableFamiliarStyle(id).enabled = on; }

    public boolean toggleFamiliarEnabled(String id) {
        FamiliarStyle s = mutableFamiliarStyle(id);
        s.enabled = !s.enabled;
        return s.enabled;
    }
    public UUID getMentor() { return mentor; }
    public void setMentor(UUID mentor) { this.mentor = mentor; }

    /** Défi hebdo — baseline semaine. */
    public String getWeeklyBaselineWeek() { return weeklyBaselineWeek; }
    public long getWeeklyBaselineValue() { return weeklyBaselineValue; }
    public void setWeeklyBaseline(String week, long value) { this.weeklyBaselineWeek = week; this.weeklyBaselineValue = value; }
    public String getWeeklyClaimedWeek() { return weeklyClaimedWeek; }
    public void setWeeklyClaimedWeek(String week) { this.weeklyClaimedWeek = week; }

    public UUID getPlayerUuid() { return playerUuid; }
    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }

    public int getGradeIndex() { return gradeIndex; }
    public void setGradeIndex(int gradeIndex) { this.gradeIndex = gradeIndex; }

    public VipTier getVipTier() { return vipTier; }
    public void setVipTier(VipTier vipTier) { this.vipTier = vipTier; }

    public long getVipExpiry() { return vipExpiry; }
    public void setVipExpiry(long vipExpiry) { this.vipExpiry = vipExpiry; }
    /**
     * An expiry of 0 is permanent and never expires; otherwise VIP ends at the stored millisecond.
     */
    public boolean isVipExpired() { return vipExpiry > 0 && System.currentTimeMillis() >= vipExpiry; }

    public StaffRank getStaffRank() { return staffRank; }
    public void setStaffRank(StaffRank staffRank) { this.staffRank = staffRank; }

    public long getLastPeerValidationAt() { return lastPeerValidationAt; }
    public void setLastPeerValidationAt(long lastPeerValidationAt) { this.lastPeerValidationAt = lastPeerValidationAt; }

    public long getLastPeerValidationReceivedAt() { return lastPeerValidationReceivedAt; }
    public void setLastPeerValidationReceivedAt(long lastPeerValidationReceivedAt) { this.lastPeerValidationReceivedAt = lastPeerValidationReceivedAt; }

    public long getStat(StatType type) {
        return stats.getOrDefault(type, 0L);
    }

    public void setStat(StatType type, long value) {
        stats.put(type, value);
    }

    public void addStat(StatType type, long amount) {
        stats.merge(type, amount, Long::sum);
    }

    public EnumMap<StatType, Long> getStats() {
        return stats;
    }

    /** File d'attente des récompenses de vote (commandes templates). */
    public List<String> getPendingVoteRewards() { return pendingVoteRewards; }

    public void queuePendingVoteReward(String commandTemplate) {
        pendingVoteRewards.add(commandTemplate);
    }

    public Set<Long> getVisitedChunks() {
        return visitedChunks;
    }

    public void addVisitedChunk(long chunkKey) {
        // The stat is updated only when the chunk key is new, so revisiting a chunk leaves the
        // count unchanged.
        if (visitedChunks.add(chunkKey)) {
            stats.put(StatType.UNIQUE_CHUNKS_VISITED, (long) visitedChunks.size());
        }
    }

    public Set<String> getLoginDays() {
        return loginDays;
    }

    public void addLoginDay(String dayStr) {
        // A repeated day string leaves the set and the stat untouched.
        if (loginDays.add(dayStr)) {
            stats.put(StatType.DISTINCT_LOGIN_DAYS, (long) loginDays.size());
        }
    }

    public long getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    public void setLastLoginTimestamp(long lastLoginTimestamp) {
        this.lastLoginTimestamp = lastLoginTimestamp;
    }

    public long getLastLogoutTimestamp() { return lastLogoutTimestamp; }
    public void setLastLogoutTimestamp(long t) { lastLogoutTimestamp = t; }

    public String getLastDim() { return lastDim; }
    public double getLastX() { return lastX; }
    public double getLastY() { return lastY; }
    public double getLastZ() { return lastZ; }
    public float getLastYaw() { return lastYaw; }
    public float getLastPitch() { return lastPitch; }
    public void setLastPosition(String dim, double x, double y, double z, float yaw, float pitch) {
        this.lastDim = dim == null ? "" : dim;
        this.lastX = x; this.lastY = y; this.lastZ = z;
        this.lastYaw = yaw; this.lastPitch = pitch;
    }

    public long getLastVerificationCallAt() { return lastVerificationCallAt; }
    public void setLastVerificationCallAt(long t) { lastVerificationCallAt = t; }
    public String getLastCalledObjectiveId() { return lastCalledObjectiveId; }
    public void setLastCalledObjectiveId(String id) { lastCalledObjectiveId = id == null ? "" : id; }

    /** Vrai si un point de retour a été sauvegardé au /goto. */
    public boolean hasReturnPoint() { return hasReturnPoint; }
    public String getReturnDim() { return returnDim; }
    public double getReturnX() { return returnX; }
    public double getReturnY() { return returnY; }
    public double getReturnZ() { return returnZ; }
    public float getReturnYaw() { return returnYaw; }
    public float getReturnPitch() { return returnPitch; }
    public void setReturnPoint(String dim, double x, double y, double z, float yaw, float pitch) {
        // The flag is set alongside the data. clearReturnPoint resets only the flag and leaves the
        // old coordinates in place.
        this.hasReturnPoint = true;
        this.returnDim = dim; this.returnX = x; this.returnY = y; this.returnZ = z;
        this.returnYaw = yaw; this.returnPitch = pitch;
    }
    public void clearReturnPoint() { this.hasReturnPoint = false; }

    /** Propriétaire de l'objectif visé par le téléport en attente, ou null. */
    public UUID getGotoOwner() { return gotoOwner; }
    /** Id de l'objectif visé par le téléport en attente ("" si aucun). */
    public String getGotoObjective() { return gotoObjective; }
    public void setGotoTarget(UUID owner, String objectiveId) {
        this.gotoOwner = owner; this.gotoObjective = objectiveId == null ? "" : objectiveId;
    }
    public void clearGotoTarget() { this.gotoOwner = null; this.gotoObjective = ""; }

    /** Moment (ms) du retour différé programmé, 0 = aucun. */
    public long getScheduledReturnAt() { return scheduledReturnAt; }
    public void setScheduledReturnAt(long whenMs) { this.scheduledReturnAt = whenMs; }
    public void clearScheduledReturn() { this.scheduledReturnAt = 0L; }

    public double getLastKnownBalance() { return lastKnownBalance; }
    public void setLastKnownBalance(double lastKnownBalance) { this.lastKnownBalance = lastKnownBalance; }

    public void validateObjective(String id) { validatedObjectives.add(id); }

    /** Retire un objectif précédemment validé → l'objectif redevient faisable. */
    public void unvalidateObjective(String id) { validatedObjectives.remove(id); }

    public boolean isObjectiveValidated(String id) { return validatedObjectives.contains(id); }
    public Set<String> getValidatedObjectives() { return validatedObjectives; }

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("uuid", playerUuid.toString());
        obj.addProperty("name", playerName);
        obj.addProperty("gradeIndex", gradeIndex);
        if (vipTier != VipTier.NONE) obj.addProperty("vipTier", vipTier.getId());
        if (vipExpiry > 0) obj.addProperty("vipExpiry", vipExpiry);
        if (staffRank != StaffRank.NONE) obj.addProperty("staffRank", staffRank.getId());
        if (lastPeerValidationAt > 0) obj.addProperty("lastPeerValidationAt", lastPeerValidationAt);
        if (lastPeerValidationReceivedAt > 0) obj.addProperty("lastPeerValidationReceivedAt", lastPeerValidationReceivedAt);
        obj.addProperty("lastLogin", lastLoginTimestamp);
        if (lastLogoutTimestamp > 0) obj.addProperty("lastLogout", lastLogoutTimestamp);
        if (hasLastPosition()) {
            JsonObject pos = new JsonObject();
            pos.addProperty("dim", lastDim);
            pos.addProperty("x", lastX);
            pos.addProperty("y", lastY);
            pos.addProperty("z", lastZ);
            pos.addProperty("yaw", lastYaw);
            pos.addProperty("pitch", lastPitch);
            obj.add("lastPos", pos);
        }

        JsonObject statsObj = new JsonObject();
        for (Map.Entry<StatType, Long> entry : stats.entrySet()) {
            statsObj.addProperty(entry.getKey().name(), entry.getValue());
        }
        obj.add("stats", statsObj);

        // Login days as string array
        JsonArray loginDaysArr = new JsonArray();
        for (String day : loginDays) {
            loginDaysArr.add(day);
        }
        obj.add("loginDays", loginDaysArr);

        // Validated objective ids
        JsonArray objectivesArr = new JsonArray();
        for (String id : validatedObjectives) {
            objectivesArr.add(id);
        }
        obj.add("validatedObjectives", objectivesArr);
        // Récompenses de vote en attente
        if (!pendingVoteRewards.isEmpty()) {
            JsonArray pendingArr = new JsonArray();
            for (String cmd : pendingVoteRewards) pendingArr.add(cmd);
            obj.add("pendingVoteRewards", pendingArr);
        }
        // Réputation (omis si valeur par défaut)
        if (validatorReputation != DEFAULT_REPUTATION) obj.addProperty("validatorReputation", validatorReputation);
        if (!lastReputationRegainDay.isEmpty()) obj.addProperty("lastReputationRegainDay", lastReputationRegainDay);
        // Likes attribués (donneur → nombre) + quota quotidien
        if (!likedBy.isEmpty()) {
            JsonObject likedObj = new JsonObject();
            for (Map.Entry<UUID, Integer> e : likedBy.entrySet()) {
                // Only positive counts are written, and the object is omitted entirely if none
                // remain.
                if (e.getValue() != null && e.getValue() > 0) {
                    likedObj.addProperty(e.getKey().toString(), e.getValue());
                }
            }
            if (likedObj.size() > 0) obj.add("likedBy", likedObj);
        }
        // The like quota is saved only while it is non-zero; a reload then starts the day at 0.
        if (likesGivenToday > 0 && !lastLikeDay.isEmpty()) {
            obj.addProperty("lastLikeDay", lastLikeDay);
            obj.addProperty("likesGivenToday", likesGivenToday);
        }

        // Submissions in flight (objectifs en cours de vote)
        if (!submissions.isEmpty()) {
            JsonObject subsObj = new JsonObject();
            for (Map.Entry<String, Submission> e : submissions.entrySet()) {
                Submission s = e.getValue();
                JsonObject so = new JsonObject();
                so.addProperty("dim", s.dimension);
                so.addProperty("x", s.x);
                so.addProperty("y", s.y);
                so.addProperty("z", s.z);
                so.addProperty("createdAt", s.createdAt);
                if (s.calledAt > 0) so.addProperty("calledAt", s.calledAt);
                JsonObject votesObj = new JsonObject();
                for (Map.Entry<UUID, Boolean> v : s.votes.entrySet()) {
                    votesObj.addProperty(v.getKey().toString(), v.getValue());
                }
                so.add("votes", votesObj);
                if (!s.voteCosts.isEmpty()) {
                    JsonObject costsObj = new JsonObject();
                    for (Map.Entry<UUID, Integer> v : s.voteCosts.entrySet())
                        costsObj.addProperty(v.getKey().toString(), v.getValue());
                    so.add("voteCosts", costsObj);
                }
                subsObj.add(e.getKey(), so);
            }
            obj.add("submissions", subsObj);
        }

        // Historique de VOTE (persiste après décision)
        if (!objectiveVoters.isEmpty()) {
            JsonObject votersObj = new JsonObject();
            for (Map.Entry<String, List<UUID>> e : objectiveVoters.entrySet()) {
                JsonArray arr = new JsonArray();
                for (UUID u : e.getValue()) arr.add(u.toString());
                votersObj.add(e.getKey(), arr);
            }
            obj.add("objectiveVoters", votersObj);
        }

        // Votes given map + daily counter
        if (!votesGivenTo.isEmpty()) {
            JsonObject vg = new JsonObject();
            for (Map.Entry<UUID, Long> e : votesGivenTo.entrySet()) {
                vg.addProperty(e.getKey().toString(), e.getValue());
            }
            obj.add("votesGivenTo", vg);
        }
        // The vote spend is saved only while non-zero, mirroring the like quota.
        if (votesToday > 0 && !lastVoteDay.isEmpty()) {
            obj.addProperty("lastVoteDay", lastVoteDay);
            obj.addProperty("votesToday", votesToday);
        }

        if (!selectedTitle.isEmpty()) obj.addProperty("selectedTitle", selectedTitle);
        if (!glowEnabled) obj.addProperty("glowEnabled", false);
        if (!particlesEnabled) obj.addProperty("particlesEnabled", false);
        if (!"auto".equals(trailStyle)) obj.addProperty("fxTrail", trailStyle);
        if (!"none".equals(groundStyle)) obj.addProperty("fxGround", groundStyle);
        if (!trailColors.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (int c : trailColors) arr.add(c);
            obj.add("fxTrailColors", arr);
        }
        if (trailRainbow) obj.addProperty("fxTrailRainbow", true);
        if (!groundColors.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (int c : groundColors) arr.add(c);
            obj.add("fxGroundColors", arr);
        }
        if (groundRainbow) obj.addProperty("fxGroundRainbow", true);
        // Corps (omis si défaut)
        if (!"none".equals(bodyStyle)) obj.addProperty("fxBody", bodyStyle);
        if (!bodyColors.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (int c : bodyColors) arr.add(c);
            obj.add("fxBodyColors", arr);
        }
        if (bodyRainbow) obj.addProperty("fxBodyRainbow", true);
        // Mort + actions
        if (!"eclat".equals(killStyle)) obj.addProperty("fxKill", killStyle);
        if (!killColors.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (int c : killColors) arr.add(c);
            obj.add("fxKillColors", arr);
        }
        if (killRainbow) obj.addProperty("fxKillRainbow", true);
        if (!"classique".equals(actionStyle)) obj.addProperty("fxAction", actionStyle);
        if (!actionColors.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (int c : actionColors) arr.add(c);
            obj.add("fxActionColors", arr);
        }
        if (actionRainbow) obj.addProperty("fxActionRainbow", true);
        if (fxRate != 2) obj.addProperty("fxRate", fxRate);
        // Effets débloqués
        if (!cosmeticUnlocks.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (String u : cosmeticUnlocks) arr.add(u);
            obj.add("fxUnlocks", arr);
        }
        // A negative auraColor means automatic and is not saved, so any negative value reloads as
        // -1.
        if (auraColor >= 0) obj.addProperty("auraColor", auraColor);
        if (!"default".equals(gemStyle)) obj.addProperty("gemStyle", gemStyle);
        if (!"none".equals(emblem)) obj.addProperty("emblem", emblem);
        if (animatedName) obj.addProperty("animatedName", true);
        // Palette du nom animé
        if (!animatedNameColors.isEmpty()) {
            JsonArray colArr = new JsonArray();
            for (int c : animatedNameColors) colArr.add(c);
            obj.add("animatedNameColors", colArr);
        }
        if (bodyAuraEnabled) obj.addProperty("bodyAura", true);
        if (familiarActive) obj.addProperty("familiarActive", true);
        if (!"v".equals(familiarFormation)) obj.addProperty("familiarFormation", familiarFormation);
        // Style par familier (seulement les non-défauts)
        if (!familiarStyles.isEmpty()) {
            JsonObject fs = new JsonObject();
            for (Map.Entry<String, FamiliarStyle> e : familiarStyles.entrySet()) {
                // Default styles are not written. A familiar set back to defaults disappears from
                // the save and reloads as absent.
                if (!e.getValue().isDefault()) fs.add(e.getKey(), e.getValue().toJson());
            }
            if (!fs.isEmpty()) obj.add("familiarStyles", fs);
        }
        if (mentor != null) obj.addProperty("mentor", mentor.toString());
        if (!weeklyBaselineWeek.isEmpty()) {
            obj.addProperty("weeklyBaselineWeek", weeklyBaselineWeek);
            obj.addProperty("weeklyBaselineValue", weeklyBaselineValue);
        }
        if (!weeklyClaimedWeek.isEmpty()) obj.addProperty("weeklyClaimedWeek", weeklyClaimedWeek);
        // Civisme — score omis si défaut.
        if (civismeScore != DEFAULT_CIVISME) obj.addProperty("civismeScore", civismeScore);
        if (!lastCivismeHealDay.isEmpty()) obj.addProperty("lastCivismeHealDay", lastCivismeHealDay);
        if (!sanctions.isEmpty()) {
            // The counter is written only when sanctions exist. With an empty list the reload
            // recomputes it as 1, so ids of deleted sanctions can be reissued once the list is
            // empty.
            obj.addProperty("nextSanctionId", nextSanctionId);
            JsonArray sanctionsArr = new JsonArray();
            for (Sanction s : sanctions) sanctionsArr.add(s.toJson());
            obj.add("sanctions", sanctionsArr);
        }
        // Badges d'événement : eventId -> scans (omis si vide)
        if (!eventBadges.isEmpty()) {
            JsonObject badgesObj = new JsonObject();
            for (Map.Entry<String, Integer> e : eventBadges.entrySet()) {
                if (e.getValue() != null && e.getValue() > 0) {
                    badgesObj.addProperty(e.getKey(), e.getValue());
                }
            }
            if (badgesObj.size() > 0) obj.add("eventBadges", badgesObj);
        }
        // Sauvegardes de position
        if (!homes.isEmpty()) {
            JsonObject homesObj = new JsonObject();
            for (Map.Entry<String, HomeLocation> e : homes.entrySet()) {
                homesObj.add(e.getKey(), e.getValue().toJson());
            }
            obj.add("homes", homesObj);
        }

        return obj;
    }

    public JsonArray chunksToJson() {
        JsonArray arr = new JsonArray();
        for (long chunk : visitedChunks) {
            arr.add(chunk);
        }
        return arr;
    }

    public static PlayerRankData fromJson(JsonObject obj) {
        UUID uuid = UUID.fromString(obj.get("uuid").getAsString());
        String name = obj.has("name") ? obj.get("name").getAsString() : "Unknown";
        PlayerRankData data = new PlayerRankData(uuid, name);

        data.gradeIndex = obj.has("gradeIndex") ? obj.get("gradeIndex").getAsInt() : 0;
        if (obj.has("vipTier")) data.vipTier = VipTier.fromId(obj.get("vipTier").getAsString());
        if (obj.has("vipExpiry")) data.vipExpiry = obj.get("vipExpiry").getAsLong();
        if (obj.has("staffRank")) data.staffRank = StaffRank.fromId(obj.get("staffRank").getAsString());
        if (obj.has("lastPeerValidationAt")) data.lastPeerValidationAt = obj.get("lastPeerValidationAt").getAsLong();
        if (obj.has("lastPeerValidationReceivedAt")) data.lastPeerValidationReceivedAt = obj.get("lastPeerValidationReceivedAt").getAsLong();
        if (obj.has("lastLogout")) data.lastLogoutTimestamp = obj.get("lastLogout").getAsLong();
        if (obj.has("lastPos")) {
            JsonObject pos = obj.getAsJsonObject("lastPos");
            data.setLastPosition(
                    pos.get("dim").getAsString(),
                    pos.get("x").getAsDouble(),
                    pos.get("y").getAsDouble(),
                    pos.get("z").getAsDouble(),
                    pos.get("yaw").getAsFloat(),
                    pos.get("pitch").getAsFloat());
        }
        // Without a stored login, the load time is used as the last login.
        data.lastLoginTimestamp = obj.has("lastLogin") ? obj.get("lastLogin").getAsLong() : System.currentTimeMillis();

        // Stats
        if (obj.has("stats")) {
            JsonObject statsObj = obj.getAsJsonObject("stats");
            for (StatType type : StatType.values()) {
                // Only stat names present both in the enum and in the save are read. Unknown keys
                // are ignored and missing ones stay 0 from the constructor.
                if (statsObj.has(type.name())) {
                    // Stat values are loaded as stored. UNIQUE_CHUNKS_VISITED is corrected only
                    // when loadChunksFromJson runs.
                    data.stats.put(type, statsObj.get(type.name()).getAsLong());
                }
            }
        }

        // Login days
        if (obj.has("loginDays")) {
            for (JsonElement elem : obj.getAsJsonArray("loginDays")) {
                data.loginDays.add(elem.getAsString());
            }
            // The login-day count is rebuilt from the set rather than trusted from the stats
            // block. This keeps the stat equal to the set size even if the saved number drifted.
            data.stats.put(StatType.DISTINCT_LOGIN_DAYS, (long) data.loginDays.size());
        }

        // Validated objectives
        if (obj.has("validatedObjectives")) {
            for (JsonElement elem : obj.getAsJsonArray("validatedObjectives")) {
                data.validatedObjectives.add(elem.getAsString());
            }
        }

        // Récompenses de vote en attente
        if (obj.has("pendingVoteRewards")) {
            for (JsonElement elem : obj.getAsJsonArray("pendingVoteRewards")) {
                data.pendingVoteRewards.add(elem.getAsString());
            }
        }

        // Réputation
        if (obj.has("validatorReputation"))
            data.validatorReputation = obj.get("validatorReputation").getAsInt();
        if (obj.has("lastReputationRegainDay"))
            data.lastReputationRegainDay = obj.get("lastReputationRegainDay").getAsString();

        // Likes attribués — nouveau format (objet donneur→nombre) ; l'ancien (tableau de donneurs)
        // est accepté par compatibilité (chaque entrée = 1 like).
        if (obj.has("likedBy")) {
            JsonElement liked = obj.get("likedBy");
            // New format: liker to count, with non-positive or unparsable entries dropped. The
            // older array format counts each listed UUID as one like, and duplicates add up.
            if (liked.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : liked.getAsJsonObject().entrySet()) {
                    try {
                        int n = e.getValue().getAsInt();
                        if (n > 0) data.likedBy.put(UUID.fromString(e.getKey()), n);
                    } catch (IllegalArgumentException | IllegalStateException ignored) {}
                }
            } else if (liked.isJsonArray()) {
                for (JsonElement elem : liked.getAsJsonArray()) {
                    try { data.likedBy.merge(UUID.fromString(elem.getAsString()), 1, Integer::sum); }
                    catch (IllegalArgumentException ignored) {}
                }
            }
        }
        if (obj.has("lastLikeDay")) data.lastLikeDay = obj.get("lastLikeDay").getAsString();
        if (obj.has("likesGivenToday")) data.likesGivenToday = obj.get("likesGivenToday").getAsInt();

        // Submissions in flight (vote pending)
        if (obj.has("submissions")) {
            JsonObject subsObj = obj.getAsJsonObject("submissions");
            for (Map.Entry<String, JsonElement> e : subsObj.entrySet()) {
                JsonObject so = e.getValue().getAsJsonObject();
                Submission s = new Submission(
                        so.has("dim") ? so.get("dim").getAsString() : "minecraft:overworld",
                        so.has("x") ? so.get("x").getAsInt() : 0,
                        so.has("y") ? so.get("y").getAsInt() : 0,
                        so.has("z") ? so.get("z").getAsInt() : 0,
                        so.has("createdAt") ? so.get("createdAt").getAsLong() : 0L);
                if (so.has("calledAt")) s.calledAt = so.get("calledAt").getAsLong();
                if (so.has("votes")) {
                    JsonObject votesObj = so.getAsJsonObject("votes");
                    for (Map.Entry<String, JsonElement> v : votesObj.entrySet()) {
                        // An invalid voter UUID throws here and aborts the whole load, unlike
                        // likes, badges and homes, which skip bad entries.
                        s.votes.put(UUID.fromString(v.getKey()), v.getValue().getAsBoolean());
                    }
                }
                if (so.has("voteCosts")) {
                    JsonObject costsObj = so.getAsJsonObject("voteCosts");
                    for (Map.Entry<String, JsonElement> v : costsObj.entrySet()) {
                        s.voteCosts.put(UUID.fromString(v.getKey()), v.getValue().getAsInt());
                    }
                }
                data.submissions.put(e.getKey(), s);
            }
        }

        // Historique de VOTE (persiste après décision)
        if (obj.has("objectiveVoters")) {
            JsonObject votersObj = obj.getAsJsonObject("objectiveVoters");
            for (Map.Entry<String, JsonElement> e : votersObj.entrySet()) {
                List<UUID> list = new ArrayList<>();
                for (JsonElement elem : e.getValue().getAsJsonArray()) {
                    list.add(UUID.fromString(elem.getAsString()));
                }
                data.objectiveVoters.put(e.getKey(), list);
            }
        }

        // Votes given map
        if (obj.has("votesGivenTo")) {
            JsonObject vg = obj.getAsJsonObject("votesGivenTo");
            for (Map.Entry<String, JsonElement> e : vg.entrySet()) {
                data.votesGivenTo.put(UUID.fromString(e.getKey()), e.getValue().getAsLong());
            }
        }
        if (obj.has("lastVoteDay")) data.lastVoteDay = obj.get("lastVoteDay").getAsString();
        if (obj.has("votesToday")) data.votesToday = obj.get("votesToday").getAsInt();

        if (obj.has("selectedTitle")) data.selectedTitle = obj.get("selectedTitle").getAsString();
        if (obj.has("glowEnabled")) data.glowEnabled = obj.get("glowEnabled").getAsBoolean();
        if (obj.has("particlesEnabled")) data.particlesEnabled = obj.get("particlesEnabled").getAsBoolean();
        // fxTrail/fxGround priment ; sinon conversion des anciennes clés particleStyle/particleShape.
        if (obj.has("fxTrail")) {
            data.trailStyle = obj.get("fxTrail").getAsString();
        } else if (obj.has("particleStyle")) {
            data.trailStyle = Cosmetics.legacyTrail(obj.get("particleStyle").getAsString());
        }
        if (obj.has("fxGround")) {
            data.groundStyle = obj.get("fxGround").getAsString();
        } else if (obj.has("particleShape")) {
            data.groundStyle = Cosmetics.legacyGround(obj.get("particleShape").getAsString());
        }
        if (obj.has("fxTrailColors")) {
            for (JsonElement e : obj.getAsJsonArray("fxTrailColors")) {
                try { data.trailColors.add(e.getAsInt() & 0xFFFFFF); } catch (Exception ignored) {}
            }
        }
        if (obj.has("fxTrailRainbow")) data.trailRainbow = obj.get("fxTrailRainbow").getAsBoolean();
        if (obj.has("fxGroundColors")) {
            for (JsonElement e : obj.getAsJsonArray("fxGroundColors")) {
                try { data.groundColors.add(e.getAsInt() & 0xFFFFFF); } catch (Exception ignored) {}
            }
        }
        if (obj.has("fxGroundRainbow")) data.groundRainbow = obj.get("fxGroundRainbow").getAsBoolean();
        // Corps + mort + actions (absents = défauts)
        if (obj.has("fxBody")) data.bodyStyle = obj.get("fxBody").getAsString();
        if (obj.has("fxBodyColors")) {
            for (JsonElement e : obj.getAsJsonArray("fxBodyColors")) {
                try { data.bodyColors.add(e.getAsInt() & 0xFFFFFF); } catch (Exception ignored) {}
            }
        }
        if (obj.has("fxBodyRainbow")) data.bodyRainbow = obj.get("fxBodyRainbow").getAsBoolean();
        if (obj.has("fxKill")) data.killStyle = obj.get("fxKill").getAsString();
        if (obj.has("fxKillColors")) {
            for (JsonElement e : obj.getAsJsonArray("fxKillColors")) {
                try { data.killColors.add(e.getAsInt() & 0xFFFFFF); } catch (Exception ignored) {}
            }
        }
        if (obj.has("fxKillRainbow")) data.killRainbow = obj.get("fxKillRainbow").getAsBoolean();
        if (obj.has("fxAction")) data.actionStyle = obj.get("fxAction").getAsString();
        if (obj.has("fxActionColors")) {
            for (JsonElement e : obj.getAsJsonArray("fxActionColors")) {
                try { data.actionColors.add(e.getAsInt() & 0xFFFFFF); } catch (Exception ignored) {}
            }
        }
        if (obj.has("fxActionRainbow")) data.actionRainbow = obj.get("fxActionRainbow").getAsBoolean();
        // The rate is loaded through the setter, so an out-of-range stored value is clamped to
        // 0..4.
        if (obj.has("fxRate")) data.setFxRate(obj.get("fxRate").getAsInt());
        if (obj.has("fxUnlocks")) {
            for (JsonElement e : obj.getAsJsonArray("fxUnlocks")) {
                try { data.cosmeticUnlocks.add(e.getAsString()); } catch (Exception ignored) {}
            }
        }
        if (obj.has("auraColor")) data.auraColor = obj.get("auraColor").getAsInt();
        if (obj.has("gemStyle")) data.gemStyle = obj.get("gemStyle").getAsString();
        if (obj.has("emblem")) data.emblem = obj.get("emblem").getAsString();
        if (obj.has("animatedName")) data.animatedName = obj.get("animatedName").getAsBoolean();
        // Palette du nom animé
        if (obj.has("animatedNameColors")) {
            for (JsonElement elem : obj.getAsJsonArray("animatedNameColors")) {
                try { data.animatedNameColors.add(elem.getAsInt() & 0xFFFFFF); } catch (Exception ignored) {}
            }
        }
        if (obj.has("bodyAura")) data.bodyAuraEnabled = obj.get("bodyAura").getAsBoolean();
        if (obj.has("familiarActive")) data.familiarActive = obj.get("familiarActive").getAsBoolean();
        if (obj.has("familiarFormation")) data.familiarFormation = obj.get("familiarFormation").getAsString();
        if (obj.has("familiarStyles")) {
            JsonObject fs = obj.getAsJsonObject("familiarStyles");
            for (Map.Entry<String, JsonElement> e : fs.entrySet()) {
                data.familiarStyles.put(e.getKey(), FamiliarStyle.fromJson(e.getValue().getAsJsonObject()));
            }
        } else if (obj.has("enabledFamiliars")) {
            // Migration : l'ancienne liste d'ids activés → styles activés
            for (JsonElement elem : obj.getAsJsonArray("enabledFamiliars")) {
                data.mutableFamiliarStyle(elem.getAsString()).enabled = true;
            }
        }
        if (obj.has("mentor")) try { data.mentor = UUID.fromString(obj.get("mentor").getAsString()); } catch (Exception ignored) {}
        if (obj.has("weeklyBaselineWeek")) data.weeklyBaselineWeek = obj.get("weeklyBaselineWeek").getAsString();
        if (obj.has("weeklyBaselineValue")) data.weeklyBaselineValue = obj.get("weeklyBaselineValue").getAsLong();
        if (obj.has("weeklyClaimedWeek")) data.weeklyClaimedWeek = obj.get("weeklyClaimedWeek").getAsString();

        // Civisme + sanctions (absents = défauts + sanctions vides)
        if (obj.has("civismeScore")) {
            // A loaded score is clamped like setCivismeScore. A loaded validatorReputation above
            // is assigned without clamping.
            data.civismeScore = Math.max(0, Math.min(MAX_CIVISME, obj.get("civismeScore").getAsInt()));
        }
        if (obj.has("lastCivismeHealDay")) data.lastCivismeHealDay = obj.get("lastCivismeHealDay").getAsString();
        if (obj.has("sanctions")) {
            for (JsonElement elem : obj.getAsJsonArray("sanctions")) {
                try {
                    data.sanctions.add(Sanction.fromJson(elem.getAsJsonObject()));
                } catch (Exception ignored) {
                    // une sanction mal formée n'empêche pas le reste de la save
                }
            }
        }
        // Only sanctions that parsed are counted here; a malformed entry skipped above does not
        // raise the maximum.
        long maxId = 0L;
        for (Sanction s : data.sanctions) if (s.id > maxId) maxId = s.id;
        // The next id is at least one past the highest loaded id, so ids stay strictly increasing
        // even if the stored counter is missing or lower. Example: stored 3 with sanctions 1..7
        // loaded gives 8, and a stored 12 with max id 7 keeps 12.
        data.nextSanctionId = obj.has("nextSanctionId") ? Math.max(obj.get("nextSanctionId").getAsLong(), maxId + 1) : (maxId + 1);

        // Badges d'événement : eventId -> scans. Format actuel = { eventId: count }.
        // Ancien format (tableau d'eventId, 1 badge par id) accepté par compatibilité.
        if (obj.has("eventBadges")) {
            JsonElement badges = obj.get("eventBadges");
            // An array entry repeated n times becomes a count of n. Object values are taken as
            // stored, even 0 or negative, although toJson writes only positive counts.
            if (badges.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : badges.getAsJsonObject().entrySet()) {
                    try { data.eventBadges.put(e.getKey(), e.getValue().getAsInt()); } catch (Exception ignored) {}
                }
            } else if (badges.isJsonArray()) {
                for (JsonElement elem : badges.getAsJsonArray()) {
                    try { data.eventBadges.merge(elem.getAsString(), 1, Integer::sum); } catch (Exception ignored) {}
                }
            }
        }

        // Sauvegardes de position
        if (obj.has("homes")) {
            for (Map.Entry<String, JsonElement> e : obj.getAsJsonObject("homes").entrySet()) {
                // Home keys are loaded as stored, with no lowercasing; they were lowercased when
                // saved through setHome. A malformed entry is skipped.
                try { data.homes.put(e.getKey(), HomeLocation.fromJson(e.getValue().getAsJsonObject())); }
                catch (Exception ignored) {}
            }
        }

        return data;
    }

    public void loadChunksFromJson(JsonArray arr) {
        visitedChunks.clear();
        for (JsonElement elem : arr) {
            visitedChunks.add(elem.getAsLong());
        }
        // The chunk count stat is recomputed after a full reload so it always matches the set just
        // loaded. The set is cleared first, so calling this twice does not accumulate chunks.
        stats.put(StatType.UNIQUE_CHUNKS_VISITED, (long) visitedChunks.size());
    }

    // --- Network Sync ---

    public void encode(RegistryFriendlyByteBuf buf) {
        // Tiers are sent by ordinal, so both sides need the same enum order.
        buf.writeInt(gradeIndex);
        buf.writeInt(vipTier.ordinal());
        buf.writeLong(vipExpiry);
        buf.writeInt(staffRank.ordinal());
        // Write all stats
        for (StatType type : StatType.values()) {
            buf.writeLong(stats.getOrDefault(type, 0L));
        }
        // Write validated objectives
        buf.writeInt(validatedObjectives.size());
        for (String id : validatedObjectives) {
            buf.writeUtf(id);
        }
    }

    public static PlayerRankData decode(RegistryFriendlyByteBuf buf, UUID uuid, String name) {
        // Only the synced subset is filled; every other field keeps its constructor default.
        PlayerRankData data = new PlayerRankData(uuid, name);
        data.gradeIndex = buf.readInt();
        data.vipTier = VipTier.fromOrdinal(buf.readInt());
        data.vipExpiry = buf.readLong();
        data.staffRank = StaffRank.fromOrdinal(buf.readInt());
        for (StatType type : StatType.values()) {
            data.stats.put(type, buf.readLong());
        }
        int objCount = buf.readInt();
        for (int i = 0; i < objCount; i++) {
            data.validatedObjectives.add(buf.readUtf());
        }
        return data;
    }
}
