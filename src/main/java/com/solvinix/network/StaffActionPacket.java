/*
 * Runs a staff member's panel action against one player profile on the server thread. The action
 * code first maps to a permission node. Then the target's stored profile is loaded, and the switch
 * dispatches to teleporting, opening inventories, deleting homes or editing notes, reporting
 * through ok and fail and recording most actions in StaffAudit. The arg and value fields change
 * meaning per action: arg is a home name or note text, while value is the edit request for
 * inventory views or the note identifier for removal. Inventory and note actions return from
 * inside the switch; the others continue to a profile reload.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.command.ModerationCommand;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.moderation.JournalService;
import com.solvinix.moderation.StaffAudit;
import com.solvinix.moderation.StaffInventories;
import com.solvinix.moderation.StaffPerms;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Panneau Staff - action emise par un staff en jeu sur un profil joueur (TP, homes,
 * invsee/echsee, notes). Chaque action est verifiee via {@link StaffPerms} et utilise
 * les services serveur existants (teleport, {@link StaffInventories},
 * {@link JournalService}, {@link StaffAudit}).
 *
 * Apres suppression d'un home, la fiche du profil est renvoyee au staff.
 */
public record StaffActionPacket(UUID target, int action, String arg, long value) implements CustomPacketPayload {

    public static final int TP_TO       = 0; // aller au joueur (ou sa derniere position)
    public static final int BRING       = 1; // amener le joueur au staff
    public static final int TP_HOME     = 2; // aller au home "arg"
    public static final int INVSEE      = 3; // inventaire du joueur
    public static final int ENDERCHEST  = 4; // coffre de l'ender du joueur
    public static final int DELETE_HOME = 5; // supprimer le home "arg"
    public static final int ADD_NOTE    = 6; // ajouter la note "arg"
    public static final int REMOVE_NOTE = 7; // retirer la note "value"

    public static final Type<StaffActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "staff_action"));

    /**
     * On the wire the order is target, action, arg, value. arg is written with writeUtf, so it
     * must be non-null when sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StaffActionPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, v) -> { buf.writeUUID(v.target()); buf.writeInt(v.action()); buf.writeUtf(v.arg()); buf.writeLong(v.value()); },
                    buf -> new StaffActionPacket(buf.readUUID(), buf.readInt(), buf.readUtf(), buf.readLong())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Noeud de permission requis selon l'action. */
    private static String nodeFor(int action) {
        // A null node marks an unknown action code, which handle drops silently before any
        // permission check or message.
        return switch (action) {
            case TP_TO       -> "ranks.mod.tp";
            case BRING       -> "ranks.mod.tphere";
            case TP_HOME     -> "ranks.mod.homes";
            case INVSEE      -> "ranks.mod.invsee";
            case ENDERCHEST  -> "ranks.mod.enderchest";
            case DELETE_HOME -> "ranks.mod.homes.delete";
            case ADD_NOTE, REMOVE_NOTE -> "ranks.mod.notes";
            default -> null;
        };
    }

    public static void handle(StaffActionPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer staff = (ServerPlayer) ctx.player();
            String node = nodeFor(msg.action());
            if (node == null) return;
            // A refusal names the missing node, so the staff member sees which permission is
            // needed.
            if (!StaffPerms.can(staff, node)) { fail(staff, "Permission refusee (" + node + ")."); return; }

            RanksDatabase db = Ranks.getDatabase();
            // The profile is loaded through loadOffline even when the target is online, so every
            // action works from the stored data. A missing database and an unknown UUID both end
            // in the same failure message.
            PlayerRankData data = db != null ? db.loadOffline(msg.target()) : null;
            if (data == null) { fail(staff, "Profil introuvable."); return; }
            String name = data.getPlayerName() == null ? "?" : data.getPlayerName();
            // online is null when the target is not connected; the branches choose between the
            // live player and the stored data from this.
            ServerPlayer online = staff.server.getPlayerList().getPlayer(msg.target());
            String staffName = staff.getName().getString();

            switch (msg.action()) {
                case TP_TO -> {
                    // An online target supplies its live position and rotation. Otherwise the last
                    // recorded position is used, which needs both a stored position and a
                    // dimension that Ranks.levelByDim resolves.
                    if (online != null) {
                        teleport(staff, online.serverLevel(), online.getX(), online.getY(), online.getZ(),
                                online.getYRot(), online.getXRot());
                        ok(staff, "Teleporte vers " + name + ".");
                    } else {
                        if (!data.hasLastPosition()) { fail(staff, "Aucune position connue pour " + name + "."); return; }
                        ServerLevel lvl = Ranks.levelByDim(data.getLastDim());
                        if (lvl == null) { fail(staff, "Dimension indisponible (" + data.getLastDim() + ")."); return; }
                        teleport(staff, lvl, data.getLastX(), data.getLastY(), data.getLastZ(),
                                data.getLastYaw(), data.getLastPitch());
                        ok(staff, "Teleporte a la derniere position connue de " + name + ".");
                    }
                    // The audit detail records which of the two position sources was used.
                    StaffAudit.record(staff.getUUID(), staffName, msg.target(), name, "tp", online != null ? "vers le joueur" : "derniere position", "panel");
                }
                case BRING -> {
                    if (online == null) { fail(staff, name + " est hors ligne."); return; }
                    // Bringing a protected target (equal or higher staff) is refused unless the
                    // staff member has permission level 2.
                    if (ModerationCommand.protectedTarget(staff, msg.target()) && !staff.hasPermissions(2)) {
                        fail(staff, "Cible protegee (staff egal/superieur)."); return;
                    }
                    teleport(online, staff.serverLevel(), staff.getX(), staff.getY(), staff.getZ(),
                            staff.getYRot(), staff.getXRot());
                    online.sendSystemMessage(Component.literal("[Staff] Tu as ete teleporte par " + staffName + ".")
                            .withStyle(ChatFormatting.YELLOW));
                    ok(staff, name + " a ete amene a toi.");
                    StaffAudit.record(staff.getUUID(), staffName, msg.target(), name, "tphere", "", "panel");
                }
                case TP_HOME -> {
                    PlayerRankData.HomeLocation h = data.getHome(msg.arg());
                    if (h == null) { fail(staff, "Home introuvable : " + msg.arg()); return; }
                    ServerLevel lvl = Ranks.levelByDim(h.dim);
                    if (lvl == null) { fail(staff, "Dimension indisponible (" + h.dim + ")."); return; }
                    teleport(staff, lvl, h.x, h.y, h.z, h.yaw, h.pitch);
                    ok(staff, "Teleporte au home \u00ab " + msg.arg() + " \u00bb de " + name + ".");
                    StaffAudit.record(staff.getUUID(), staffName, msg.target(), name, "tphome", msg.arg(), "panel");
                }
                case INVSEE, ENDERCHEST -> {
                    boolean ender = msg.action() == ENDERCHEST;
                    // value doubles as the edit request: only exactly 1 asks for edit mode, and
                    // any other number opens view-only.
                    boolean wantEdit = msg.value() == 1L;
                    // Protection staff superieur : sans niveau de permission 2, pas d'edition.
                    boolean edit = wantEdit && StaffPerms.can(staff, ender ? "ranks.mod.enderchest.edit" : "ranks.mod.invsee.edit");
                    // Edit is downgraded to view-only for a protected target unless the staff
                    // member has level 2 or is viewing their own profile. For example, a moderator
                    // holding the edit node who opens a higher staff member's inventory gets a
                    // read-only screen.
                    if (edit && ModerationCommand.protectedTarget(staff, msg.target())
                            && !staff.hasPermissions(2) && !staff.getUUID().equals(msg.target())) {
                        edit = false;
                    }
                    if (online != null) {
                        if (ender) StaffInventories.openEnderChest(staff, online, edit);
                        else StaffInventories.openInventory(staff, online, edit);
                    } else {
                        // Offline targets go through openOffline, with 1 selecting the ender chest
                        // and 0 the main inventory.
                        StaffInventories.openOffline(staff, msg.target(), name, ender ? 1 : 0, edit);
                    }
                    return; // l'ecran remplace le panneau
                }
                case DELETE_HOME -> {
                    // removeHome reports whether the home existed. The change is saved before the
                    // confirmation, so the reload after the switch sees it.
                    if (!data.removeHome(msg.arg())) { fail(staff, "Home introuvable : " + msg.arg()); return; }
                    db.savePlayerData(data);
                    ok(staff, "Home \u00ab " + msg.arg() + " \u00bb de " + name + " supprime.");
                    if (online != null) online.sendSystemMessage(Component.literal("[Staff] Ton home \u00ab "
                            + msg.arg() + " \u00bb a ete supprime par " + staffName + ".").withStyle(ChatFormatting.YELLOW));
                    StaffAudit.record(staff.getUUID(), staffName, msg.target(), name, "delhome", msg.arg(), "panel");
                }
                case ADD_NOTE -> {
                    // Note text is trimmed, and blank text is ignored without feedback or an audit
                    // entry.
                    String text = msg.arg() == null ? "" : msg.arg().trim();
                    if (text.isEmpty()) return;
                    JournalService.addNote(msg.target(), name, staffName, text);
                    StaffAudit.record(staff.getUUID(), staffName, msg.target(), name, "note", text, "panel");
                    // rafraichit la vue journal
                    PacketDistributor.sendToPlayer(staff,
                            RequestJournalPacket.build(msg.target(), RequestJournalPacket.KIND_NOTES, 0, ""));
                    // Returns straight after sending the refreshed notes view, skipping the
                    // profile reload below.
                    return;
                }
                case REMOVE_NOTE -> {
                    // value carries the note identifier. The audit entry is written only if
                    // removal succeeded, but the notes view is resent either way.
                    if (JournalService.removeNote(msg.target(), name, msg.value()))
                        StaffAudit.record(staff.getUUID(), staffName, msg.target(), name, "delnote", "", "panel");
                    PacketDistributor.sendToPlayer(staff,
                            RequestJournalPacket.build(msg.target(), RequestJournalPacket.KIND_NOTES, 0, ""));
                    return;
                }
                default -> { return; }
            }

            // Rafraichit la fiche apres suppression d'un home
            data = db.loadOffline(msg.target());
            // Teleports and deletion both reach this reload, but only a deletion sends the
            // refreshed profile card back to the staff member.
            if (data != null && msg.action() == DELETE_HOME) {
                PacketDistributor.sendToPlayer(staff, InspectResponsePacket.buildFor(staff, data, staff.server));
            }
        });
    }

    /** Teleportation avec effet de portail au depart et a l'arrivee. */
    private static void teleport(ServerPlayer who, ServerLevel lvl, double x, double y, double z, float yaw, float pitch) {
        // Departure particles are spawned before the move, at the old position, and only when the
        // player's current level is a ServerLevel.
        if (who.level() instanceof ServerLevel from) {
            from.sendParticles(ParticleTypes.PORTAL, who.getX(), who.getY() + 1.0, who.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
        }
        who.teleportTo(lvl, x, y, z, yaw, pitch);
        // Both bursts use 30 portal particles one block above the feet, spread 0.4 by 0.8 by 0.4
        // with speed 0.05. The sound is played only to the player who moved.
        lvl.sendParticles(ParticleTypes.PORTAL, x, y + 1.0, z, 30, 0.4, 0.8, 0.4, 0.05);
        who.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    /**
     * Success lines use a grey prefix with green text, while fail prints the whole line in red.
     */
    private static void ok(ServerPlayer p, String msg) {
        p.sendSystemMessage(Component.literal("[Staff] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(msg).withStyle(ChatFormatting.GREEN)));
    }

    private static void fail(ServerPlayer p, String msg) {
        p.sendSystemMessage(Component.literal("[Staff] " + msg).withStyle(ChatFormatting.RED));
    }
}
