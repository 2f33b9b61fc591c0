package com.solvinix.staff;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/**
 * Gère le mode staff (vanish) des joueurs.
 *
 * Quand un joueur active le mode staff :
 * - Activation de l'effet INVISIBILITY (sans particules) → invisible en 3D
 * - Équipe scoreboard VanishStaff → pas de collision
 * - Commande ftbchunks admin bypass_admin → ignore les claims FTBChunks
 */
public class StaffModeManager {

    /**
     * Membership lives only in memory and is cleared on leave, so staff mode never outlasts a
     * session or a restart.
     */
    private static final Set<UUID> active = ConcurrentHashMap.newKeySet();
    private static final String VANISH_TEAM = "ranks_staff_vanish";

    public static boolean isInStaffMode(UUID uuid) {
        return active.contains(uuid);
    }

    // ─── Toggle ───────────────────────────────────────────────────────────

    public static void toggle(ServerPlayer player, MinecraftServer server) {
        if (active.contains(player.getUUID())) {
            disable(player, server);
        } else {
            enable(player, server);
        }
    }

    // ─── Enable ───────────────────────────────────────────────────────────

    public static void enable(ServerPlayer player, MinecraftServer server) {
        // The UUID is added first so that isInStaffMode already holds while the rest of enable
        // runs.
        active.add(player.getUUID());

        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());

        // 1. Diffuser le message de statut AVANT de le retirer de la TAB
        if (data != null) {
            // The false argument builds the message that is broadcast as the player leaves the
            // visible list; it is sent before the TAB removal.
            Component msg = Ranks.buildConnectionMessage(player, data, false);
            server.getPlayerList().broadcastSystemMessage(msg, false);
        }

        // 2. Retirer de la TAB list de tous les joueurs
        ClientboundPlayerInfoRemovePacket removePkt =
            new ClientboundPlayerInfoRemovePacket(List.of(player.getUUID()));
        // The packet also goes to the staff player, who is removed from their own TAB list.
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            sp.connection.send(removePkt);
        }

        // 3. Effet invisibilité (sans particules ni icône)
        player.addEffect(new MobEffectInstance(
            MobEffects.INVISIBILITY, -1, 0, false, false, false));

        // 4. Pas de collision
        ensureVanishTeam(server);
        PlayerTeam team = server.getScoreboard()
            .getPlayerTeam(VANISH_TEAM);
        // Putting the player in this team is what disables collision and hides the name tag.
        if (team != null) server.getScoreboard().addPlayerToTeam(player.getScoreboardName(), team);

        // 5. FTBChunks bypass
        runFtbBypass(player, server);

        player.sendSystemMessage(
            Component.literal("✦ Mode staff ACTIVÉ — vous êtes invisible, sans collision et sans ramassage d'objets")
                .withStyle(ChatFormatting.GOLD));
    }

    // ─── Disable ──────────────────────────────────────────────────────────

    public static void disable(ServerPlayer player, MinecraftServer server) {
        // The UUID is removed first, so code that checks isInStaffMode sees the player as visible
        // while the TAB list is rebuilt.
        active.remove(player.getUUID());

        // 1. Retirer invisibilité
        player.removeEffect(MobEffects.INVISIBILITY);

        // 2. Retirer collision neutralisée
        PlayerTeam vanishTeam = server.getScoreboard()
            .getPlayerTeam(VANISH_TEAM);
        if (vanishTeam != null)
            server.getScoreboard().removePlayerFromTeam(
                player.getScoreboardName(), vanishTeam);

        // Remet dans les listes des autres joueurs + refresh nom/grade
        Ranks.updateTabListOrder(player);
        // This re-adds the player to every client's TAB list, undoing the remove packet sent by
        // enable.
        ClientboundPlayerInfoUpdatePacket addPkt =
            ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player));
        for (ServerPlayer sp : server.getPlayerList().getPlayers())
            sp.connection.send(addPkt);

        // Rafraîchit le nom affiché dans la TAB
        player.refreshTabListName();

        // Diffuser le message de statut APRÈS l'avoir réintégré
        PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
        if (data != null) {
            // The true argument builds the message that is broadcast as the player rejoins; it
            // goes out only after the player is back in the TAB list.
            Component msg = Ranks.buildConnectionMessage(player, data, true);
            server.getPlayerList().broadcastSystemMessage(msg, false);
        }

        // 5. FTBChunks bypass off
        runFtbBypass(player, server);

        player.sendSystemMessage(
            Component.literal("✦ Mode staff DÉSACTIVÉ — vous êtes de nouveau visible")
                .withStyle(ChatFormatting.GREEN));
    }

    /**
     * Appelé quand un nouveau joueur rejoint le serveur.
     * Envoie un paquet de suppression TAB pour chaque joueur en mode staff,
     * afin que le nouvel arrivant ne les voie pas.
     */
    public static void onNewPlayerJoin(ServerPlayer newPlayer, MinecraftServer server) {
        // Newcomers miss the remove packet sent at enable time, so it is sent again here for
        // everyone already vanished.
        if (active.isEmpty()) return;
        ClientboundPlayerInfoRemovePacket pkt =
            new ClientboundPlayerInfoRemovePacket(active.stream().toList());
        newPlayer.connection.send(pkt);
    }

    /**
     * Appelé à la déconnexion. Nettoie les données du joueur si besoin.
     * Pas de broadcast TAB — les joueurs en mode staff n'ont jamais été visibles.
     */
    public static void onPlayerLeave(ServerPlayer player, MinecraftServer server) {
        // Players who were not in staff mode skip cleanup. The invisibility effect and the
        // FTBChunks bypass are undone here.
        if (!active.remove(player.getUUID())) return;
        player.removeEffect(MobEffects.INVISIBILITY);
        runFtbBypass(player, server);
        PlayerTeam vanishTeam = server.getScoreboard()
            .getPlayerTeam(VANISH_TEAM);
        if (vanishTeam != null)
            server.getScoreboard().removePlayerFromTeam(
                player.getScoreboardName(), vanishTeam);
    }

    // ─── Helpers ──────────────────────────────────────────────────────────

    private static void ensureVanishTeam(MinecraftServer server) {
        // The team is created once and reused; its rules are set only when it is created.
        if (server.getScoreboard().getPlayerTeam(VANISH_TEAM) != null) return;
        var team = server.getScoreboard().addPlayerTeam(VANISH_TEAM);
        team.setCollisionRule(Team.CollisionRule.NEVER);
        team.setNameTagVisibility(Team.Visibility.NEVER);
        team.setDisplayName(Component.literal("VanishStaff"));
    }

    private static void runFtbBypass(ServerPlayer player, MinecraftServer server) {
        try {
            server.getCommands().performPrefixedCommand(
                player.createCommandSourceStack().withSuppressedOutput(),
                "ftbchunks admin bypass_admin");
        } catch (Exception e) {
            Ranks.LOGGER.warn("Could not run ftbchunks bypass_admin for {}: {}",
                player.getName().getString(), e.getMessage());
        }
    }
}
