/*
 * Handles a client's vote for or against another player's submitted objective. All gating and
 * tallying are delegated to PeerValidationService.vote, which runs on the server thread. The
 * record carries the target UUID, the objective id and the approve flag, serialized in that order
 * by write and read through STREAM_CODEC. An accepted vote confirms to the voter and may schedule
 * their return. It also messages and resyncs the target if online, announces a completed quorum to
 * everyone, refreshes the voter's target list and cooldown, and notifies online rewarded voters. A
 * refused vote only sends the voter one red explanation.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.promotion.PeerValidationService;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server : validate or reject another player's objective submission.
 * The server enforces all gating and broadcasts a chat
 * message if the quorum is just reached.
 */
public record PeerValidatePacket(UUID targetUuid, String objectiveId, boolean approve)
        implements CustomPacketPayload {

    /**
     * Identifies this payload on the wire under the ranks namespace; both sides resolve the packet
     * by this id.
     */
    public static final Type<PeerValidatePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "peer_validate"));

    /**
     * Delegates to write and read so the field order is defined in one pair of methods; changing
     * one without the other would desynchronize the byte stream.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PeerValidatePacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> p.write(buf), PeerValidatePacket::read);

    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Writes UUID, then a UTF string, then a boolean; read must consume them in exactly this
     * order.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(targetUuid);
        buf.writeUtf(objectiveId);
        buf.writeBoolean(approve);
    }

    public static PeerValidatePacket read(RegistryFriendlyByteBuf buf) {
        return new PeerValidatePacket(buf.readUUID(), buf.readUtf(), buf.readBoolean());
    }

    /**
     * The body is enqueued onto the main server thread because it reads and mutates rank data, the
     * player list and chat, which the network thread does not touch directly.
     */
    public static void handle(PeerValidatePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer validator = (ServerPlayer) ctx.player();
            com.solvinix.data.PlayerRankData validatorData = Ranks.getDatabase().get(validator.getUUID());
            // A sender with no rank record gets no reply at all and no vote is cast.
            if (validatorData == null) return;

            // The outcome bundles the result code with the current and required vote counts and
            // the voters to reward, all used below.
            PeerValidationService.VoteOutcome outcome =
                    PeerValidationService.vote(validatorData, validator, msg.targetUuid(), msg.objectiveId(), msg.approve());
            PeerValidationService.Result result = outcome.result();

            // Lookups fall back so messages still render: an unknown target shows "?", an unknown
            // objective shows its raw id.
            ObjectiveDefinition obj = Ranks.getGradeLoader().getObjectiveById(msg.objectiveId());
            com.solvinix.data.PlayerRankData targetData = Ranks.getDatabase().get(msg.targetUuid());
            String targetName = targetData != null ? targetData.getPlayerName() : "?";
            String objName = obj != null ? obj.displayName() : msg.objectiveId();

            // Four results count as an accepted vote, two on each side (progress or quorum
            // complete for approval, progress or final rejection for refusal); every other result
            // goes to the refusal branch.
            boolean ok = result == PeerValidationService.Result.OK_PROGRESS
                      || result == PeerValidationService.Result.OK_COMPLETE
                      || result == PeerValidationService.Result.OK_REJECT_PROGRESS
                      || result == PeerValidationService.Result.OK_REJECTED;
            if (ok) {
                // Null when the target is offline; target-side messages and syncs are then skipped
                // while the announcement, refresh and rewards still run.
                ServerPlayer target = validator.server.getPlayerList().getPlayer(msg.targetUuid());

                // ── VALIDATOR — confirmation immédiate ──
                boolean approve = msg.approve();
                boolean complete = result == PeerValidationService.Result.OK_COMPLETE;
                boolean rejected = result == PeerValidationService.Result.OK_REJECTED;
                // Running tally shown to both players, e.g. current 2 and required 3 give "2/3".
                String progress = outcome.current() + "/" + outcome.required();
                String verb = approve ? "POUR" : "CONTRE";
                int verbColor = approve ? 0xFF55FF55 : 0xFFFF7777;  // light green / light red
                validator.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("✔ Votre vote a bien ete pris en compte ").withStyle(ChatFormatting.GREEN))
                        .append(Component.literal("(" + verb + " " + progress + ") ")
                                .withStyle(net.minecraft.network.chat.Style.EMPTY.withColor(net.minecraft.network.chat.TextColor.fromRgb(verbColor))))
                        .append(Component.literal("pour ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(objName).withStyle(ChatFormatting.WHITE))
                        .append(Component.literal(" de ").withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(targetName).withStyle(ChatFormatting.WHITE)));

                // Retour automatique au point de départ, uniquement après un vote POUR
                int autoSec = Ranks.getConfig().getPeerValidationAutoReturnSeconds();
                // The auto-return is scheduled only for an approving vote, an existing return
                // point and a positive delay; e.g. autoSec 30 stores now plus 30000 ms. The cast
                // to long before multiplying keeps large second counts from overflowing int.
                if (approve && validatorData.hasReturnPoint() && autoSec > 0) {
                    long when = System.currentTimeMillis() + (long) autoSec * 1000L;
                    // Only the deadline is stored on the validator's data here; the click link
                    // offers the same /rank back command immediately.
                    validatorData.setScheduledReturnAt(when);
                    validator.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal("Retour automatique dans " + autoSec + "s  ")
                                    .withStyle(ChatFormatting.YELLOW))
                            .append(Component.literal("[➜ Revenir maintenant]")
                                    .withStyle(net.minecraft.network.chat.Style.EMPTY
                                            .withColor(ChatFormatting.AQUA)
                                            .withBold(true)
                                            .withClickEvent(new net.minecraft.network.chat.ClickEvent(
                                                    net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, "/rank back")))));
                } else if (validatorData.hasReturnPoint()) {
                    // Toujours proposer l'option immédiate même sans auto-retour
                    validator.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal("[➜ Retour au point de depart]")
                                    .withStyle(net.minecraft.network.chat.Style.EMPTY
                                            .withColor(ChatFormatting.AQUA)
                                            .withBold(true)
                                            .withClickEvent(new net.minecraft.network.chat.ClickEvent(
                                                    net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, "/rank back")))));
                }

                // ── TARGET — progress / validation message + sync ──
                if (target != null && targetData != null) {
                    // The target's rank state is resynced only on a final verdict; plain progress
                    // votes send chat alone. A rejection also resyncs validation info, as the
                    // rejected objective's state changed.
                    if (complete || rejected) {
                        PacketDistributor.sendToPlayer(target, SyncPlayerRankPacket.create(targetData));
                    }
                    if (rejected) {
                        PacketDistributor.sendToPlayer(target, SyncValidationInfoPacket.create(targetData));
                    }

                    // The default message opens with the validator's name and is extended by the
                    // branches below, except the rejection branch, which replaces it with a
                    // message that omits the voter.
                    MutableComponent toTarget = Component.literal("[Ranks] ")
                            .withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(validator.getName().getString()).withStyle(ChatFormatting.AQUA));
                    // Checked first so a quorum-completing vote is worded as a validation rather
                    // than as ordinary support.
                    if (complete) {
                        toTarget.append(Component.literal(" a valide votre objectif ").withStyle(ChatFormatting.GREEN))
                                .append(Component.literal(objName).withStyle(ChatFormatting.WHITE))
                                .append(Component.literal(" (quorum atteint)").withStyle(ChatFormatting.GOLD));
                    } else if (rejected) {
                        // Penalty text appears only when positive: rp 10 adds "(-10 reputation)",
                        // rp 0 adds nothing.
                        int rp = Ranks.getConfig().getPeerValidationRejectionPenalty();
                        toTarget = Component.literal("[Ranks] ")
                                .withStyle(ChatFormatting.GRAY)
                                .append(Component.literal("Votre objectif ").withStyle(ChatFormatting.RED))
                                .append(Component.literal(objName).withStyle(ChatFormatting.WHITE))
                                .append(Component.literal(" a ete refuse par la communaute"
                                        + (rp > 0 ? " (-" + rp + " reputation)" : "")
                                        + ". Ameliorez-le puis re-soumettez (Appeler).")
                                            .withStyle(ChatFormatting.RED));
                    } else if (approve) {
                        // Non-final votes are worded by the vote direction and include the running
                        // tally.
                        toTarget.append(Component.literal(" soutient votre objectif ").withStyle(ChatFormatting.GREEN))
                                .append(Component.literal(objName + " (" + progress + ")").withStyle(ChatFormatting.WHITE));
                    } else {
                        toTarget.append(Component.literal(" a vote contre votre objectif ").withStyle(ChatFormatting.YELLOW))
                                .append(Component.literal(objName + " (" + progress + ")").withStyle(ChatFormatting.WHITE));
                    }
                    // Sent once, after whichever branch built or replaced the component.
                    target.sendSystemMessage(toTarget);
                }

                // ── Quorum atteint : annonce publique ──
                if (complete) {
                    // Announced to every online player, and only for the vote that completed the
                    // quorum.
                    MutableComponent announce = Component.literal("[Ranks] ")
                            .withStyle(ChatFormatting.GRAY)
                            .append(Component.literal("🎉 ").withStyle(ChatFormatting.GOLD))
                            .append(Component.literal(targetName).withStyle(ChatFormatting.AQUA))
                            .append(Component.literal(" a valide l'objectif ").withStyle(ChatFormatting.GREEN))
                            .append(Component.literal("«" + objName + "»").withStyle(ChatFormatting.WHITE))
                            .append(Component.literal(" grace a la communaute !").withStyle(ChatFormatting.GREEN));
                    validator.server.getPlayerList().broadcastSystemMessage(announce, false);
                }

                // The log records the vote direction as YES/NO with the tally, also for final
                // votes.
                Ranks.LOGGER.info("Peer vote: {} {} {} for '{}' ({})",
                        validator.getName().getString(), approve ? "YES" : "NO",
                        targetName, msg.objectiveId(), progress);

                // ── Refresh liste cibles + cooldown + validation info du validateur ──
                java.util.List<PeerValidationService.EligibleTarget> targets =
                        PeerValidationService.getEligibleTargets(validatorData);
                // Sent after the vote so the validator's client shows targets and cooldown as they
                // stand after this vote.
                long expiry = PeerValidationService.getValidatorCooldownExpiry(validatorData);
                PacketDistributor.sendToPlayer(validator,
                        new EligibleTargetsResponsePacket(targets, expiry));
                // The validator's own validation info is resynced too, since the vote may have
                // changed it.
                PacketDistributor.sendToPlayer(validator, SyncValidationInfoPacket.create(validatorData));

                // Récompense de réputation pour les votants qui ont voté dans le sens
                // confirmé par le verdict final.
                int reward = Ranks.getConfig().getPeerValidationReputationVoteReward();
                // Only voters who are online and have a rank record are synced and told; others
                // are skipped. The message shows the configured reward, but this loop changes no
                // reputation itself.
                for (java.util.UUID voterId : outcome.rewardedVoters()) {
                    ServerPlayer voter = validator.server.getPlayerList().getPlayer(voterId);
                    if (voter == null) continue;
                    com.solvinix.data.PlayerRankData voterData = Ranks.getDatabase().get(voterId);
                    if (voterData == null) continue;

                    // Each rewarded voter's validation info is pushed before the chat message so
                    // their client view matches the text.
                    PacketDistributor.sendToPlayer(voter, SyncValidationInfoPacket.create(voterData));

                    voter.sendSystemMessage(Component.literal("[Ranks] ")
                            .withStyle(ChatFormatting.GRAY)
                            .append(Component.literal("+" + reward + " reputation")
                                    .withStyle(ChatFormatting.GREEN))
                            .append(Component.literal(" — ton vote correspondait au verdict de la communaute.")
                                    .withStyle(ChatFormatting.GRAY)));
                }

            } else {
                // The configured radius is truncated for display, e.g. 32.7 is shown as 32 blocks.
                int radius = (int) com.solvinix.promotion.PeerValidationService.getPresenceRadius();
                // Maps each refusal code to a specific explanation; any code not listed, including
                // ones added later, falls to the generic default.
                String message = switch (result) {
                    case NOT_SUBMITTED -> "Ce joueur n'a pas (encore) soumis cet objectif a la validation.";
                    case ALREADY_VOTED -> "Vous avez deja vote pour cet objectif.";
                    case TOO_FAR -> "Vous etes trop loin du chantier (rapprochez-vous a moins de " + radius + " blocs).";
                    case WRONG_DIMENSION -> "Vous n'etes pas dans la bonne dimension pour valider ce chantier.";
                    case REPUTATION_TOO_LOW -> "Votre reputation de validateur est trop basse pour voter.";
                    case QUOTA_EXCEEDED -> "Plus assez de points de validation aujourd'hui (revenez demain ou validez des joueurs plus bas, c'est moins cher).";
                    case RECIPROCITY -> "Validation reciproque interdite : ce joueur vous a valide recemment.";
                    // The minimum phase lead is read live from the service, so the message follows
                    // its current value.
                    case PHASE_DIFF_TOO_LOW -> "Vous devez avoir au moins " + com.solvinix.promotion.PeerValidationService.getMinPhaseDiff() + " phases d'avance sur ce joueur.";
                    case TARGET_NOT_FOUND -> "Joueur introuvable.";
                    case OBJECTIVE_NOT_FOUND -> "Objectif introuvable.";
                    case OBJECTIVE_NOT_FOR_NEXT_GRADE -> "Cet objectif n'est pas requis pour le prochain grade du joueur.";
                    case ALREADY_VALIDATED -> "Cet objectif est deja valide.";
                    case SELF_VALIDATION -> "Vous ne pouvez pas valider vos propres objectifs.";
                    case CIVISME_FROZEN -> "Votre civisme est trop bas (sanctions en cours) : validation gelee jusqu'a remontee.";
                    default -> "Validation impossible.";
                };
                validator.sendSystemMessage(Component.literal("[Ranks] ")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(message).withStyle(ChatFormatting.RED)));
            }
        });
    }
}
