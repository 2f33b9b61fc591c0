/*
 * Handles moderation actions sent from a staff member's inspection screen, on the server side. The
 * handler maps the action code to a permission node, checks it through StaffPerms, and loads the
 * target's profile offline from the database. Warn, mute, kick, tempban and ban go through
 * ModerationService.punish under the "panel" channel after a protection check, and pardon goes
 * through ModerationService.pardon. Civisme and reputation edits change the loaded data, save it,
 * push it to the target if online and log to StaffAudit. Most outcomes end with refresh, which
 * reloads the profile and sends the staff member an updated inspection response.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.command.ModerationCommand;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.Sanction;
import com.solvinix.moderation.ModerationService;
import com.solvinix.moderation.StaffAudit;
import com.solvinix.moderation.StaffPerms;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Action de modération déclenchée depuis l'écran d'inspection du panel admin
 * (staff → serveur). Applique la sanction / ajustement sur le joueur inspecté, puis
 * renvoie son profil rafraîchi à l'admin.
 *
 * <p>Sécurité : chaque action exige son nœud {@code ranks.mod.*} via {@link StaffPerms#can}.
 */
public record InspectActionPacket(
        UUID targetUuid,
        int action,
        String reason,
        long durationMs,
        long value
) implements CustomPacketPayload {

    /**
     * These action codes travel as plain ints, and both nodeFor and sanctionType switch on them. A
     * new code with no case in nodeFor is ignored by handle.
     */
    public static final int ACTION_WARN = 0;
    public static final int ACTION_MUTE = 1;
    public static final int ACTION_PARDON = 2;
    public static final int ACTION_SET_CIVISME = 3;
    public static final int ACTION_ADJUST_REPUTATION = 4;
    public static final int ACTION_KICK = 5;
    public static final int ACTION_TEMPBAN = 6;
    public static final int ACTION_BAN = 7;

    public static final CustomPacketPayload.Type<InspectActionPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "inspect_action"));

    /**
     * The fields are encoded in declaration order and decoded in that same order straight into the
     * record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, InspectActionPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, val) -> {
                buf.writeUUID(val.targetUuid);
                buf.writeInt(val.action);
                buf.writeUtf(val.reason);
                buf.writeLong(val.durationMs);
                buf.writeLong(val.value);
            },
            buf -> new InspectActionPacket(buf.readUUID(), buf.readInt(), buf.readUtf(), buf.readLong(), buf.readLong())
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Nœud {@code ranks.mod.*} requis pour chaque action (null = action inconnue → ignorée). */
    private static String nodeFor(int action) {
        return switch (action) {
            case ACTION_WARN -> "ranks.mod.warn";
            case ACTION_MUTE -> "ranks.mod.mute";
            case ACTION_KICK -> "ranks.mod.kick";
            case ACTION_TEMPBAN -> "ranks.mod.tempban";
            case ACTION_BAN -> "ranks.mod.ban";
            case ACTION_PARDON -> "ranks.mod.pardon";
            case ACTION_SET_CIVISME -> "ranks.mod.civisme";
            case ACTION_ADJUST_REPUTATION -> "ranks.mod.reputation";
            default -> null;
        };
    }

    /** Type de sanction classique pour les actions qui passent par {@link ModerationService} (null sinon). */
    private static com.solvinix.data.Sanction.Type sanctionType(int action) {
        // Pardon, civisme and reputation return null here, which sends them to the direct-edit
        // switch in handle instead of punish.
        return switch (action) {
            case ACTION_WARN -> com.solvinix.data.Sanction.Type.WARN;
            case ACTION_MUTE -> com.solvinix.data.Sanction.Type.MUTE;
            case ACTION_KICK -> com.solvinix.data.Sanction.Type.KICK;
            case ACTION_TEMPBAN -> com.solvinix.data.Sanction.Type.TEMPBAN;
            case ACTION_BAN -> com.solvinix.data.Sanction.Type.BAN;
            default -> null;
        };
    }

    public static void handle(InspectActionPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer staff = (ServerPlayer) ctx.player();
            String node = nodeFor(msg.action());
            // Unknown codes are dropped with no message and no refresh.
            if (node == null) return;
            if (!StaffPerms.can(staff, node)) {
                staff.sendSystemMessage(Component.literal("Permission refusee (" + node + ").").withStyle(ChatFormatting.RED));
                // The profile is still resent so that the client panel returns to the server's
                // state.
                refresh(staff, msg.targetUuid());
                return;
            }

            RanksDatabase db = Ranks.getDatabase();
            // A missing database and an unknown UUID both yield null, and then nothing is
            // refreshed. Past this check db is non-null, because data was loaded through it.
            PlayerRankData data = db != null ? db.loadOffline(msg.targetUuid()) : null;
            if (data == null) {
                staff.sendSystemMessage(Component.literal("Profil introuvable.").withStyle(ChatFormatting.RED));
                return;
            }

            // Actions de sanction classiques → passent par le service partagé.
            com.solvinix.data.Sanction.Type sanctionType = sanctionType(msg.action());
            if (sanctionType != null) {
                // Cap hiérarchique : on ne punit pas quelqu'un plus haut placé que soi, ni soi.
                if (ModerationCommand.protectedTarget(staff, msg.targetUuid())) {
                    staff.sendSystemMessage(Component.literal(
                        "Cible protegee : tu ne peux pas sanctionner ce joueur (staff egal/superieur, ou toi-meme).")
                        .withStyle(ChatFormatting.RED));
                    refresh(staff, msg.targetUuid());
                    return;
                }
                String name = data.getPlayerName();
                String staffName = staff.getName().getString();
                // Mute and tempban use the requested milliseconds, ban is passed as -1, and warn
                // and kick as 0. A tempban with durationMs 3600000 passes one hour, while the same
                // value on a ban is ignored.
                long duration = switch (sanctionType) {
                    case MUTE, TEMPBAN -> msg.durationMs();
                    case BAN -> -1L;
                    case WARN, KICK -> 0L;
                };
                // Le kick exige un joueur connecté.
                if (sanctionType == com.solvinix.data.Sanction.Type.KICK
                        && staff.server.getPlayerList().getPlayer(msg.targetUuid()) == null) {
                    // This stops before punish, so an offline kick records no sanction.
                    staff.sendSystemMessage(Component.literal(
                        name + " est hors ligne : impossible de l'expulser.").withStyle(ChatFormatting.RED));
                    refresh(staff, msg.targetUuid());
                    return;
                }
                // withChannel runs punish with "panel" as its channel and returns punish's Result,
                // whose feedback text is then shown to the staff member.
                ModerationService.Result r = ModerationService.withChannel("panel", () ->
                    ModerationService.punish(staff.server, staff.getUUID(), staffName,
                        msg.targetUuid(), name, sanctionType, duration, msg.reason()));
                feedback(staff, r);
                refresh(staff, msg.targetUuid());
                return;
            }

            // Only pardon, civisme and reputation reach this switch, since every code with a
            // sanction type returned above and nodeFor ruled out any other code.
            String name = data.getPlayerName();
            String staffName = staff.getName().getString();
            switch (msg.action()) {
                case ACTION_PARDON -> {
                    // msg.value() is passed as pardon's last argument, and the requested duration
                    // is not used for this action.
                    ModerationService.Result r = ModerationService.withChannel("panel", () ->
                        ModerationService.pardon(staff.server, staff.getUUID(), staffName,
                            msg.targetUuid(), name, msg.value()));
                    feedback(staff, r);
                }
                case ACTION_SET_CIVISME -> {
                    int before = data.getCivismeScore();
                    // The long value is cast to int. The message and the audit read the score back
                    // after setting it, so they show whatever the setter kept.
                    data.setCivismeScore((int) msg.value());
                    db.savePlayerData(data);
                    // Saving before syncing means the online target and the later refresh both see
                    // the stored value.
                    syncTarget(staff, data);
                    staff.sendSystemMessage(Component.literal("Civisme de " + name + " regle a "
                        + data.getCivismeScore() + "/100").withStyle(ChatFormatting.GREEN));
                    StaffAudit.record(staff.getUUID(), staffName, msg.targetUuid(), name,
                        "civisme", before + " -> " + data.getCivismeScore(), "panel");
                }
                case ACTION_ADJUST_REPUTATION -> {
                    int before = data.getValidatorReputation();
                    // Reputation is shifted by a signed delta rather than set. With 500 stored and
                    // a value of -30, the setter is given 470.
                    data.setValidatorReputation(data.getValidatorReputation() + (int) msg.value());
                    db.savePlayerData(data);
                    syncTarget(staff, data);
                    // The plus sign is added by hand only for non-negative values, so 0 shows as
                    // +0 and -30 keeps its own minus.
                    staff.sendSystemMessage(Component.literal("Reputation de " + name + " : "
                        + (msg.value() >= 0 ? "+" : "") + msg.value() + " -> "
                        + data.getValidatorReputation() + "/1000").withStyle(ChatFormatting.GREEN));
                    // The audit detail records the before and after values, for example "500 ->
                    // 470", tagged with the panel channel.
                    StaffAudit.record(staff.getUUID(), staffName, msg.targetUuid(), name,
                        "reputation", before + " -> " + data.getValidatorReputation(), "panel");
                }
            }
            // Pardon, civisme and reputation reach this line, so the panel shows the saved result.
            refresh(staff, msg.targetUuid());
        });
    }

    /** Affiche au staff le résultat d'une action passée par {@link ModerationService}. */
    private static void feedback(ServerPlayer staff, ModerationService.Result r) {
        staff.sendSystemMessage(r.feedback());
    }

    /** Pousse le nouvel état au client cible s'il est en ligne (civisme/réputation). */
    private static void syncTarget(ServerPlayer staff, PlayerRankData data) {
        // The target is looked up by UUID among online players, and an offline target is skipped.
        ServerPlayer online = staff.server.getPlayerList().getPlayer(data.getPlayerUuid());
        if (online != null) {
            PacketDistributor.sendToPlayer(online, com.solvinix.network.SyncPlayerRankPacket.create(data));
        }
    }

    /** Renvoie le profil rafraîchi du joueur inspecté à l'admin. */
    private static void refresh(ServerPlayer staff, UUID targetUuid) {
        RanksDatabase db = Ranks.getDatabase();
        // The profile is reloaded from the database instead of reusing the caller's data, so the
        // response reflects what was saved. With no database or no profile, nothing is sent.
        PlayerRankData data = db != null ? db.loadOffline(targetUuid) : null;
        if (data != null) {
            PacketDistributor.sendToPlayer(staff, InspectResponsePacket.buildFor(staff, data, staff.server));
        }
    }

}
