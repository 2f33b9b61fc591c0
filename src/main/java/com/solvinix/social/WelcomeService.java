/*
 * Tracks first-time players for a fixed window after they join and lets each other player greet
 * each of them once. announceNewcomer records the newcomer's lower-cased name with its join time,
 * shows other players a clickable prompt that runs the welcome command, and sends the newcomer a
 * hue-gradient greeting. welcome checks that record, rejects self-greetings and repeats, then
 * broadcasts a randomly picked gradient message. Both maps are static and shared, and every public
 * entry point purges first, so expired newcomers and their welcomer sets drop out together.
 */
package com.solvinix.social;

import com.solvinix.Ranks;
import com.solvinix.network.FxBurstPacket;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

/**
 * Welcome system: when a player joins for the first time they are broadcast
 * to live players with a "Welcome" button; other players click it (or run
 * /rank welcome &lt;name&gt;) to send a festive, colourful welcome back.
 * Each online player can welcome any given newcomer only once.
 */
public class WelcomeService {

    /**
     * Maps each lower-cased newcomer name to its join time in epoch milliseconds; only names
     * present here can be welcomed.
     */
    private static final Map<String, Long> recentNewcomers = new ConcurrentHashMap<>();
    /**
     * Maps each lower-cased newcomer name to the UUIDs of players who already welcomed them; the
     * set is created on the first welcome and removed once its newcomer expires.
     */
    private static final Map<String, Set<UUID>> welcomedBy = new ConcurrentHashMap<>();
    /**
     * 15 × 60,000 = 900,000 ms, so a newcomer can be welcomed for fifteen minutes after the
     * announcement.
     */
    private static final long WELCOME_WINDOW_MS = 15 * 60_000L;

    /**
     * Every phrase holds exactly one {name}, which festiveWelcome splits on so the name gets its
     * own bold colouring.
     */
    private static final String[] PHRASES = {
        "Bienvenue {name} !",
        "Bienvenue parmi nous, {name} !",
        "Salut {name}, bienvenue !",
        "Un grand bienvenue a {name} !",
        "Bienvenue dans l'aventure, {name} !",
        "Content de te voir, {name} ! Bienvenue !",
        "{name} est des notres, bienvenue !",
        "Toute la commu te souhaite la bienvenue, {name} !",
        "Installe-toi bien {name}, bienvenue !",
        "Que ton aventure commence, {name} !"
    };

    private static final String[] EMOJIS = { "🎉", "🎊", "✨", "🌟", "💛", "🥳", "🎆", "⭐" };

    /** Announces a first-time player to everyone else and greets the newcomer. */
    public static void announceNewcomer(MinecraftServer server, ServerPlayer newcomer) {
        String name = newcomer.getName().getString();
        purgeExpired();
        // Announcing the same name again overwrites the time and restarts the window, while any
        // existing welcomer set for that name is kept.
        recentNewcomers.put(name.toLowerCase(), System.currentTimeMillis());

        // The button runs the same welcome command a player could type, so a click goes through
        // the same checks.
        Component button = Component.literal("[🎉 Souhaiter la bienvenue]").withStyle(style -> style
            .withColor(ChatFormatting.GREEN).withBold(true)
            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rank welcome " + name))
            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                Component.literal("Clique pour souhaiter la bienvenue a " + name + " !")
                    .withStyle(ChatFormatting.YELLOW))));

        Component announce = Component.literal("\n ✦ ").withStyle(ChatFormatting.GOLD)
            .append(Component.literal(name).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
            .append(Component.literal(" rejoint le serveur pour la premiere fois !").withStyle(ChatFormatting.YELLOW))
            .append(Component.literal("\n ➜ ").withStyle(ChatFormatting.GRAY))
            .append(button)
            .append(Component.literal("\n"));

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.getUUID().equals(newcomer.getUUID())) continue;
            p.sendSystemMessage(announce);
        }

        // Rainbow "Bienvenue sur le serveur, X !" directly to the newcomer in chat.
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        float hue = rnd.nextFloat();
        MutableComponent hello = Component.literal("\n ✦ ").withStyle(ChatFormatting.GOLD);
        String pre = "Bienvenue sur le serveur, ";
        // Counts every character that gets a gradient step: the prefix, the name and the two
        // characters of " !". This makes the hue run from hue to hue + 0.4 across the whole
        // sentence.
        int totalLen = pre.length() + name.length() + 2;
        // A one-element array lets appendGradient advance a shared position across the three
        // calls, so the gradient continues through the segments instead of restarting in each.
        int[] pos = {0};
        appendGradient(hello, pre, hue, hue + 0.4f, pos, totalLen, false);
        appendGradient(hello, name, hue, hue + 0.4f, pos, totalLen, true);
        appendGradient(hello, " !", hue, hue + 0.4f, pos, totalLen, false);

        // Friendly onboarding: tell the newcomer how to use the mod.
        hello.append(Component.literal(" Fais ").withStyle(ChatFormatting.YELLOW))
                .append(Component.literal("/rank").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(" pour decouvrir la progression.").withStyle(ChatFormatting.YELLOW));

        // If the config is null, or the invite is null or empty, the Discord line is left out.
        String invite = Ranks.getConfig() != null ? Ranks.getConfig().getDiscordInviteUrl() : "";
        if (invite != null && !invite.isEmpty()) {
            hello.append(Component.literal("\n ➜ ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal("🎧 Rejoins le Discord : ").withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(invite).withStyle(style -> style.withColor(ChatFormatting.AQUA)
                            .withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, invite))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.literal("Clique pour ouvrir l'invitation Discord !")
                                            .withStyle(ChatFormatting.GREEN)))));
        }
        hello.append(Component.literal("\n"));
        newcomer.sendSystemMessage(hello);

        // HUD-cracker fireworks around the newcomer (visible to everyone nearby).
        FxBurstPacket.sendAround(newcomer, "welcome", 0xFFD24A, newcomer.getName().getString(), 0);
    }

    /** /rank welcome <name> — one welcome per welcomer per newcomer. */
    public static int welcome(CommandSourceStack source, String targetName) {
        ServerPlayer sender = source.getPlayer();
        // Only players can welcome; any other command source gets 0 with no message.
        if (sender == null) return 0;
        purgeExpired();
        // Lower-casing matches the keys stored by announceNewcomer, so the lookup ignores case.
        String key = targetName.toLowerCase();
        Long joinedAt = recentNewcomers.get(key);
        if (joinedAt == null) {
            source.sendFailure(Component.literal(
                "Ce joueur n'est pas un nouvel arrivant (ou la fenetre de bienvenue est passee)."));
            return 0;
        }
        if (sender.getName().getString().equalsIgnoreCase(targetName)) {
            source.sendFailure(Component.literal("Tu ne peux pas te souhaiter la bienvenue a toi-meme !"));
            return 0;
        }
        Set<UUID> welcomers = welcomedBy.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
        // Set.add returns false when this UUID is already present, which enforces one welcome per
        // welcomer per newcomer. The concurrent set makes the check and the insert one step.
        if (!welcomers.add(sender.getUUID())) {
            source.sendFailure(Component.literal(
                "Tu as deja souhaite la bienvenue a " + targetName + " !"));
            return 0;
        }

        Component msg = festiveWelcome(sender.getName().getString(), targetName);
        source.getServer().getPlayerList().broadcastSystemMessage(msg, false);
        return 1;
    }

    /** Builds a colourful, hue-rotated welcome message. */
    private static Component festiveWelcome(String senderName, String newcomerName) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        String phrase = PHRASES[rnd.nextInt(PHRASES.length)];
        String emoji = EMOJIS[rnd.nextInt(EMOJIS.length)];
        float hueStart = rnd.nextFloat();
        // The end hue lies 0.25 to 0.60 past the start and may exceed 1; appendGradient wraps it
        // back with modulo.
        float hueEnd = hueStart + 0.25f + rnd.nextFloat() * 0.35f;
        int senderColor = Mth.hsvToRgb(rnd.nextFloat(), 0.75f, 1.0f);

        MutableComponent msg = Component.literal(emoji + " ")
                .withStyle(s -> s.withColor(TextColor.fromRgb(Mth.hsvToRgb(hueStart, 0.8f, 1.0f))));
        msg.append(Component.literal(senderName)
                .withStyle(s -> s.withColor(TextColor.fromRgb(senderColor)).withBold(true)));
        msg.append(Component.literal(" : ").withStyle(ChatFormatting.GRAY));

        // Every PHRASES entry contains the placeholder, so idx is never -1 here.
        int idx = phrase.indexOf("{name}");
        String pre = phrase.substring(0, idx);
        String post = phrase.substring(idx + "{name}".length());
        int totalLen = pre.length() + newcomerName.length() + post.length();
        int[] pos = {0};
        appendGradient(msg, pre, hueStart, hueEnd, pos, totalLen, false);
        appendGradient(msg, newcomerName, hueStart, hueEnd, pos, totalLen, true);
        appendGradient(msg, post, hueStart, hueEnd, pos, totalLen, false);
        return msg;
    }

    private static void appendGradient(MutableComponent target, String text, float h0, float h1,
                                       int[] pos, int totalLen, boolean bold) {
        for (char c : text.toCharArray()) {
            // t runs from 0 at the first character to 1 at the last character of the whole
            // message, and a totalLen of 0 or 1 pins it at 0 to avoid dividing by zero. For
            // example, totalLen 11 and pos 5 give t = 0.5; with h0 0.9 and h1 1.3 the hue is 1.1 %
            // 1 = 0.1.
            float t = totalLen <= 1 ? 0f : (float) pos[0] / (totalLen - 1);
            float hue = (h0 + (h1 - h0) * t) % 1.0f;
            // Bold text (the name) uses saturation 0.85 against 0.65 for the rest; brightness
            // always stays at full.
            int rgb = Mth.hsvToRgb(hue, bold ? 0.85f : 0.65f, 1.0f);
            target.append(Component.literal(String.valueOf(c))
                    .withStyle(s -> s.withColor(TextColor.fromRgb(rgb)).withBold(bold)));
            pos[0]++;
        }
    }

    public static Iterable<String> recentNewcomerNames() {
        purgeExpired();
        // Returns the map's live key view, so the names are lower-cased, and later additions or
        // purges show through it.
        return recentNewcomers.keySet();
    }

    private static void purgeExpired() {
        long cutoff = System.currentTimeMillis() - WELCOME_WINDOW_MS;
        // Newcomers announced before the cutoff are removed first, so the next line can prune
        // every welcomer set whose newcomer is no longer tracked.
        recentNewcomers.entrySet().removeIf(e -> e.getValue() < cutoff);
        welcomedBy.keySet().removeIf(k -> !recentNewcomers.containsKey(k));
    }
}
