/*
 * Registers a client-side /ranksfx command that spawns named visual effects around the local
 * player to test them. Brigadier parses the command and passes the chosen name to run, which
 * computes anchor points from the player's position and look direction. Most names add an effect
 * to ClientFx; others start camera shake, firework launches, or FxBursts built from a locally made
 * FxBurstPacket. Then run reports the active-effect count in chat.
 */
package com.solvinix.client.fx;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** /ranksfx &lt;effet&gt; : teste les effets FX cote client. */
public final class FxDebugCommand {

    /**
     * Only static members, so the class is never instantiated.
     */
    private FxDebugCommand() {}

    /**
     * This one list feeds both tab completion and the unknown-name message, and it matches the
     * switch cases one for one. A new case that is missing here still works but is never suggested
     * or listed.
     */
    private static final List<String> NAMES = List.of("flash", "ring", "rays", "spiral", "cloud", "cone", "arc",
            "beam", "projectile", "helix", "pillar", "orbit", "cage", "seal", "holo", "ice", "shock", "shake",
            "promotion", "boss", "rally", "vip", "welcome", "kill", "killanimal", "killplayer", "confetti", "sparkles", "puff", "artifices", "megartifices", "gigartifice", "all", "count", "clear");

    /**
     * SharedSuggestionProvider.suggest offers only the entries that start with the text already
     * typed.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST =
            (ctx, b) -> SharedSuggestionProvider.suggest(NAMES, b);

    /**
     * A bare /ranksfx runs "all". StringArgumentType.word() accepts one unquoted token, so names
     * cannot contain spaces.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("ranksfx")
                .executes(ctx -> run(ctx.getSource(), "all"))
                .then(Commands.argument("effet", StringArgumentType.word()).suggests(SUGGEST)
                        .executes(ctx -> run(ctx.getSource(), StringArgumentType.getString(ctx, "effet")))));
    }

    /**
     * nanoTime gives a new seed on each call, so repeated runs of the same effect vary.
     */
    private static long seed() { return System.nanoTime(); }

    /**
     * Returns 1 when an effect was started or count/clear ran. Returns 0 when there is no player
     * or level, or when the name is unknown.
     */
    private static int run(CommandSourceStack source, String name) {
        Minecraft mc = Minecraft.getInstance();
        // Outside a loaded world there is nothing to anchor to, so nothing is spawned and no
        // message is sent.
        if (mc.player == null || mc.level == null) return 0;
        Vec3 ground = mc.player.position();
        // at is one block above the feet. For feet at (10,64,5), at is (10,65,5).
        Vec3 at = ground.add(0, 1, 0);
        Vec3 look = mc.player.getLookAngle();
        // ahead is 4 blocks along the look vector from at. Looking along +X, (10,65,5) gives
        // (14,65,5).
        Vec3 ahead = at.add(look.scale(4));
        int color = 0x22E6E6;

        // count and clear return early without the success message, and default returns 0. Every
        // other case falls through to the message at the end.
        switch (name) {
            case "count" -> {
                source.sendSuccess(() -> Component.literal("Effets actifs : " + ClientFx.count()).withStyle(ChatFormatting.GOLD), false);
                return 1;
            }
            // clear reports nothing in chat.
            case "clear" -> { ClientFx.clear(); return 1; }
            case "flash" -> ClientFx.add(new FxEffects.Flash(at, color, 8, 0.9, seed()));
            case "ring" -> ClientFx.add(new FxEffects.Ring(ground, color, 14, 0.3, 2.2, 0.16, seed()));
            case "rays" -> ClientFx.add(new FxEffects.Rays(at, color, 12, 10, 1.6, 0.07, false, seed()));
            case "spiral" -> ClientFx.add(new FxEffects.Spiral(at, color, 30, 12, 0.7, 2.4, seed()));
            case "cloud" -> ClientFx.add(new FxEffects.Cloud(ground, 0x55FF88, 40, 1.8, 8, seed()));
            case "cone" -> ClientFx.add(new FxEffects.Cone(at, look, 0xFF7A20, 24, 40, 3.5, 7, seed()));
            case "arc" -> ClientFx.add(new FxEffects.Arc(at, ahead, 0x9FE8FF, 12, 0.06f, 3, seed()));
            case "beam" -> ClientFx.add(new FxEffects.Beam(at, ahead, 0xFFD24A, 12, 0.08f, true, seed()));
            // The supplier builds a flash and rays at the target point. The seed() calls inside it
            // run only when the supplier is invoked, not when the projectile is created.
            case "projectile" -> ClientFx.add(new FxEffects.Projectile(at, ahead, 0xFF3DD0, 12, 0.14f, 0.8,
                    () -> java.util.List.of(
                            new FxEffects.Flash(ahead, 0xFF3DD0, 8, 0.9, seed()),
                            new FxEffects.Rays(ahead, 0xFF3DD0, 10, 8, 1.2, 0.06, false, seed())), seed()));
            case "helix" -> ClientFx.add(new FxEffects.Helix(ground, ground.add(0, 3.5, 0), 0x9B4DFF, 0x22E6E6, 40, 0.06f, 0.6, seed()));
            case "pillar" -> ClientFx.add(new FxEffects.Pillar(ground, 0xFFE033, 40, 4, 0.6, seed()));
            case "orbit" -> ClientFx.add(new FxEffects.Orbit(at, 0x66C8FF, 40, 0.9, 1, false, seed()));
            // cage reuses Orbit and differs from orbit only in colour, its fifth argument and the
            // true flag.
            case "cage" -> ClientFx.add(new FxEffects.Orbit(at, 0x9FE8FF, 40, 0.9, 3, true, seed()));
            case "seal" -> ClientFx.add(new FxEffects.Seal(ground.add(0, 0.05, 0), 0xFF7A20, 50, 1.8, seed()));
            case "holo" -> ClientFx.add(new FxEffects.HoloText(at.add(0, 1.4, 0), "\u00A76\u00A7l\u2605 RANKS FX", "moteur client", 0xFFD24A, 50, 2, 1.0, seed()));
            case "ice" -> ClientFx.add(new FxEffects.IceShards(at, 18, 12, seed()));
            case "shock" -> ClientFx.add(new FxEffects.ShockRings(ground, 0xFF5555, 40, 4, 3, seed()));
            // shake adds no FxEffect, so the count in the success message does not change.
            case "shake" -> CameraShake.add(0.8f, at, 12);
            // Burst cases build the packet locally and pass it straight to FxBursts.play.
            case "promotion" -> FxBursts.play(new com.solvinix.network.FxBurstPacket("promotion", ground.x, ground.y, ground.z, 0xFF55FF, "Magistrat", 8, null));
            case "boss" -> FxBursts.play(new com.solvinix.network.FxBurstPacket("boss_kill", ground.x, ground.y, ground.z, 0xFF5C3A, "Terreur des Cieux", 0, null));
            case "rally" -> FxBursts.play(new com.solvinix.network.FxBurstPacket("rally_finish", ground.x, ground.y, ground.z, 0x55FF88, "Rallye du port", 1, null));
            case "vip" -> FxBursts.play(new com.solvinix.network.FxBurstPacket("vip_login", ground.x, ground.y, ground.z, 0xFFD700, "Patron", 0, null));
            case "welcome" -> FxBursts.play(new com.solvinix.network.FxBurstPacket("welcome", ground.x, ground.y, ground.z, 0xFFD24A, mc.player.getName().getString(), 0, null));
            // The three kill variants sit at ahead's x and z but at foot height, and they pass the
            // player's UUID. They differ in text and in their integer argument.
            case "kill" -> FxBursts.play(new com.solvinix.network.FxBurstPacket("kill", ahead.x, ground.y, ahead.z, color, "", 72, mc.player.getUUID()));
            case "killanimal" -> FxBursts.play(new com.solvinix.network.FxBurstPacket("kill", ahead.x, ground.y, ahead.z, color, "", 53, mc.player.getUUID()));
            case "killplayer" -> FxBursts.play(new com.solvinix.network.FxBurstPacket("kill", ahead.x, ground.y, ahead.z, color, "Steve", 74, mc.player.getUUID()));
            case "confetti" -> ClientFx.add(new FxParticleEffects.Confetti(at.add(0, 0.6, 0), color, 48, 40, 0.18, seed()));
            case "sparkles" -> ClientFx.add(new FxParticleEffects.Sparkles(ground, color, 60, 14, 1.0, 2.5, seed()));
            case "artifices" -> {
                FxPalette pal = new FxPalette(color, FxPalette.NONE, false);
                // Five launches spread along X by (i-2)*0.3, from -0.6 to 0.6 around at. The i*977
                // offset gives each launch a different seed.
                for (int i = 0; i < 5; i++)
                    FireworksFx.launch(at.add((i - 2) * 0.3, 0, 0), pal, ClientFx.time(0), 3, seed() + i * 977);
            }
            case "gigartifice" -> {
                FxPalette pal = new FxPalette(color, FxPalette.NONE, false);
                // A single launch through the overload that takes a trailing int.
                FireworksFx.launch(at, pal, ClientFx.time(0), 3, seed(), 3);
            }
            case "megartifices" -> {
                FxPalette pal = new FxPalette(color, FxPalette.NONE, false);
                // Six launches at (i-2.5)*0.4, giving -1.0, -0.6, -0.2, 0.2, 0.6 and 1.0,
                // symmetric around at.
                for (int i = 0; i < 6; i++)
                    FireworksFx.launch(at.add((i - 2.5) * 0.4, 0, 0), pal, ClientFx.time(0), 3, seed() + i * 977, true);
            }
            case "puff" -> ClientFx.add(new FxParticleEffects.Puff(ground.add(0, 0.1, 0), 0xC8C8C8, 14, 0.2, new Vec3(0.02, 0.005, 0), seed()));
            // Stacks several effects at once with a slightly weaker shake, which makes it handy
            // for checking how they combine.
            case "all" -> {
                ClientFx.add(new FxEffects.Seal(ground.add(0, 0.05, 0), 0xFF7A20, 50, 1.9, seed()));
                ClientFx.add(new FxEffects.Pillar(ground, 0xFF9A30, 34, 3.4, 0.6, seed()));
                ClientFx.add(new FxEffects.Rays(at.add(0, 0.3, 0), 0xFFC060, 22, 14, 2.6, 0.06, false, seed()));
                ClientFx.add(new FxEffects.Spiral(at, 0xFFE9A0, 30, 12, 0.7, 2.4, seed()));
                ClientFx.add(new FxEffects.ShockRings(ground, 0xFFD24A, 40, 4, 3, seed()));
                ClientFx.add(new FxEffects.Orbit(at, 0x9FE8FF, 40, 1.0, 3, true, seed()));
                ClientFx.add(new FxEffects.HoloText(at.add(0, 1.6, 0), "\u00A76\u00A7l\u2605 RANKS FX", "moteur client", 0xFFD24A, 50, 2, 1.0, seed()));
                ClientFx.add(new FxEffects.Arc(at.add(1.5, 0, 0), at.add(-1.5, 0.5, 0), 0x9FE8FF, 14, 0.06f, 3, seed()));
                ClientFx.add(new FxEffects.IceShards(at, 18, 12, seed()));
                CameraShake.add(0.6f, at, 12);
            }
            default -> {
                // The failure message lists every name in NAMES.
                source.sendFailure(Component.literal("Effet inconnu. Disponibles : " + String.join(", ", NAMES)));
                return 0;
            }
        }
        // The count is read after the effects are added, so it includes the ones just started.
        source.sendSuccess(() -> Component.literal("FX \u00AB " + name + " \u00BB lance (" + ClientFx.count() + " actifs)")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }
}
