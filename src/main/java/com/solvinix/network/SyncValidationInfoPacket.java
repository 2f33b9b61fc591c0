/*
 * Gives the client a snapshot of the peer-validation settings together with the player's own
 * counters for them. On the server, create fills it from the config, the grade loader,
 * PeerValidationService and the player's data. write sends all 29 components in declaration order,
 * and read rebuilds them purely by position. On the client, handle stores the whole record in
 * ClientRankData.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.config.GradeLoader;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.PlayerRankData;
import com.solvinix.promotion.PeerValidationService;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serveur → client : snapshot des informations de peer validation. */
public record SyncValidationInfoPacket(
    int reputation,
    int reputationThreshold,
    int reputationPenalty,
    int quorum,
    int rejectThreshold,
    int presenceRadius,
    int reciprocityHours,
    int minPhaseDiff,
    int ownPhase,
    int dailyBudget,
    int pointsUsedToday,
    long nextResetEpochMs,
    boolean isStaff,
    int costFarGap,
    int costMidGap,
    int costFar,
    int costMid,
    int costNear,
    int maxPhasesBelow,
    int costAboveFarGap,
    int costAboveMid,
    int costAboveFar,
    int repRegen,
    int repRegenBelow,
    int likes,
    int rejectionPenalty,
    int likeQuota,
    int likesGivenToday,
    int maxReputation
) implements CustomPacketPayload {

    /**
     * The payload id ranks:sync_validation_info must match on both sides.
     */
    public static final Type<SyncValidationInfoPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "sync_validation_info"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncValidationInfoPacket> STREAM_CODEC =
        StreamCodec.of((buf, val) -> val.write(buf), SyncValidationInfoPacket::read);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The components are written in declaration order: 27 ints, plus one long and one boolean at
     * positions 12 and 13. Adding or moving a component means changing write, read and create at
     * the same position.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(reputation);
        buf.writeInt(reputationThreshold);
        buf.writeInt(reputationPenalty);
        buf.writeInt(quorum);
        buf.writeInt(rejectThreshold);
        buf.writeInt(presenceRadius);
        buf.writeInt(reciprocityHours);
        buf.writeInt(minPhaseDiff);
        buf.writeInt(ownPhase);
        buf.writeInt(dailyBudget);
        buf.writeInt(pointsUsedToday);
        // The reset time is the only long in the packet, and isStaff right after it is the only
        // boolean.
        buf.writeLong(nextResetEpochMs);
        buf.writeBoolean(isStaff);
        buf.writeInt(costFarGap);
        buf.writeInt(costMidGap);
        buf.writeInt(costFar);
        buf.writeInt(costMid);
        buf.writeInt(costNear);
        buf.writeInt(maxPhasesBelow);
        buf.writeInt(costAboveFarGap);
        buf.writeInt(costAboveMid);
        buf.writeInt(costAboveFar);
        buf.writeInt(repRegen);
        buf.writeInt(repRegenBelow);
        buf.writeInt(likes);
        buf.writeInt(rejectionPenalty);
        buf.writeInt(likeQuota);
        buf.writeInt(likesGivenToday);
        buf.writeInt(maxReputation);
    }

    /**
     * Java evaluates constructor arguments from left to right, so each read fills the component at
     * the same position that write used. The reads are 11 ints, then the long and the boolean,
     * then 16 more ints.
     */
    public static SyncValidationInfoPacket read(RegistryFriendlyByteBuf buf) {
        return new SyncValidationInfoPacket(
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readLong(), buf.readBoolean(),
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readInt(), buf.readInt(),
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()
        , buf.readInt());
    }

    /** Construit depuis l'état actuel du player côté serveur. */
    public static SyncValidationInfoPacket create(PlayerRankData data) {
        // cfg is used below without a null check, so a config must already be loaded. Only the
        // grade loader is checked for null.
        RanksConfig cfg = Ranks.getConfig();
        GradeLoader loader = Ranks.getGradeLoader();
        // ownPhase falls back to 0 when there is no loader or the grade index is out of range. For
        // example, an index of -1, or an index equal to getGradeCount(), gives 0.
        int phase = (loader != null && data.getGradeIndex() >= 0 && data.getGradeIndex() < loader.getGradeCount())
            ? loader.getGrade(data.getGradeIndex()).phase() : 0;
        // Any staff rank other than NONE sets isStaff.
        boolean staff = data.getStaffRank() != com.solvinix.data.StaffRank.NONE;
        // Votes and likes are looked up by today's date in LocalDate.toString() form (yyyy-MM-dd),
        // using the server's default time zone.
        int used = data.getVotesUsedToday(java.time.LocalDate.now().toString());
        // The presence radius is truncated to an int by the cast. The reciprocity window is
        // converted from milliseconds to whole hours by rounding, so 5 400 000 ms becomes 1.5 and
        // then 2. The last argument fixes maxReputation at 1000 rather than reading it from the
        // config.
        return new SyncValidationInfoPacket(
            data.getValidatorReputation(),
            cfg.getPeerValidationReputationThreshold(),
            cfg.getPeerValidationReputationPenalty(),
            cfg.getPeerValidationQuorum(),
            cfg.getPeerValidationRejectThreshold(),
            (int) cfg.getPeerValidationPresenceRadius(),
            (int) Math.round(cfg.getPeerValidationReciprocityWindowMs() / 3_600_000.0),
            cfg.getPeerValidationMinPhaseDiff(),
            phase,
            PeerValidationService.dailyBudget(data),
            used,
            PeerValidationService.nextDailyResetEpochMs(),
            staff,
            cfg.getPeerValidationCostFarGap(),
            cfg.getPeerValidationCostMidGap(),
            cfg.getPeerValidationCostFar(),
            cfg.getPeerValidationCostMid(),
            cfg.getPeerValidationCostNear(),
            cfg.getPeerValidationMaxPhasesBelow(),
            cfg.getPeerValidationCostAboveFarGap(),
            cfg.getPeerValidationCostAboveMid(),
            cfg.getPeerValidationCostAboveFar(),
            cfg.getPeerValidationReputationDailyRegen(),
            cfg.getPeerValidationReputationRegenBelow(),
            data.getLikes(),
            cfg.getPeerValidationRejectionPenalty(),
            PeerValidationService.dailyLikeQuota(data),
            data.getLikesGivenToday(java.time.LocalDate.now().toString()),
            1000
        );
    }

    /**
     * The whole record is handed to ClientRankData on the client main thread, with no
     * field-by-field copy.
     */
    public static void handle(SyncValidationInfoPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> com.solvinix.client.ClientRankData.setValidationInfo(msg));
    }
}
