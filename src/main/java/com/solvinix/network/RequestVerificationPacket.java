/*
 * Handles a player's call for peers to help validate one objective. The server thread loads the
 * caller's record and the objective, stops early if it is already validated, enforces a per-player
 * cooldown, then makes sure an open peer submission exists before stamping call times. It then
 * broadcasts a chat announcement with the caller's coordinates and a clickable teleport command,
 * relays a shorter version to Discord through DiscordWebhook, and finally resyncs the caller's
 * rank data so their GUI reflects the new submission state.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.data.PlayerRankData;
import com.solvinix.integration.DiscordWebhook;
import com.solvinix.promotion.PeerValidationService;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server : un joueur demande de l'aide pour valider un objectif précis.
 *
 * Si l'objectif n'a pas encore de soumission pair, on la crée ; si elle existe
 * sans aucun vote, on la recrée. Le broadcast affiche les coordonnées du
 * demandeur et un bouton cliquable [Me téléporter] qui exécute
 * /rank goto <joueur>. L'annonce est aussi relayée sur Discord.
 */
public record RequestVerificationPacket(String objectiveId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RequestVerificationPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "request_verification"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestVerificationPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> buf.writeUtf(val.objectiveId()),
                    buf -> new RequestVerificationPacket(buf.readUtf())
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final RequestVerificationPacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
            // Players without a loaded record, or unknown objective ids, get no reply at all.
            if (data == null) return;

            ObjectiveDefinition obj = Ranks.getGradeLoader().getObjectiveById(msg.objectiveId());
            if (obj == null) return;
            if (data.isObjectiveValidated(msg.objectiveId())) {
                // Déjà validé : nettoyage soumission résiduelle + refresh GUI
                if (data.hasSubmission(msg.objectiveId())) {
                    // Votes on the leftover submission are refunded before it is removed.
                    PeerValidationService.refundVotes(
                            data.getSubmission(msg.objectiveId()), null);
                    data.removeSubmission(msg.objectiveId());
                }
                player.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Cet objectif est deja valide.").withStyle(ChatFormatting.GREEN)));
                // The sync lets the client's view catch up with the server's validated state.
                PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));
                return;
            }

            // ── Cooldown : empêche le spam d'annonces aux autres joueurs ──
            long now = System.currentTimeMillis();
            // The config value is in seconds; the L suffix makes the product a long. This check
            // comes after the validated branch, so that reply is never throttled. Example: 60 s
            // gives 60000 ms; a last call at t and now at t+45000 leaves remaining 15000.
            long cooldownMs = Ranks.getConfig().getVerificationCallCooldownSeconds() * 1000L;
            // The timestamp is per player, not per objective, so a call on any objective blocks
            // calls on all others until it expires.
            long remaining = (data.getLastVerificationCallAt() + cooldownMs) - now;
            if (remaining > 0) {
                // Rounds up so a wait is never shown as 0 s: 1500 ms remaining gives
                // (1500+999)/1000 = 2 s, 1000 ms gives 1 s.
                long sec = (remaining + 999) / 1000L;
                player.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Patientez " + sec + "s avant un nouvel appel a verification.")
                                .withStyle(ChatFormatting.RED)));
                return;
            }

            // ── Création / rafraîchissement de la soumission ──
            if (!data.hasSubmission(msg.objectiveId())) {
                // Only SUBMITTED continues; any other result ends the call before timestamps are
                // updated, so a refused attempt does not start the cooldown.
                PeerValidationService.Result r = PeerValidationService.submit(data, msg.objectiveId(), player);
                if (r != PeerValidationService.Result.SUBMITTED) {
                    String why = switch (r) {
                        case ALREADY_VALIDATED -> "Cet objectif est deja valide.";
                        case OBJECTIVE_NOT_FOR_NEXT_GRADE -> "Cet objectif n'est pas requis pour votre prochain grade.";
                        default -> "Impossible de soumettre cet objectif ici.";
                    };
                    player.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(why).withStyle(ChatFormatting.RED)));
                    return;
                }
            } else {
                // Déjà soumis sans votes : on recrée la soumission.
                PlayerRankData.Submission existing = data.getSubmission(msg.objectiveId());
                // A submission that already has votes is kept as is, so calling again cannot wipe
                // them; an empty one is recreated, and the result of submit is not checked here.
                if (existing != null && existing.votes.isEmpty()) {
                    data.removeSubmission(msg.objectiveId());
                    PeerValidationService.submit(data, msg.objectiveId(), player);
                }
            }

            // Met à jour le timestamp de cooldown APRÈS que la soumission existe.
            PlayerRankData.Submission s = data.getSubmission(msg.objectiveId());
            // calledAt is set only if a submission now exists, but the player cooldown and last
            // called objective are stamped regardless.
            if (s != null) s.calledAt = now;
            data.setLastVerificationCallAt(now);
            data.setLastCalledObjectiveId(msg.objectiveId());

            // Broadcast enrichi : coordonnées + bouton téléport + relais Discord.
            BlockPos pos = player.blockPosition();
            String coords = pos.getX() + " " + pos.getY() + " " + pos.getZ();
            int minDiff    = Ranks.getConfig().getPeerValidationMinPhaseDiff();
            int maxBelow   = Ranks.getConfig().getPeerValidationMaxPhasesBelow();
            // The eligibility hint follows the config: with minDiff 2 it reads "2+ phases
            // au-dessus ou staff"; with minDiff 0 and maxBelow 3 it reads "jusqu'a 3 phases sous
            // la cible, ou staff".
            String eligLabel = (minDiff > 0)
                    ? minDiff + "+ phases au-dessus ou staff"
                    : "jusqu'a " + maxBelow + " phases sous la cible, ou staff";
            // Clicking the button makes the viewer's client run this command naming the caller.
            String gotoCmd = "/rank goto " + player.getName().getString();

            MutableComponent msgComp =
                    Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("✋ ").withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(player.getName().getString())
                            .withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(" demande de l'aide pour valider ")
                            .withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal("«" + obj.displayName() + "»")
                            .withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" en " + coords + "  ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal("[➜ Me téléporter]").withStyle(Style.EMPTY
                            .withColor(ChatFormatting.GREEN)
                            .withBold(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, gotoCmd))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.literal("Cliquez pour vous teleporter au chantier (validateurs eligibles)")))))
                    .append(Component.literal("\n   Validateurs (" + eligLabel + ") : votez sur place via « Aider », puis [Retour] pour revenir.")
                            .withStyle(ChatFormatting.DARK_GRAY));
            // Sent to every online player, caller included; false puts it in chat rather than the
            // action bar.
            player.server.getPlayerList().broadcastSystemMessage(msgComp, false);
            // The Discord text leaves out the button and the eligibility line, keeping only name,
            // objective and coordinates, wrapped as an ANSI code block.
            String content = DiscordWebhook.wrapAnsiBlock(
                    DiscordWebhook.ansi(33, true,
                            "✋ " + player.getName().getString() + " demande de l'aide pour «" + obj.displayName()
                            + "» en " + coords));
            // The caller's name serves both as the webhook username and for the avatar lookup.
            DiscordWebhook.send(player.getName().getString(),
                    DiscordWebhook.mcHeadsAvatar(player.getName().getString()), content);
            // This final sync pushes the updated submission and cooldown timestamps to the
            // caller's GUI.
            PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));
        });
    }
}
