package com.solvinix.promotion;

import com.solvinix.Ranks;
import com.solvinix.config.GradeDefinition;
import com.solvinix.config.GradeLoader;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.Reputation;
import com.solvinix.data.StaffRank;
import com.solvinix.data.VipPerks;
import com.solvinix.network.SyncValidationInfoPacket;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Logique de validation par les pairs des objectifs du palier suivant.
 *
 * Un joueur soumet un objectif (avec sa position actuelle) ; les autres
 * joueurs votent pour ou contre. Quorum de validations positives =
 * objectif validé ; seuil de refus atteint = demande retirée.
 *
 * Garde-fous (ignorés pour le staff, sauf auto-vote et vote unique) :
 *  - Un joueur ne peut jamais voter sur sa propre demande.
 *  - Un même validateur ne vote qu'une seule fois par objectif.
 *  - Écart de phase encadré (cf. phaseGapAllows).
 *  - Réciprocité refusée dans une fenêtre configurable.
 *  - Même dimension et rayon de présence autour de la position soumise.
 *  - Réputation minimale et civisme non gelé.
 *  - Chaque vote coûte des points quotidiens (cf. voteCost / dailyBudget).
 */
public class PeerValidationService {

    public static int getMinPhaseDiff() { return Ranks.getConfig().getPeerValidationMinPhaseDiff(); }
    public static int getQuorum() { return Ranks.getConfig().getPeerValidationQuorum(); }
    public static int getRejectThreshold() { return Ranks.getConfig().getPeerValidationRejectThreshold(); }
    public static double getPresenceRadius() { return Ranks.getConfig().getPeerValidationPresenceRadius(); }
    public static long getReciprocityWindowMs() { return Ranks.getConfig().getPeerValidationReciprocityWindowMs(); }
    public static int getDailyVoteQuota() { return Ranks.getConfig().getPeerValidationDailyVoteQuota(); }
    public static int getReputationThreshold() { return Ranks.getConfig().getPeerValidationReputationThreshold(); }
    public static int getReputationPenalty() { return Ranks.getConfig().getPeerValidationReputationPenalty(); }

    /**
     * Points de Validation quotidiens : base fixe + bonus de réputation
     * au-delà du seuil (plafonné à 8) + bonus selon la phase du validateur.
     */
    public static int dailyBudget(int reputation, int validatorPhase) {
        RanksConfig c = Ranks.getConfig();
        // Reputation below the threshold gives no bonus, because of the clamp to 0, and the bonus
        // never exceeds 8. For example, with threshold 10 and divisor 5, a reputation of 37 gives
        // (37 - 10) / 5 = 5 points, and a reputation of 80 gives 14, capped to 8.
        int repBonus = Math.min(8,
            Math.max(0, reputation - getReputationThreshold()) / c.getPeerValidationReputationPointDiv());
        // A negative phase is treated as 0, so the phase bonus is never negative. For example,
        // phase 7 with divisor 3 gives 2.
        int phaseBonus = Math.max(0, validatorPhase) / c.getPeerValidationPhasePointDiv();
        return c.getPeerValidationDailyPointsBase() + repBonus + phaseBonus;
    }

    public static int dailyBudget(PlayerRankData validator) {
        GradeLoader loader = Ranks.getGradeLoader();
        // With no grade loader the validator is treated as phase 0, so only the base and
        // reputation bonuses apply.
        int phase = loader != null ? phaseOf(loader, validator.getGradeIndex()) : 0;
        int budget = dailyBudget(validator.getValidatorReputation(), phase)
            + VipPerks.validationPointsBonus(validator.getVipTier())
            + Reputation.tierIndex(validator.getValidatorReputation());
        // The configured maximum is applied last, so VIP and reputation-tier bonuses can never
        // push the budget past it.
        return Math.min(Ranks.getConfig().getPeerValidationDailyPointsMax(), budget);
    }

    /**
     * Quota quotidien de "likes" d'un joueur : base configurée
     * (peerValidationDailyLikeQuota) + bonus VIP + palier de réputation.
     * Une base <= 0 est renvoyée telle quelle.
     */
    public static int dailyLikeQuota(PlayerRankData data) {
        int base = Ranks.getConfig().getPeerValidationDailyLikeQuota();
        // A base of zero or less is returned without bonuses, so VIP or reputation tiers cannot
        // turn a disabled quota back on.
        if (base <= 0) return base;
        return base + VipPerks.dailyLikeBonus(data.getVipTier()) + Reputation.tierIndex(data.getValidatorReputation());
    }

    /**
     * Pénalité de réputation de validation avec plancher VIP : un VIP
     * protégé ne descend jamais sous le seuil d'accès au vote.
     */
    public static void penalizeWithVipFloor(PlayerRankData data, int amount) {
        // The penalty is applied first and the floor second. A protected VIP is raised to the
        // threshold even if they were already below it before this penalty.
        data.penalizeReputation(amount);
        if (VipPerks.protectsReputationFloor(data.getVipTier())
            && data.getValidatorReputation() < getReputationThreshold()) {
            data.setValidatorReputation(getReputationThreshold());
        }
    }

    /**
     * Coût d'un vote selon l'écart de phase validateur - cible : paliers
     * configurables quand la cible est au même niveau ou en dessous, et
     * deux paliers distincts quand la cible est au-dessus du validateur.
     */
    public static int voteCost(int validatorPhase, int targetPhase) {
        RanksConfig c = Ranks.getConfig();
        // A positive gap means the validator is above the target. The tiers are checked from the
        // widest gap down. For example, with far gap 4 and mid gap 2, a gap of 3 costs the mid
        // price and a gap of 5 costs the far price.
        int gap = validatorPhase - targetPhase;
        if (gap >= c.getPeerValidationCostFarGap()) return c.getPeerValidationCostFar();
        if (gap >= c.getPeerValidationCostMidGap()) return c.getPeerValidationCostMid();
        if (gap >= 0) return c.getPeerValidationCostNear();
        // From here on the target is above the validator. Any distance under the above-far gap
        // falls into the above-mid price.
        int below = -gap;
        if (below >= c.getPeerValidationCostAboveFarGap()) return c.getPeerValidationCostAboveFar();
        return c.getPeerValidationCostAboveMid();
    }

    /**
     * Garde-fou d'écart de phase :
     *  - peerValidationMinPhaseDiff > 0 : le validateur doit être au moins N phases
     *    au-dessus de la cible ;
     *  - sinon : la cible ne doit pas dépasser le validateur de plus de
     *    peerValidationMaxPhasesBelow phases.
     */
    public static boolean phaseGapAllows(int validatorPhase, int targetPhase) {
        RanksConfig c = Ranks.getConfig();
        int gap = validatorPhase - targetPhase;
        int minDiff = c.getPeerValidationMinPhaseDiff();
        // When peerValidationMinPhaseDiff is positive, peerValidationMaxPhasesBelow is ignored
        // entirely. For example, min 2 allows gap 3 and refuses gap 1.
        if (minDiff > 0) return gap >= minDiff;
        // For example, with peerValidationMaxPhasesBelow 2, a target up to 2 phases above the
        // validator is allowed, and 3 phases above is refused.
        return gap >= -c.getPeerValidationMaxPhasesBelow();
    }

    public enum Result {
        OK_PROGRESS,         // vote positif enregistré, quorum pas encore atteint
        OK_COMPLETE,         // vote positif enregistré, objectif validé (quorum atteint)
        OK_REJECT_PROGRESS,  // vote négatif enregistré, refus pas encore atteint
        OK_REJECTED,         // vote négatif enregistré, demande refusée (seuil de refus atteint)
        SUBMITTED,           // soumission faite
        UNSUBMITTED,         // soumission retirée avant verdict
        NOT_SUBMITTED,       // aucune demande en cours pour cet objectif
        ALREADY_VOTED,       // ce validateur a déjà voté sur cet objectif
        TOO_FAR,             // hors du rayon de présence autour de la position soumise
        WRONG_DIMENSION,
        REPUTATION_TOO_LOW,
        QUOTA_EXCEEDED,      // budget quotidien de points insuffisant
        RECIPROCITY,
        PHASE_DIFF_TOO_LOW,
        TARGET_NOT_FOUND,
        OBJECTIVE_NOT_FOUND,
        OBJECTIVE_NOT_FOR_NEXT_GRADE,
        ALREADY_VALIDATED,
        ALREADY_SUBMITTED,   // joueur a déjà cet objectif en demande
        SELF_VALIDATION,     // joueur a tenté de voter pour son propre compte
        CIVISME_FROZEN       // civisme du validateur gelé
    }

    /** Résultat d'un vote : statut + progression (positif = quorum, négatif = refus). */
    public record VoteOutcome(Result result, int current, int required, List<UUID> rewardedVoters) {
        /**
         * Used for refusals and errors: counts are 0/0 and nobody is rewarded.
         */
        public static VoteOutcome of(Result r) { return new VoteOutcome(r, 0, 0, List.of()); }
    }

    /** Joueur éligible à recevoir un vote, avec la position de sa première demande en attente. */
    public record EligibleTarget(UUID uuid, String name, int gradeIndex, List<String> pendingObjectiveIds, String dim, int x, int y, int z) {}

    /**
     * The local ISO date is the key for daily point spending. It changes at the same local
     * midnight that nextDailyResetEpochMs returns.
     */
    private static String today() { return LocalDate.now().toString(); }

    /**
     * Ajoute un objectif du grade suivant aux demandes du joueur en
     * enregistrant sa position actuelle (utilisée pour le rayon de présence).
     */
    public static Result submit(PlayerRankData target, String objectiveId, ServerPlayer targetPlayer) {
        GradeLoader loader = Ranks.getGradeLoader();
        // A missing grade loader is reported as a missing objective.
        if (loader == null) return Result.OBJECTIVE_NOT_FOUND;
        ObjectiveDefinition obj = loader.getObjectiveById(objectiveId);
        if (obj == null) return Result.OBJECTIVE_NOT_FOUND;
        int nextIndex = target.getGradeIndex() + 1;
        // A player at the last grade has no next grade, so nothing can be submitted.
        if (nextIndex >= loader.getGradeCount()) return Result.OBJECTIVE_NOT_FOR_NEXT_GRADE;
        GradeDefinition nextGrade = loader.getGrade(nextIndex);
        if (!obj.gradeId().equals(nextGrade.id())) return Result.OBJECTIVE_NOT_FOR_NEXT_GRADE;
        if (target.isObjectiveValidated(objectiveId)) return Result.ALREADY_VALIDATED;
        if (target.hasSubmission(objectiveId)) return Result.ALREADY_SUBMITTED;

        // This position is stored with the request. Voters later have to be in this dimension and
        // within the presence radius of this point.
        BlockPos pos = targetPlayer.blockPosition();
        String dim = targetPlayer.level().dimension().location().toString();
        target.addSubmission(objectiveId, new PlayerRankData.Submission(
            dim, pos.getX(), pos.getY(), pos.getZ(), System.currentTimeMillis()));
        return Result.SUBMITTED;
    }

    /**
     * Retire une demande en cours et rembourse aux voteurs les points
     * quotidiens dépensés sur cette demande.
     */
    public static Result unsubmit(PlayerRankData target, String objectiveId) {
        if (!target.hasSubmission(objectiveId)) return Result.NOT_SUBMITTED;
        PlayerRankData.Submission submission = target.getSubmission(objectiveId);
        // Refunds run before removal while the submission still holds its vote costs. refundVotes
        // empties that map.
        refundVotes(submission, null);
        target.removeSubmission(objectiveId);
        return Result.UNSUBMITTED;
    }

    /**
     * Rembourse chaque voteur d'une soumission supprimée sans verdict, du
     * montant payé pour son vote. Un joueur non chargé est lu depuis la base,
     * crédité puis sauvegardé ; un joueur en ligne reçoit un message et une
     * resynchronisation de ses infos de validation.
     */
    public static void refundVotes(PlayerRankData.Submission submission, String objectiveName) {
        RanksDatabase db = Ranks.getDatabase();
        // Without a database nothing is refunded and the vote costs stay in place.
        if (submission == null || submission.voteCosts.isEmpty() || db == null) return;
        String today = today();
        MinecraftServer server = Ranks.getServer();
        for (var e : submission.voteCosts.entrySet()) {
            PlayerRankData voter = db.get(e.getKey());
            // "loaded" records whether the voter was in memory. Players read from storage are
            // saved right away, since nothing else will write them back.
            boolean loaded = voter != null;
            if (voter == null) voter = db.loadOffline(e.getKey());
            if (voter == null) continue;
            int refunded = voter.refundDailyPoints(today, e.getValue());
            // A voter who got nothing back receives no message and no save.
            if (refunded <= 0) continue;
            if (!loaded) { db.savePlayerData(voter); continue; }
            ServerPlayer online = server != null ? server.getPlayerList().getPlayer(e.getKey()) : null;
            if (online != null) {
                String about = objectiveName != null ? " pour \u00ab" + objectiveName + "\u00bb" : "";
                online.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("La demande" + about + " s'est terminee sans verdict — "
                        + refunded + (refunded > 1 ? " points" : " point") + " de validation rembourse" + (refunded > 1 ? "s" : "") + ".")
                        .withStyle(ChatFormatting.GREEN)));
                // met à jour immédiatement le budget affiché côté client
                PacketDistributor.sendToPlayer(online, SyncValidationInfoPacket.create(voter));
            }
        }
        // Emptying the costs means a second refund of the same submission pays nothing.
        submission.voteCosts.clear();
    }

    /**
     * Joueurs chargés pouvant recevoir un vote de ce validateur : écart de
     * phase autorisé (ignoré pour le staff) et au moins une demande non
     * validée, pas encore votée par lui et sous le quorum. Triés par grade
     * décroissant.
     */
    public static List<EligibleTarget> getEligibleTargets(PlayerRankData validator) {
        RanksDatabase db = Ranks.getDatabase();
        GradeLoader loader = Ranks.getGradeLoader();
        if (db == null || loader == null) return List.of();
        boolean validatorIsStaff = validator.getStaffRank() != StaffRank.NONE;
        int validatorPhase = phaseOf(loader, validator.getGradeIndex());
        int quorum = getQuorum();

        List<EligibleTarget> out = new java.util.ArrayList<>();
        // Only players currently loaded in memory are offered as targets.
        for (PlayerRankData candidate : db.getAllLoaded()) {
            if (candidate.getPlayerUuid().equals(validator.getPlayerUuid())) continue;
            int candidatePhase = phaseOf(loader, candidate.getGradeIndex());
            if (!validatorIsStaff && !phaseGapAllows(validatorPhase, candidatePhase)) continue;

            List<String> pending = new java.util.ArrayList<>();
            for (var e : candidate.getSubmissions().entrySet()) {
                String objId = e.getKey();
                if (candidate.isObjectiveValidated(objId)) continue;
                PlayerRankData.Submission s = e.getValue();
                // These filters match the duplicate-vote and quorum checks in vote, so listed
                // objectives can still take this validator's vote.
                if (s.votes.containsKey(validator.getPlayerUuid())) continue;
                if (s.approvals() >= quorum) continue;
                pending.add(objId);
            }
            if (pending.isEmpty()) continue;

            // The position shown is that of the first pending entry in the submissions map's
            // iteration order.
            var rep = candidate.getSubmission(pending.get(0));
            String dim = rep != null ? rep.dimension : "minecraft:overworld";
            // Fallback coordinates are used only if that submission cannot be read back.
            int rx = rep != null ? rep.x : 0, ry = rep != null ? rep.y : 0, rz = rep != null ? rep.z : 0;
            out.add(new EligibleTarget(candidate.getPlayerUuid(), candidate.getPlayerName(),
                candidate.getGradeIndex(), pending, dim, rx, ry, rz));
        }
        // Highest grade first.
        out.sort(java.util.Comparator.comparingInt(EligibleTarget::gradeIndex).reversed());
        return out;
    }

    /**
     * Vote sur un objectif précis d'une demande existante. validatorPlayer
     * sert à vérifier la dimension et le rayon de présence.
     */
    public static VoteOutcome vote(PlayerRankData validator, ServerPlayer validatorPlayer, UUID targetUuid, String objectiveId, boolean approve) {
        // The self-vote check comes before the staff exemption, so staff cannot vote on their own
        // requests either.
        if (validator.getPlayerUuid().equals(targetUuid)) return VoteOutcome.of(Result.SELF_VALIDATION);
        RanksDatabase db = Ranks.getDatabase();
        GradeLoader loader = Ranks.getGradeLoader();
        if (db == null || loader == null) return VoteOutcome.of(Result.TARGET_NOT_FOUND);
        PlayerRankData target = db.get(targetUuid);
        if (target == null) return VoteOutcome.of(Result.TARGET_NOT_FOUND);

        ObjectiveDefinition obj = loader.getObjectiveById(objectiveId);
        if (obj == null) return VoteOutcome.of(Result.OBJECTIVE_NOT_FOUND);
        int nextIndex = target.getGradeIndex() + 1;
        if (nextIndex >= loader.getGradeCount()) return VoteOutcome.of(Result.OBJECTIVE_NOT_FOR_NEXT_GRADE);
        if (!obj.gradeId().equals(loader.getGrade(nextIndex).id())) return VoteOutcome.of(Result.OBJECTIVE_NOT_FOR_NEXT_GRADE);
        if (target.isObjectiveValidated(objectiveId)) return VoteOutcome.of(Result.ALREADY_VALIDATED);

        PlayerRankData.Submission s = target.getSubmission(objectiveId);
        if (s == null) return VoteOutcome.of(Result.NOT_SUBMITTED);
        // The single-vote rule applies to staff too.
        if (s.votes.containsKey(validator.getPlayerUuid())) return VoteOutcome.of(Result.ALREADY_VOTED);

        boolean validatorIsStaff = validator.getStaffRank() != StaffRank.NONE;
        long now = System.currentTimeMillis();
        String today = today();
        int cost = 0;
        // The check order decides which refusal the player sees: civisme, reputation, phase,
        // reciprocity, budget, then dimension and distance.
        if (!validatorIsStaff) {
            if (validator.isCivismeFrozen()) return VoteOutcome.of(Result.CIVISME_FROZEN);
            if (validator.getValidatorReputation() < getReputationThreshold()) return VoteOutcome.of(Result.REPUTATION_TOO_LOW);

            int validatorPhase = phaseOf(loader, validator.getGradeIndex());
            int targetPhase = phaseOf(loader, target.getGradeIndex());
            if (!phaseGapAllows(validatorPhase, targetPhase)) return VoteOutcome.of(Result.PHASE_DIFF_TOO_LOW);

            Long reciprocalAt = target.getVotesGivenTo().get(validator.getPlayerUuid());
            // A vote this target gave the validator within the window blocks a vote back.
            if (reciprocalAt != null && now - reciprocalAt < getReciprocityWindowMs()) return VoteOutcome.of(Result.RECIPROCITY);

            cost = voteCost(validatorPhase, targetPhase);
            int budget = dailyBudget(validator);
            // The cost of this vote is counted before comparing. For example, with 7 points used,
            // cost 2 and budget 8, 9 > 8 is refused.
            if (validator.getVotesUsedToday(today) + cost > budget) return VoteOutcome.of(Result.QUOTA_EXCEEDED);

            String validatorDim = validatorPlayer.level().dimension().location().toString();
            if (!validatorDim.equals(s.dimension)) return VoteOutcome.of(Result.WRONG_DIMENSION);
            BlockPos vp = validatorPlayer.blockPosition();
            // The distance uses block coordinates and compares squares, so no square root is
            // needed. For example, radius 16 and offsets 10, 0, 13 give 269 > 256, which is too
            // far.
            double dx = vp.getX() - s.x, dy = vp.getY() - s.y, dz = vp.getZ() - s.z;
            double radius = getPresenceRadius();
            if (dx * dx + dy * dy + dz * dz > radius * radius) return VoteOutcome.of(Result.TOO_FAR);
        }

        // The vote is stored before the counts below are read, so it is included in them.
        s.votes.put(validator.getPlayerUuid(), approve);
        validator.recordVoteGiven(targetUuid, now);
        if (!validatorIsStaff) {
            // Staff spend no points and leave no cost entry, so they are never refunded.
            validator.spendDailyPoints(today, cost);
            // utilisée par refundVotes
            s.voteCosts.put(validator.getPlayerUuid(), cost);
        }

        if (approve) {
            int approvals = s.approvals();
            int required = getQuorum();
            if (approvals >= required) {
                List<UUID> approvers = new java.util.ArrayList<>();
                // Approvers are copied before removeSubmission drops the vote map. They are stored
                // as the objective's voters so revoke can penalize them.
                for (var entry : s.votes.entrySet()) if (Boolean.TRUE.equals(entry.getValue())) approvers.add(entry.getKey());
                target.validateObjective(objectiveId);
                target.setObjectiveVoters(objectiveId, approvers);
                // A request that reaches quorum is removed without a refund; only requests ended
                // with no verdict refund.
                target.removeSubmission(objectiveId);
                List<UUID> rewarded = awardVoteReward(approvers);
                return new VoteOutcome(Result.OK_COMPLETE, approvals, required, rewarded);
            }
            return new VoteOutcome(Result.OK_PROGRESS, approvals, required, List.of());
        }

        int rejections = s.rejections();
        int required = getRejectThreshold();
        if (rejections >= required) {
            List<UUID> rejecters = new java.util.ArrayList<>();
            for (var entry : s.votes.entrySet()) if (Boolean.FALSE.equals(entry.getValue())) rejecters.add(entry.getKey());
            // On rejection the submitting player takes the rejection penalty, still subject to the
            // VIP floor.
            target.removeSubmission(objectiveId);
            int rp = Ranks.getConfig().getPeerValidationRejectionPenalty();
            if (rp > 0) penalizeWithVipFloor(target, rp);
            List<UUID> rewarded = awardVoteReward(rejecters);
            return new VoteOutcome(Result.OK_REJECTED, rejections, required, rewarded);
        }
        return new VoteOutcome(Result.OK_REJECT_PROGRESS, rejections, required, List.of());
    }

    /**
     * Révoque un objectif validé : chaque voteur qui l'avait approuvé perd
     * la pénalité de réputation configurée (avec plancher VIP). Les voteurs
     * sont lus depuis la base puis sauvegardés.
     */
    public static List<UUID> revoke(PlayerRankData target, String objectiveId) {
        RanksDatabase db = Ranks.getDatabase();
        // Voters are read before the objective is unvalidated. A null list means nobody is
        // penalized.
        List<UUID> voters = target.removeObjectiveVoters(objectiveId);
        target.unvalidateObjective(objectiveId);
        target.removeSubmission(objectiveId);
        if (voters != null && db != null) {
            int penalty = getReputationPenalty();
            for (UUID voterId : voters) {
                // Each voter is read from storage and saved right after the penalty.
                PlayerRankData voter = db.loadOffline(voterId);
                if (voter != null) { penalizeWithVipFloor(voter, penalty); db.savePlayerData(voter); }
            }
        }
        return voters != null ? voters : List.of();
    }

    /**
     * Horodatage de fin du cooldown du validateur, ou 0 s'il peut encore
     * voter : quand son budget restant du jour est inférieur au coût
     * configuré, le cooldown dure jusqu'au prochain minuit local.
     */
    public static long getValidatorCooldownExpiry(PlayerRankData validator) {
        // staff : pas de budget quotidien à épuiser, jamais de cooldown.
        if (validator.getStaffRank() != StaffRank.NONE) return 0;
        int budget = dailyBudget(validator);
        int cheapest = Ranks.getConfig().getPeerValidationCostFar();
        // Remaining budget is compared with the far-gap cost. Staff were already excluded above.
        if (budget - validator.getVotesUsedToday(today()) >= cheapest) return 0;
        return nextDailyResetEpochMs();
    }

    /** Horodatage Unix du prochain minuit local (fin de période journalière). */
    public static long nextDailyResetEpochMs() {
        // Midnight in the server's default time zone, matching the dates from today().
        return LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault())
            .toInstant().toEpochMilli();
    }

    private static int phaseOf(GradeLoader loader, int gradeIndex) {
        // A grade index out of range counts as phase 0.
        return gradeIndex >= 0 && gradeIndex < loader.getGradeCount() ? loader.getGrade(gradeIndex).phase() : 0;
    }

    /**
     * Accorde la récompense de réputation configurée à chaque voteur donné
     * (hors staff). Un voteur non chargé est lu depuis la base puis
     * sauvegardé. Renvoie les voteurs ayant effectivement gagné de la réputation.
     */
    private static List<UUID> awardVoteReward(java.util.List<UUID> voters) {
        int reward = Ranks.getConfig().getPeerValidationReputationVoteReward();
        RanksDatabase db = Ranks.getDatabase();
        // A non-positive reward, a missing database or an empty list rewards no one.
        if (reward <= 0 || db == null || voters == null || voters.isEmpty()) return List.of();

        List<UUID> gained = new java.util.ArrayList<>();
        for (UUID id : voters) {
            PlayerRankData data = db.get(id);
            boolean loaded = data != null;
            if (data == null) data = db.loadOffline(id);
            if (data == null) continue;
            // staff : jamais de réputation.
            if (data.getStaffRank() != StaffRank.NONE) continue;
            // Only an actual increase counts, so a voter whose reputation did not rise is left out
            // of the result.
            if (data.addReputation(reward) <= 0) continue;
            gained.add(id);
            // Players already in memory are not saved here; only those read from storage are
            // written back.
            if (!loaded) db.savePlayerData(data);
        }
        return gained;
    }
}
