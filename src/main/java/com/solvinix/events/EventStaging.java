/*
 * Stages events for players with centered titles, a countdown, client zone rings, fireworks,
 * speech bubbles and a single Herald villager. Titles go through title(), which sends timing,
 * subtitle and title packets. interested() decides who sees launch and recap titles. Zone rings
 * are EventZonePacket messages: show and update sends carry 0, end sends carry 1. Sub-markers get
 * ids from subId so that zoneEnd can clear markers 1 and 2. The Herald lives in static fields:
 * spawnHerald sets them, heraldTick runs on each tick, heraldOnLaunch schedules its departure and
 * removeHerald clears them.
 */
package com.solvinix.events;

import com.solvinix.data.GameEvent;
import com.solvinix.network.EventZonePacket;
import com.solvinix.network.FxBurstPacket;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Mise en scène des événements : titres centrés, compte à rebours, zone monde
 * (anneau client), feux d'artifice et Héraut.
 */
public final class EventStaging {

    /**
     * Only static members, so the class is never instantiated.
     */
    private EventStaging() {}

    /**
     * Shared, unseeded generator for firework placement, flight length and the Herald's spot and
     * facing.
     */
    private static final Random RNG = new Random();
    /**
     * Horizontal radius in blocks; interested() compares it squared against the squared X/Z
     * distance.
     */
    public static final double INTEREST_RADIUS = 160.0;

    // ── télégraphe ──

    /** Couleur signature d'un type d'événement. */
    public static int colorOf(String kind) {
        // Colors are 0xRRGGBB ints with no alpha; any unknown kind, including null-free strings
        // like "global", falls to the default.
        return switch (kind) {
            case "convoy" -> 0xFFB040; case "purge" -> 0x6FBF3A; case "cache" -> 0xFFD24A;
            case "siege" -> 0xFF6A3A; case "race" -> 0x40C8FF; case "rally" -> 0x55FF88;
            case "hunt" -> 0xB050FF; case "bloodmoon" -> 0xFF2020; default -> 0x8AF0FF;
        };
    }

    /** Un joueur est "intéressé" s'il a voté, ou s'il est proche dans la bonne
     *  dimension. bloodmoon est vu de tous, "global" de personne. */
    public static boolean interested(ServerPlayer p, GameEvent e, Set<UUID> voters) {
        // Checks run in order: bloodmoon reaches everyone, global reaches no one even voters, and
        // voters qualify from any dimension. Only after that do dimension and distance count.
        if ("bloodmoon".equals(e.kind)) return true;
        if ("global".equals(e.kind)) return false;
        if (voters != null && voters.contains(p.getUUID())) return true;
        if (!p.level().dimension().location().toString().equals(e.dim)) return false;
        // Y is ignored. Example: dx=100, dz=120 gives 24400 ≤ 25600, so the player is interested;
        // dz=130 gives 26900, so they are not.
        double dx = p.getX() - e.x, dz = p.getZ() - e.z;
        return dx * dx + dz * dz <= INTEREST_RADIUS * INTEREST_RADIUS;
    }

    /**
     * Times are in ticks. The animation packet goes first so it applies to this title. A null
     * subtitle is sent as empty, which overwrites any leftover subtitle. The title text goes last,
     * after its subtitle.
     */
    public static void title(ServerPlayer p, Component title, Component sub, int in, int stay, int out) {
        p.connection.send(new ClientboundSetTitlesAnimationPacket(in, stay, out));
        p.connection.send(new ClientboundSetSubtitleTextPacket(sub == null ? Component.empty() : sub));
        p.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    // ── compte à rebours ──

    public static void countdownTick(MinecraftServer server, GameEvent pending, int secondsLeft, Set<UUID> voters) {
        // The action bar goes to every online player on each call. The big title and bell only
        // reach voters, or everyone for bloodmoon, so nearby non-voters are skipped, unlike in
        // interested().
        Component bar = Component.literal("⏳ « " + pending.title + " » dans " + secondsLeft + " s")
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.displayClientMessage(bar, true);  // barre d'action = tout le monde (discret)
            boolean voter = voters != null && voters.contains(p.getUUID());
            if (!voter && !"bloodmoon".equals(pending.kind)) continue;
            title(p, Component.literal(String.valueOf(secondsLeft))
                            .withStyle(secondsLeft <= 3 ? ChatFormatting.RED : ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.literal(pending.title).withStyle(ChatFormatting.YELLOW), 0, 15, 5);
            // In the last three seconds the number turns red and the bell pitch rises from 1.0 to
            // 1.6.
            p.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.MASTER,
                    0.6f, secondsLeft <= 3 ? 1.6f : 1.0f);
        }
    }

    // ── lancement ──

    public static void launchTitles(MinecraftServer server, GameEvent e, Set<UUID> voters) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!interested(p, e, voters)) continue;
            title(p, Component.literal("⚔ " + e.title).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.literal(shortDesc(e)).withStyle(ChatFormatting.YELLOW), 8, 60, 15);
            // Only players passing interested() get the launch title and raid horn.
            p.playNotifySound(SoundEvents.RAID_HORN.value(), SoundSource.MASTER, 0.8f, 1.0f);
        }
    }

    /**
     * Keeps the first sentence, ending at the first '!' or else at the first '.', punctuation
     * included, then caps it at 60 characters. Example: "Escortez le convoi! Vite." becomes
     * "Escortez le convoi!". A 75-char result becomes 57 chars plus "...". If the mark sits at
     * index 0, the whole text is kept.
     */
    private static String shortDesc(GameEvent e) {
        String d = e.description == null ? "" : e.description;
        int cut = d.indexOf('!');
        if (cut < 0) cut = d.indexOf('.');
        String s = cut > 0 ? d.substring(0, cut + 1) : d;
        return s.length() > 60 ? s.substring(0, 57) + "..." : s;
    }

    // ── récap ──

    public static void recap(MinecraftServer server, GameEvent e, String summary,
                             List<ServerPlayer> winners, Set<UUID> voters) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Winners get the recap wherever they are; the check is List membership on the
            // ServerPlayer objects.
            if (!interested(p, e, voters) && !winners.contains(p)) continue;
            title(p, Component.literal("🏆 Victoire").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.literal(summary).withStyle(ChatFormatting.YELLOW), 8, 70, 20);
            p.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 0.9f, 1.0f);
        }
        // feux d'artifice pour les gagnants présents
        int color = colorOf(e.kind);
        // Each winner gets three rockets in the event's color, spawned at their own position.
        for (ServerPlayer w : winners) fireworks(w, 3, color);
    }

    /** Tire {@code count} feux d'artifice autour du joueur (couleur de l'événement). */
    public static void fireworks(ServerPlayer p, int count, int color) {
        ServerLevel level = p.serverLevel();
        for (int i = 0; i < count; i++) {
            // Even rockets are large balls, odd ones stars; all have a trail, and only odd ones
            // twinkle. The second color and the white fade are fixed.
            FireworkExplosion e = new FireworkExplosion(
                    i % 2 == 0 ? FireworkExplosion.Shape.LARGE_BALL : FireworkExplosion.Shape.STAR,
                    IntList.of(color, 0xFFD24A), IntList.of(0xFFFFFF), true, i % 2 == 1);
            ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
            // Flight duration is 1 or 2.
            rocket.set(DataComponents.FIREWORKS, new Fireworks(1 + RNG.nextInt(2), List.of(e)));
            // Spawn point is a random angle at 1.5 to 3.5 blocks horizontally from the player, at
            // the player's feet height.
            double ang = RNG.nextDouble() * Math.PI * 2;
            double r = 1.5 + RNG.nextDouble() * 2.0;
            FireworkRocketEntity f = new FireworkRocketEntity(level,
                    p.getX() + Math.cos(ang) * r, p.getY(), p.getZ() + Math.sin(ang) * r, rocket);
            level.addFreshEntity(f);
        }
    }

    // ── zone (anneau client) ──

    public static void zoneStart(GameEvent e, double radius) {
        // Broadcast to all players regardless of interest; the ring is keyed by e.id.
        PacketDistributor.sendToAllPlayers(new EventZonePacket(0,
                e.id, e.kind, e.dim, e.x, e.y, e.z, radius, colorOf(e.kind), e.title));
    }

    /**
     * An update is the same broadcast as a start, carrying the new radius.
     */
    public static void zoneUpdate(GameEvent e, double radius) { zoneStart(e, radius); }

    public static void zoneEnd(GameEvent e) {
        // End packets carry zero radius and color and an empty title. Only sub-markers 1 and 2 are
        // ended here, so markers sent with other indices stay until ended separately.
        PacketDistributor.sendToAllPlayers(new EventZonePacket(1,
                e.id, e.kind, e.dim, e.x, e.y, e.z, 0, 0, ""));
        // repères (sous-zones) de cet événement
        for (int i = 1; i <= 2; i++)
            PacketDistributor.sendToAllPlayers(new EventZonePacket(1,
                    subId(e.id, i), e.kind, e.dim, 0, 0, 0, 0, 0, ""));
    }

    /** Id dérivé (déterministe) d'un repère de l'événement. */
    public static UUID subId(UUID id, int which) {
        // Deterministic, so zoneMark and zoneEnd derive the same id from the same which. With
        // which=0 both XOR terms are zero and the event id comes back unchanged.
        return new UUID(id.getMostSignificantBits() ^ (0x9E3779B97F4A7C15L * which),
                        id.getLeastSignificantBits() ^ (which));
    }

    /** Envoi ciblé d'une zone à un joueur. */
    public static void zoneSendTo(ServerPlayer p, UUID id, String kind, String dim, double radius,
                                  double x, double y, double z, int color, String title) {
        // Note the parameter order (radius before x, y, z) differs from the packet's; any id,
        // dimension and color can be given.
        PacketDistributor.sendToPlayer(p, new EventZonePacket(0, id, kind, dim,
                x, y, z, radius, color, title));
    }

    public static void zoneEndAll(UUID id, String kind) {
        // Ends a ring by id alone, with an empty dimension and zeroed fields.
        PacketDistributor.sendToAllPlayers(new EventZonePacket(1, id, kind, "", 0, 0, 0, 0, 0, ""));
    }

    /** Repère (sous-zone) diffusé à tout le monde, dans la couleur de l'événement. */
    public static void zoneMark(GameEvent e, int which, String kind, double radius,
                                double x, double y, double z, String title) {
        // The kind passed in goes into the packet, but the color always comes from the event's own
        // kind.
        PacketDistributor.sendToAllPlayers(new EventZonePacket(0,
                subId(e.id, which), kind, e.dim, x, y, z, radius, colorOf(e.kind), title));
    }

    /** Repère ciblé sur un joueur. */
    public static void zoneMarkTo(ServerPlayer p, GameEvent e, int which, String kind, double radius,
                                  double x, double y, double z, String title) {
        PacketDistributor.sendToPlayer(p, new EventZonePacket(0,
                subId(e.id, which), kind, e.dim, x, y, z, radius, colorOf(e.kind), title));
    }

    /** Envoi ciblé de la zone de l'événement à un joueur. */
    public static void zoneTo(ServerPlayer p, GameEvent e, double radius) {
        PacketDistributor.sendToPlayer(p, new EventZonePacket(0,
                e.id, e.kind, e.dim, e.x, e.y, e.z, radius, colorOf(e.kind), e.title));
    }

    public static void zoneTo(ServerPlayer p, GameEvent e, double radius, double x, double y, double z, String title) {
        // Same as the overload above, but with a custom center and title instead of the event's.
        PacketDistributor.sendToPlayer(p, new EventZonePacket(0,
                e.id, e.kind, e.dim, x, y, z, radius, colorOf(e.kind), title));
    }

    // ── phrase au-dessus de la tête (vie publique) ──

    /** Fait dire une phrase courte à une entité (bulle au-dessus de la tête). */
    public static void say(ServerLevel lvl, Entity who, String text, int color) {
        // The bubble sits 0.4 blocks above the top of the entity's bounding box.
        FxBurstPacket.sendAt(lvl, who.getX(), who.getY() + who.getBbHeight() + 0.4,
                who.getZ(), "say", color, text, 0);
    }

    // ── Le Héraut : PNJ près d'un joueur, qui annonce ──
    /** Tag persistant qui identifie le Héraut. */
    public static final String HERALD_TAG = "ranks_herald";

    /**
     * At most one Herald is tracked; heraldLevel is needed to look the entity up again by id.
     */
    private static UUID heraldId = null;
    private static ServerLevel heraldLevel = null;
    /**
     * Epoch milliseconds; 0 means no departure is scheduled.
     */
    private static long heraldRemoveAt = 0L;
    private static long heraldNextLine = 0L;
    /**
     * Grows on each line spoken and is taken modulo the line count, so the lines cycle in order.
     */
    private static int heraldLineIdx = 0;
    private static final String[] HERALD_LINES = {
        "Oyez, oyez ! Un evenement approche...",
        "Rassemblez-vous, braves gens !",
        "Clic droit sur moi pour en savoir plus !",
        "Le Calendrier (R) vous dira tout."
    };

    /** Fait apparaître le Héraut près d'un joueur (remplace l'éventuel précédent). */
    public static void spawnHerald(MinecraftServer server, ServerPlayer near) {
        // Clears any previous Herald first, so only one is tracked at a time.
        removeHerald();
        ServerLevel lvl = near.serverLevel();
        Villager v = EntityType.VILLAGER.create(lvl);
        // Entity creation can return null, in which case nothing is spawned.
        if (v == null) return;
        // Point de surface à au plus 3 blocs du joueur sur chaque axe.
        BlockPos spot = EventSpawns.surfaceSpot(lvl,
                (int) near.getX() + 3 - RNG.nextInt(7),
                (int) near.getZ() + 3 - RNG.nextInt(7), 6);
        // Centered on the block with a random yaw and a level pitch.
        v.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, RNG.nextFloat() * 360f, 0f);
        v.setCustomName(Component.literal("📯 Heraut")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        v.setCustomNameVisible(true);
        // The Herald has no AI and cannot be hurt, and it survives despawning. The tag lets
        // onHeraldInteract recognize it without the stored id.
        v.setNoAi(true);
        v.setInvulnerable(true);
        v.setPersistenceRequired();
        v.addTag(HERALD_TAG);
        heraldId = v.getUUID();
        heraldLevel = lvl;
        lvl.addFreshEntity(v);
        heraldRemoveAt = 0L;
        // The first line comes two seconds after spawning; departure stays unscheduled until
        // launch.
        heraldNextLine = System.currentTimeMillis() + 2_000L;
        FxBurstPacket.sendAt(lvl, v.getX(), v.getY(), v.getZ(),
                "event_win", 0xFFD24A, "Le Heraut est arrive", 0);
    }

    public static boolean isHerald(UUID id) {
        return heraldId != null && heraldId.equals(id);
    }

    /**
     * Discards the entity only if it is loaded, but always clears the tracking state.
     */
    public static void removeHerald() {
        if (heraldId != null && heraldLevel != null) {
            Entity h = heraldLevel.getEntity(heraldId);
            if (h != null) h.discard();
        }
        heraldId = null;
        heraldLevel = null;
        heraldRemoveAt = 0L;
    }

    /** Au lancement : le Héraut s'en va 2 min plus tard. */
    public static void heraldOnLaunch(long now) {
        // Does nothing if no Herald is tracked; 120000 ms is two minutes after now.
        if (heraldId != null) heraldRemoveAt = now + 120_000L;
    }

    /** Tick : phrases périodiques + départ différé. */
    public static void heraldTick(long now) {
        // now must be wall-clock milliseconds, matching System.currentTimeMillis used in
        // spawnHerald.
        if (heraldId == null || heraldLevel == null) return;
        Entity h = heraldLevel.getEntity(heraldId);
        // If the entity is unloaded, tracking is kept until it loads again. If it is gone, only
        // the id is cleared and the Herald is not respawned.
        if (h == null) return;
        if (!h.isAlive()) { heraldId = null; return; }
        // Departure is checked before speech, so a due removal happens without a final line.
        if (heraldRemoveAt > 0 && now >= heraldRemoveAt) { removeHerald(); return; }
        if (now >= heraldNextLine) {
            say(heraldLevel, h, HERALD_LINES[(heraldLineIdx++) % HERALD_LINES.length], 0xFFD24A);
            heraldNextLine = now + 30_000L;
        }
    }

    /** Clic droit sur le Héraut → il parle au joueur. */
    public static boolean onHeraldInteract(PlayerInteractEvent.EntityInteract ev) {
        // Any entity carrying the tag counts, not just the tracked id. The return value tells
        // whether the target was a Herald.
        if (!ev.getTarget().getTags().contains(HERALD_TAG)) return false;
        // A non-server player still returns true, but nothing is said.
        if (!(ev.getEntity() instanceof ServerPlayer p)) return true;
        HappeningScheduler.heraldTalk(p);
        return true;
    }
}
