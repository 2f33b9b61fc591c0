/*
 * Registers the /sethome, /home, /homelist (also /homes) and /delhome commands, which save,
 * teleport to, list and delete named positions kept in the caller's PlayerRankData. Every handler
 * first resolves the command source to a ServerPlayer with asPlayer and loads that player's record
 * with data, returning 0 if either is unavailable. Changes are made on the record and then
 * persisted with savePlayerData when the database exists. homeLimit combines the configured base
 * with two integer permission grants; it blocks new homes in setHome and supplies the "n/limit"
 * counts shown to the player.
 */
package com.solvinix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.permission.RanksPermissionHandler;

import java.util.Map;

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
import net.minecraft.world.entity.Entity;

/**
 * Homes multiples nommés, limitées par rangs (config homeBaseLimit) + grants.
 */
public class HomeCommand {

    /**
     * Name used by a bare /sethome, and chosen by a bare /home when the player has several homes
     * and one of them has this name.
     */
    public static final String DEFAULT_NAME = "maison";

    /** Suggère les homes du joueur. */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_OWN_HOMES = (ctx, builder) -> {
        // Suggests nothing when the source is not a player or no record is found; otherwise it
        // suggests the stored keys, which are lowercase because setHome lowercases names before
        // storing them.
        Entity e = ctx.getSource().getEntity();
        if (e instanceof ServerPlayer sp) {
            RanksDatabase db = Ranks.getDatabase();
            PlayerRankData data = db != null ? db.get(sp.getUUID()) : null;
            if (data != null) return SharedSuggestionProvider.suggest(data.getHomes().keySet(), builder);
        }
        return builder.buildFuture();
    };

    /**
     * StringArgumentType.word() ends the argument at a space, so a name is always one token;
     * setHome then applies its own stricter pattern.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /sethome [nom]
        dispatcher.register(Commands.literal("sethome")
                .executes(ctx -> setHome(ctx, DEFAULT_NAME))
            .then(Commands.argument("nom", StringArgumentType.word())
                .suggests(SUGGEST_OWN_HOMES)
                .executes(ctx -> setHome(ctx, StringArgumentType.getString(ctx, "nom")))));

        // /home [nom]
        dispatcher.register(Commands.literal("home")
                .executes(ctx -> goHome(ctx, null))
            .then(Commands.argument("nom", StringArgumentType.word())
                .suggests(SUGGEST_OWN_HOMES)
                .executes(ctx -> goHome(ctx, StringArgumentType.getString(ctx, "nom")))));

        // /homelist, /homes
        dispatcher.register(Commands.literal("homelist").executes(HomeCommand::listHomes));
        // Alias that runs the same handler as /homelist.
        dispatcher.register(Commands.literal("homes").executes(HomeCommand::listHomes));

        // /delhome <nom>
        dispatcher.register(Commands.literal("delhome")
                .then(Commands.argument("nom", StringArgumentType.word())
                    .suggests(SUGGEST_OWN_HOMES)
                    .executes(ctx -> delHome(ctx, StringArgumentType.getString(ctx, "nom")))));
    }

    /** Limite effective = max(config de base, meilleur grant homes). */
    public static int homeLimit(ServerPlayer p) {
        // Falls back to a base of 1 when no config is loaded.
        int base = Ranks.getConfig() != null ? Ranks.getConfig().getHomeBaseLimit() : 1;

        int modern = RanksPermissionHandler.intGrant(p, "ranks.home.limit");
        int legacy = RanksPermissionHandler.intGrant(p, "essentials.player.home.limit");
        // The largest value wins, so a grant can only raise the limit above the base. Example:
        // base 1, ranks.home.limit 3, legacy grant 0 gives 3.
        return Math.max(base, Math.max(modern, legacy));
    }

    private static int setHome(CommandContext<CommandSourceStack> ctx, String rawName) {
        ServerPlayer p = asPlayer(ctx);
        if (p == null) return 0;
        PlayerRankData data = data(p);
        if (data == null) return 0;

        // Noms normalisés en minuscules.
        String name = rawName.toLowerCase();
        // The check runs after lowercasing, so "Farm" is stored as "farm". The pattern allows 1 to
        // 24 characters drawn from a-z, 0-9, underscore and hyphen.
        if (!name.matches("[a-z0-9_-]{1,24}")) {
            fail(p, "Nom invalide : lettres/chiffres/-/_ uniquement (24 max).");
            return 0;
        }
        // Moving an existing home does not count against the limit, so a player who is at the
        // limit can still reposition homes.
        boolean exists = data.getHome(name) != null;
        int limit = homeLimit(p);

        // Uses >= so that, with limit 2 and homes {maison, mine}, "/sethome farm" fails but
        // "/sethome mine" succeeds. If the limit drops below the current count, existing homes are
        // kept and only new ones are blocked.
        if (!exists && data.getHomes().size() >= limit) {
            fail(p, "Limite atteinte : " + limit
                + " home(s). Supprime-en un (/delhome) ou passe VIP pour en avoir plus !");
            return 0;
        }

        // Stores the dimension as its resource-location string together with position and
        // rotation; goHome maps that string back to a level with Ranks.levelByDim.
        data.setHome(name, new PlayerRankData.HomeLocation(
            p.level().dimension().location().toString(),
            p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot()));

        // The in-memory record is already updated here, so if there is no database the change is
        // simply not persisted.
        RanksDatabase db = Ranks.getDatabase();
        if (db != null) db.savePlayerData(data);

        p.playNotifySound(SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.RECORDS, 0.8f, 1.4f);
        // The count is read after setHome, so it includes a newly created home.
        p.sendSystemMessage(prefix()
            .append(Component.literal(exists ? "Home repositionne : " : "Home cree : ")
                .withStyle(ChatFormatting.GREEN))
            .append(Component.literal("⌂ " + name)
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
            .append(Component.literal("  (" + data.getHomes().size() + "/" + limit + ")")
                .withStyle(ChatFormatting.DARK_GRAY)));
        return 1;
    }

    private static int goHome(CommandContext<CommandSourceStack> ctx, String rawName) {
        ServerPlayer p = asPlayer(ctx);
        if (p == null) return 0;
        PlayerRankData data = data(p);
        if (data == null) return 0;
        Map<String, PlayerRankData.HomeLocation> homes = data.getHomes();

        // Checked before name resolution so that a player with no homes gets a hint instead of the
        // list.
        if (homes.isEmpty()) {
            fail(p, "Tu n'as aucun home. Pose-en un avec /sethome !");
            return 0;
        }
        // disambiguation : explicite > home unique > "maison" > liste
        String name = rawName != null ? rawName.toLowerCase()
            : homes.size() == 1 ? homes.keySet().iterator().next()
            : homes.containsKey(DEFAULT_NAME) ? DEFAULT_NAME
            : null;
        // A null name means there was no argument, several homes exist and none is named "maison".
        // Examples: {farm} resolves to farm, {maison, farm} resolves to maison, and {mine, farm}
        // shows the list.
        if (name == null) return listHomes(ctx);

        // A name given as an argument was lowercased above so it matches the stored keys.
        PlayerRankData.HomeLocation h = data.getHome(name);
        if (h == null) {
            fail(p, "Home introuvable : « " + name + " ». Regarde /homelist.");
            return 0;
        }
        // A stored dimension can fail to resolve to a loaded level; the player is then told and
        // not moved.
        net.minecraft.server.level.ServerLevel lvl = Ranks.levelByDim(h.dim);
        if (lvl == null) {
            fail(p, "La dimension de ce home est indisponible (" + h.dim + ").");
            return 0;
        }

        // These particles are sent before teleportTo, because afterwards p.level() may be the
        // destination level.
        if (p.level() instanceof net.minecraft.server.level.ServerLevel from)
            from.sendParticles(ParticleTypes.PORTAL,
                p.getX(), p.getY() + 1, p.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
        // Takes the target level, so this also handles a move to another dimension; the second
        // particle burst is then sent in the destination level.
        p.teleportTo(lvl, h.x, h.y, h.z, h.yaw, h.pitch);
        lvl.sendParticles(ParticleTypes.PORTAL, h.x, h.y + 1, h.z, 30, 0.4, 0.8, 0.4, 0.05);
        p.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 1.0f);

        p.sendSystemMessage(prefix()
            .append(Component.literal("Teleporte a ").withStyle(ChatFormatting.GREEN))
            .append(Component.literal("⌂ " + name)
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
            .append(Component.literal(" !").withStyle(ChatFormatting.GREEN)));
        return 1;
    }

    /**
     * Also used as the fallback of an ambiguous /home; it returns 1 in that case, so that call
     * counts as a success.
     */
    private static int listHomes(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = asPlayer(ctx);
        if (p == null) return 0;
        PlayerRankData data = data(p);
        if (data == null) return 0;
        Map<String, PlayerRankData.HomeLocation> homes = data.getHomes();
        int limit = homeLimit(p);

        p.sendSystemMessage(Component.literal("─── ").withStyle(ChatFormatting.DARK_GRAY)
            .append(Component.literal("⌂ TES HOMES ")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
            .append(Component.literal("(" + homes.size() + "/" + limit + ")")
                .withStyle(ChatFormatting.YELLOW))
            .append(Component.literal(" ───").withStyle(ChatFormatting.DARK_GRAY)));

        // Even with no homes, the header is shown and the command succeeds.
        if (homes.isEmpty()) {
            p.sendSystemMessage(Component.literal(
                "  (aucun — pose ton premier home avec /sethome)")
                .withStyle(ChatFormatting.GRAY));
            return 1;
        }
        for (Map.Entry<String, PlayerRankData.HomeLocation> e : homes.entrySet()) {
            PlayerRankData.HomeLocation h = e.getValue();
            // Strips the namespace, so "minecraft:the_nether" becomes "the_nether"; with no colon,
            // indexOf returns -1, so the whole string is kept.
            String dimName = h.dim.substring(h.dim.indexOf(':') + 1);
            // Both the name and the [➜ TP] tag run "/home <name>" when clicked. The (int) casts
            // truncate toward zero, so x = -3.7 is shown as -3.
            Component line = Component.literal("  • ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal("⌂ " + e.getKey())
                    .withStyle(st -> st.withColor(ChatFormatting.AQUA).withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/home " + e.getKey()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            Component.literal("Clique pour te teleporter !")
                                .withStyle(ChatFormatting.GREEN)))))
                .append(Component.literal("  " + (int) h.x + ", " + (int) h.y + ", "
                    + (int) h.z + "  (" + dimName + ")").withStyle(ChatFormatting.GRAY))
                .append(Component.literal("  [➜ TP]")
                    .withStyle(st -> st.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/home " + e.getKey()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            Component.literal("Se teleporter a « " + e.getKey() + " »")))));
            p.sendSystemMessage(line);
        }
        return 1;
    }

    private static int delHome(CommandContext<CommandSourceStack> ctx, String rawName) {
        ServerPlayer p = asPlayer(ctx);
        if (p == null) return 0;
        PlayerRankData data = data(p);
        if (data == null) return 0;
        // Lowercased to match stored keys, since names are saved in lowercase.
        String name = rawName.toLowerCase();
        // A false result is reported as not found, and nothing is saved.
        if (!data.removeHome(name)) {
            fail(p, "Home introuvable : « " + name + " ». Regarde /homelist.");
            return 0;
        }
        RanksDatabase db = Ranks.getDatabase();
        if (db != null) db.savePlayerData(data);
        p.sendSystemMessage(prefix()
            .append(Component.literal("Home supprime : ").withStyle(ChatFormatting.YELLOW))
            .append(Component.literal("⌂ " + name).withStyle(ChatFormatting.AQUA)));
        return 1;
    }

    // --- helpers ---

    private static ServerPlayer asPlayer(CommandContext<CommandSourceStack> ctx) {
        // Non-player sources such as the console get a command failure, and callers return 0.
        if (ctx.getSource().getEntity() instanceof ServerPlayer p) return p;
        ctx.getSource().sendFailure(Component.literal("Commande joueur uniquement."));
        return null;
    }

    /**
     * Returns null when there is no database or no record; callers then return 0 without sending a
     * message.
     */
    private static PlayerRankData data(ServerPlayer p) {
        RanksDatabase db = Ranks.getDatabase();
        return db != null ? db.get(p.getUUID()) : null;
    }

    /**
     * Builds a new component on each call, because append mutates it, and a shared prefix would
     * keep growing.
     */
    private static MutableComponent prefix() {
        return Component.literal("⌂ ").withStyle(ChatFormatting.GOLD)
            .append(Component.literal("[Home] ").withStyle(ChatFormatting.YELLOW));
    }

    /**
     * Error text is sent with the same prefix, shown in red.
     */
    private static void fail(ServerPlayer p, String msg) {
        p.sendSystemMessage(prefix().append(
            Component.literal(msg).withStyle(ChatFormatting.RED)));
    }
}
