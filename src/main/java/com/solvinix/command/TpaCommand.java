/*
 * Lets a player ask to join another online player (/tpa) or to bring them over (/tpahere); the
 * target answers with /tpaccept or /tpdeny, typed or clicked in chat. Requests sit in one static
 * map keyed by the target's UUID, so each target holds at most one pending request and a newer
 * request replaces the older one. request() stores the entry and notifies both players. answer()
 * removes the entry, then checks expiry and whether the requester is online before refusing or
 * calling teleport. Expiry is only checked when a request is answered, and onPlayerLeft clears
 * entries tied to a departing player.
 */
package com.solvinix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Teleportation sur demande :
 *   /tpa <joueur>      -> "je veux me teleporter PRES de lui" (il accepte -> je le rejoins)
 *   /tpahere <joueur>  -> "je veux qu'il vienne PRES de moi" (il accepte -> il me rejoint)
 *   /tpaccept | /tpdeny
 * Demande valable 60s, son + particules, acceptation cliquable dans le chat.
 */
public class TpaCommand {

    /**
     * 60 seconds. The "60s" shown in the messages is written out separately, so changing this
     * value leaves those texts unchanged.
     */
    private static final long EXPIRE_MS = 60_000L;

    /** En attente : cible -> demande (valide jusqu'a expiration). */
    private record Request(UUID from, boolean here, long expiresAt) {}
    /**
     * Keyed by target UUID, so one requester may have requests pending with several targets at
     * once.
     */
    private static final Map<UUID, Request> pending = new ConcurrentHashMap<>();

    /** Suggestions : les autres joueurs en ligne. */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ONLINE =
            (ctx, builder) -> {
                // LinkedHashSet keeps the player-list order and drops repeated names. From the
                // console, self is "", so every online player is suggested.
                Set<String> names = new LinkedHashSet<>();
                var self = ctx.getSource().getEntity() instanceof ServerPlayer sp ? sp.getName().getString() : "";
                for (var p : ctx.getSource().getServer().getPlayerList().getPlayers())
                    if (!p.getName().getString().equals(self)) names.add(p.getName().getString());
                return SharedSuggestionProvider.suggest(names, builder);
            };

    /**
     * None of these commands carry a requires() filter; non-player sources are turned away at run
     * time by asPlayer.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("joueur", StringArgumentType.word()).suggests(SUGGEST_ONLINE)
                        .executes(ctx -> request(ctx, StringArgumentType.getString(ctx, "joueur"), false))));

        dispatcher.register(Commands.literal("tpahere")
                .then(Commands.argument("joueur", StringArgumentType.word()).suggests(SUGGEST_ONLINE)
                        .executes(ctx -> request(ctx, StringArgumentType.getString(ctx, "joueur"), true))));

        dispatcher.register(Commands.literal("tpaccept").executes(ctx -> answer(ctx, true)));
        dispatcher.register(Commands.literal("tpdeny").executes(ctx -> answer(ctx, false)));
    }

    /** here=false -> le demandeur ira a la cible ; here=true -> la cible viendra au demandeur. */
    private static int request(CommandContext<CommandSourceStack> ctx, String targetName, boolean here) {
        ServerPlayer from = asPlayer(ctx);
        if (from == null) return 0;
        ServerPlayer target = ctx.getSource().getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { fail(from, "Joueur introuvable ou hors ligne : " + targetName); return 0; }
        // Compared by UUID, so a player cannot send a request to themselves.
        if (target.getUUID().equals(from.getUUID())) { fail(from, "Tu ne peux pas t'envoyer une demande a toi-meme !"); return 0; }

        // put overwrites any request already waiting for this target, and the earlier requester is
        // not told. expiresAt is the send time plus 60000 ms.
        pending.put(target.getUUID(), new Request(from.getUUID(), here, System.currentTimeMillis() + EXPIRE_MS));

        // Message a la cible, avec acceptation/refus cliquables
        String ask = here ? " souhaite te teleporter A LUI." : " souhaite se teleporter A TOI.";
        target.sendSystemMessage(Component.empty());
        target.sendSystemMessage(prefix()
                .append(Component.literal(from.getName().getString())
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal(ask).withStyle(ChatFormatting.YELLOW)));
        target.sendSystemMessage(Component.literal("   ")
                .append(Component.literal("[✔ Accepter]").withStyle(s -> s.withColor(ChatFormatting.GREEN).withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.literal("Accepter la teleportation").withStyle(ChatFormatting.GREEN)))))
                .append(Component.literal("   "))
                .append(Component.literal("[✘ Refuser]").withStyle(s -> s.withColor(ChatFormatting.RED).withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.literal("Refuser la demande").withStyle(ChatFormatting.RED)))))
                .append(Component.literal("   (expire dans 60s)").withStyle(ChatFormatting.DARK_GRAY)));
        target.playNotifySound(SoundEvents.NOTE_BLOCK_PLING.value(),
                SoundSource.RECORDS, 0.9f, 1.6f);

        // Confirmation cote demandeur
        from.sendSystemMessage(prefix()
                .append(Component.literal("Demande envoyee a ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(target.getName().getString())
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal(here ? " (il/elle viendra a toi)" : " (tu iras a lui/elle)")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" — expire dans 60s.").withStyle(ChatFormatting.DARK_GRAY)));
        return 1;
    }

    private static int answer(CommandContext<CommandSourceStack> ctx, boolean accept) {
        ServerPlayer target = asPlayer(ctx);
        if (target == null) return 0;
        // Removing first means every answer consumes the request, even an expired one, so a second
        // /tpaccept finds nothing.
        Request req = pending.remove(target.getUUID());
        if (req == null) { fail(target, "Aucune demande de teleportation en attente."); return 0; }
        // The lookup is by UUID and yields null if the requester is no longer online.
        ServerPlayer from = ctx.getSource().getServer().getPlayerList().getPlayer(req.from());

        // Expiry is tested before the requester's presence, so an expired request reports expiry
        // even when the requester has left. Example: sent at t and accepted at t+61000, which is
        // greater than t+60000, so it has expired.
        if (System.currentTimeMillis() > req.expiresAt()) {
            fail(target, "Cette demande a expire.");
            if (from != null) fail(from, "Ta demande vers " + target.getName().getString() + " a expire.");
            return 0;
        }
        if (from == null) { fail(target, "Le demandeur s'est deconnecte."); return 0; }

        if (!accept) {
            target.sendSystemMessage(prefix().append(Component.literal("Demande de ").withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(from.getName().getString()).withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(" refusee.").withStyle(ChatFormatting.YELLOW)));
            from.sendSystemMessage(prefix().append(Component.literal(target.getName().getString()).withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(" a refuse ta demande.").withStyle(ChatFormatting.RED)));
            return 1;
        }

        // Celui qui se deplace et l'ancre selon le sens de la demande
        ServerPlayer mover = req.here() ? target : from;
        ServerPlayer anchor = req.here() ? from : target;
        teleport(mover, anchor);

        // Both players receive the same confirmation, which names whoever moved.
        MutableComponent okA = prefix().append(Component.literal("Teleportation acceptee — ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(mover.getName().getString()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal(" arrive !").withStyle(ChatFormatting.GREEN));
        target.sendSystemMessage(okA);
        from.sendSystemMessage(okA);
        return 1;
    }

    /** TP + particules de depart et d'arrivee + son, pour les deux cotes. */
    private static void teleport(ServerPlayer mover, ServerPlayer anchor) {
        // The departure particles are sent in the mover's current level before the move.
        if (mover.level() instanceof ServerLevel from)
            from.sendParticles(ParticleTypes.PORTAL,
                    mover.getX(), mover.getY() + 1, mover.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
        var lvl = anchor.serverLevel();
        // Teleporting into the anchor's own level lets the move cross dimensions, and the mover
        // also takes on the anchor's facing.
        mover.teleportTo(lvl, anchor.getX(), anchor.getY(), anchor.getZ(), anchor.getYRot(), anchor.getXRot());
        lvl.sendParticles(ParticleTypes.PORTAL,
                anchor.getX(), anchor.getY() + 1, anchor.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
        // Each player hears the sound on their own client.
        mover.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 1f);
        anchor.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 1f);
    }

    /** Demandes caduques quand un joueur quitte le serveur. */
    public static void onPlayerLeft(UUID uuid) {
        // This drops the request waiting for the departing player. The loop then drops requests
        // the player sent to others, iterating over a copy. The two-argument remove deletes an
        // entry only if it still holds that same request, so a newer request placed meanwhile is
        // kept.
        pending.remove(uuid);
        // Demandes que CE joueur avait envoyees a d'autres : on l'efface cote cible
        for (Map.Entry<UUID, Request> e : new ArrayList<>(pending.entrySet()))
            if (e.getValue().from().equals(uuid)) pending.remove(e.getKey(), e.getValue());
    }

    private static ServerPlayer asPlayer(CommandContext<CommandSourceStack> ctx) {
        // Sources without a player entity get a failure message and null, and callers then return
        // 0.
        if (ctx.getSource().getEntity() instanceof ServerPlayer sp) return sp;
        ctx.getSource().sendFailure(Component.literal("Commande joueur uniquement."));
        return null;
    }
    /**
     * A fresh component is built on each call, so callers can append to it without affecting other
     * messages.
     */
    private static MutableComponent prefix() {
        return Component.literal("✦ ").withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.literal("[TP] ").withStyle(ChatFormatting.GOLD));
    }
    private static void fail(ServerPlayer p, String msg) {
        // Sent straight to the player instead of through the command source, so it also reaches
        // the requester during answer().
        p.sendSystemMessage(prefix().append(Component.literal(msg).withStyle(ChatFormatting.RED)));
    }
}
