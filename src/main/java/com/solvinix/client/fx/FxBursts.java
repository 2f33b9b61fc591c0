/*
 * Turns one effect-burst packet into client-side visuals, sounds and camera shake at the packet's
 * position. play first normalizes the packet into a ground point, a body point one block higher, a
 * fallback color and non-null text. It then plays a sound for every kind except "kill" and
 * switches on the kind string. Small bursts are built inline; larger ones go to private helpers
 * that receive the prepared values. Each effect is handed to ClientFx.add with a seed from seed(),
 * and unknown kinds fall through to a plain flash-and-rays default.
 */
package com.solvinix.client.fx;

import com.solvinix.network.FxBurstPacket;

import net.minecraft.world.phys.Vec3;

/**
 * Client-side handler for every one-shot effect burst. New bursts are added
 * as cases in {@link #play(FxBurstPacket)}.
 */
public final class FxBursts {

    /**
     * Static-only holder; never instantiated.
     */
    private FxBursts() {}

    /**
     * Each effect gets its own nanoTime reading as a seed; effects created in a loop also add the
     * loop index so members of one pass get distinct seeds.
     */
    private static long seed() {
        return System.nanoTime();
    }

    public static void play(FxBurstPacket msg) {
        // Packet coordinates mark the ground point; for example y = 64 gives a body point at y =
        // 65, used for flashes, rays and text anchors.
        Vec3 ground = new Vec3(msg.x(), msg.y(), msg.z());
        Vec3 body = ground.add(0, 1.0, 0);
        // A color of 0 counts as unset and becomes the fixed 0xFFD24A, so a packet cannot ask for
        // pure black here.
        int color = msg.color() == 0 ? 0xFFD24A : msg.color();
        // Null text becomes empty so string concatenation never shows "null" and the helpers'
        // isEmpty checks cannot throw.
        String text = msg.text() == null ? "" : msg.text();

        // kind must be non-null because equals is called on it. The sound runs before the switch,
        // so unlisted kinds still make a sound; "kill" is left out here and handled entirely by
        // KillFx.
        if (!msg.kind().equals("kill")) {
            FxSounds.burst(msg.kind(), body);
        }

        switch (msg.kind()) {
            // KillFx receives the raw packet, so the color and text fallbacks above do not apply
            // to it.
            case "kill" -> KillFx.play(msg);
            case "promotion" -> promotion(ground, body, color, text, msg.param());
            case "boss_kill" -> bossKill(ground, body, color, text);
            case "rally_finish" -> rallyFinish(ground, body, color, text, msg.param());
            case "vip_login" -> vipLogin(ground, body, color, text);
            case "welcome" -> welcome(ground, body, color, text);
            case "event_win" -> eventWin(ground, body, color, text);
            case "mob_spawn" -> {
                ClientFx.add(new FxEffects.Seal(ground.add(0, 0.05, 0), color, 22, 0.9, seed()));
                ClientFx.add(new FxEffects.Flash(body, FxGeom.lighten(color, 0.4f), 6, 0.7, seed()));
                ClientFx.add(new FxEffects.Spiral(ground, color, 16, 6, 0.5, 1.6, seed()));
                // Three puffs drift sideways at x velocities -0.02, 0 and 0.02 for i = 0, 1, 2.
                for (int i = 0; i < 3; i++) {
                    ClientFx.add(new FxParticleEffects.Puff(ground.add(0, 0.2, 0), FxGeom.mix(0x303030, color, 0.3f),
                            20, 0.3, new Vec3((i - 1) * 0.02, 0.02, 0), true, 0.5f, seed() + i));
                }
            }
            case "event_start" -> {
                ClientFx.add(new FxEffects.Seal(ground.add(0, 0.05, 0), color, 80, 2.4, seed()));
                ClientFx.add(new FxEffects.Pillar(ground, color, 70, 12, 0.8, seed()));
                ClientFx.add(new FxEffects.ShockRings(ground, color, 50, 6.0, 3, seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(ground, FxGeom.lighten(color, 0.5f), 80, 20, 2.0, 5.0, seed()));
                ClientFx.add(new FxEffects.HoloText(body.add(0, 3.5, 0), "§6§l" + text, "evenement", color, 100, 2.6f, 1.5, seed()));
            }
            case "checkpoint" -> {
                ClientFx.add(new FxEffects.Ring(ground, color, 14, 0.4, 3.0, 0.16, seed()));
                ClientFx.add(new FxParticleEffects.Confetti(body, color, 30, 18, 0.16, seed()));
                ClientFx.add(new FxEffects.HoloText(body.add(0, 1.6, 0), "§a§l" + text, null, color, 40, 1.6f, 1.0, seed()));
            }
            case "rally_checkpoint" -> {
                ClientFx.add(new FxEffects.Flash(body, 0xFFFFFF, 8, 2.0, seed()));
                ClientFx.add(new FxEffects.ShockRings(ground, color, 30, 6.0, 2, seed()));
                // The helix spans from the ground point to 40 blocks above it.
                ClientFx.add(new FxEffects.Helix(ground, ground.add(0, 40, 0), color, 0xFFFFFF, 36, 0.1f, 1.4, seed()));
                ClientFx.add(new FxParticleEffects.Confetti(body, color, 40, 40, 0.3, seed()));
                ClientFx.add(new FxParticleEffects.SparkBurst(ground, FxGeom.lighten(color, 0.5f), 30, 30, 0.8, 0.35, 1.2, seed()));
                ClientFx.add(new FxEffects.HoloText(body.add(0, 2.2, 0), "§a§l✔ " + text, "checkpoint valide", color, 50, 2.2f, 1.5, seed()));
            }
            case "boss_intro" -> bossIntro(ground, body, color, text);
            case "slam" -> {
                ClientFx.add(new FxEffects.Flash(body, FxGeom.lighten(color, 0.3f), 6, 1.4, seed()));
                ClientFx.add(new FxEffects.ShockRings(ground, color, 30, 8.0, 3, seed()));
                ClientFx.add(new FxParticleEffects.Debris(ground.add(0, 0.3, 0), 0x777777, 32, 26, 0.38, seed()));
                // Multiplying i by 1.256 (close to 2π/5) spreads five puffs about 72° apart, with
                // i = 0 pushing along +x.
                for (int i = 0; i < 5; i++) {
                    ClientFx.add(new FxParticleEffects.Puff(ground.add(0, 0.3, 0), 0x8A7A66, 26, 0.6,
                            new Vec3(Math.cos(i * 1.256) * 0.06, 0.02, Math.sin(i * 1.256) * 0.06), true, 0.5f, seed() + i));
                }
                CameraShake.add(0.7f, body, 16);
            }
            case "charge" -> {
                ClientFx.add(new FxEffects.Rays(body, color, 12, 10, 2.2, 0.08, true, seed()));
                for (int i = 0; i < 3; i++) {
                    ClientFx.add(new FxParticleEffects.Puff(ground.add(0, 0.2, 0), 0x8A7A66, 20, 0.45,
                            new Vec3((i - 1) * 0.04, 0.02, 0), true, 0.45f, seed() + i));
                }
                CameraShake.add(0.3f, body, 10);
            }
            case "web" -> {
                ClientFx.add(new FxEffects.Rays(body, 0xF0F0F0, 34, 9, 2.0, 0.045, true, seed()));
                ClientFx.add(new FxEffects.Cloud(ground, 0xDDDDDD, 34, 1.1, 6, seed()));
                ClientFx.add(new FxEffects.Ring(ground, 0xE8E8FF, 16, 0.3, 1.6, 0.1, seed()));
            }
            case "screech" -> {
                ClientFx.add(new FxEffects.ShockRings(body, 0xC0C0FF, 22, 11, 4, seed()));
                ClientFx.add(new FxEffects.Rays(body, 0xD0D0FF, 14, 16, 3.2, 0.04, false, seed()));
                CameraShake.add(0.5f, body, 18);
            }
            case "poison" -> {
                ClientFx.add(new FxEffects.Cloud(ground, 0x40C020, 120, 4.0, 14, seed()));
                ClientFx.add(new FxEffects.Seal(ground.add(0, 0.05, 0), 0x2E8B22, 60, 2.2, seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(ground, 0x80FF40, 100, 12, 3.5, 1.5, seed()));
            }
            // Unlike the other text bursts, this one is anchored at the ground point rather than
            // above the body and has no subtitle.
            case "say" -> ClientFx.add(new FxEffects.HoloText(ground, "§f" + text, null, color, 70, 1.3f, 0.35, seed()));
            case "climax" -> {
                // The zone client receives the burst color before the local rings and shake are
                // added.
                EventZoneClient.climax(color);
                ClientFx.add(new FxEffects.ShockRings(ground, color, 40, 12.0, 2, seed()));
                CameraShake.add(0.6f, body, 40);
            }
            case "siege_wave" -> {
                for (int i = 0; i < 4; i++) {
                    // The angles are π/4, 3π/4, 5π/4 and 7π/4. At radius 6 each pillar sits about
                    // 4.24 blocks out on both x and z, one per diagonal corner.
                    double a = i * Math.PI / 2.0 + Math.PI / 4.0;
                    Vec3 at = ground.add(Math.cos(a) * 6.0, 0, Math.sin(a) * 6.0);
                    ClientFx.add(new FxEffects.Pillar(at, color, 60, 14, 0.5, seed() + i));
                    // Sparkle seeds are offset by 10 + i, which keeps them apart from the pillar
                    // offsets 0 to 3 in the same pass.
                    ClientFx.add(new FxParticleEffects.Sparkles(at, FxGeom.lighten(color, 0.5f), 60, 8, 1.0, 4.0, seed() + 10 + i));
                }
                ClientFx.add(new FxEffects.ShockRings(ground, color, 36, 9.0, 2, seed()));
                ClientFx.add(new FxEffects.HoloText(body.add(0, 3.0, 0), "§c§l⚔ " + text, "assaut", color, 70, 2.2f, 1.2, seed()));
                // param acts as a threshold here: 4 or more gives the stronger 0.5 shake, and
                // anything lower (including 0) gives 0.25.
                CameraShake.add(msg.param() >= 4 ? 0.5f : 0.25f, body, 24);
            }
            // Any kind not listed above, including misspelled ones, ends up here with a flash and
            // rays in the packet color.
            default -> {
                ClientFx.add(new FxEffects.Flash(body, color, 8, 0.8, seed()));
                ClientFx.add(new FxEffects.Rays(body, color, 12, 8, 1.2, 0.05, false, seed()));
            }
        }
    }

    // ---- composite bursts ----

    private static void bossIntro(Vec3 ground, Vec3 body, int color, String title) {
        // The seal always uses the fixed 0x8030C0 whatever the packet color; the other layers use
        // color or its lightened form.
        int light = FxGeom.lighten(color, 0.5f);
        ClientFx.add(new FxEffects.Seal(ground.add(0, 0.05, 0), 0x8030C0, 70, 3.0, seed()));
        ClientFx.add(new FxEffects.Pillar(ground, color, 60, 10, 1.0, seed()));
        ClientFx.add(new FxEffects.Spiral(ground, light, 50, 10, 1.4, 4.0, seed()));
        ClientFx.add(new FxEffects.ShockRings(ground, color, 40, 8.0, 3, seed()));
        ClientFx.add(new FxEffects.Rays(body.add(0, 1.5, 0), light, 30, 16, 4.0, 0.08, false, seed()));
        // 1.047 is close to π/3, so the six puffs fan out about 60° apart around the ground point.
        for (int i = 0; i < 6; i++) {
            ClientFx.add(new FxParticleEffects.Puff(ground.add(0, 0.3, 0), 0x301040, 40, 0.8,
                    new Vec3(Math.cos(i * 1.047) * 0.05, 0.03, Math.sin(i * 1.047) * 0.05), true, 0.55f, seed() + i));
        }
        ClientFx.add(new FxEffects.HoloText(body.add(0, 3.5, 0), "§5§l☠ " + title, "boss", color, 90, 2.8f, 1.2, seed()));
        CameraShake.add(0.8f, body, 24);
    }

    private static void promotion(Vec3 ground, Vec3 body, int color, String gradeName, int phase) {
        // phase is clamped to 1..10 before scaling, so k runs from 0.86 to 1.4. For example, phase
        // 5 gives k = 1.1, and phase 0 or negative is treated as 1.
        float k = 0.8f + Math.max(1, Math.min(10, phase)) * 0.06f;
        int light = FxGeom.lighten(color, 0.6f);
        ClientFx.add(new FxEffects.Seal(ground.add(0, 0.05, 0), color, 70, 1.6 * k, seed()));
        ClientFx.add(new FxEffects.Pillar(ground, color, 44, 4.5 * k, 0.6 * k, seed()));
        ClientFx.add(new FxEffects.Helix(ground, ground.add(0, 4.0 * k, 0), color, light, 44, 0.06f, 0.7 * k, seed()));
        ClientFx.add(new FxEffects.Rays(body.add(0, 0.3, 0), light, 26, 14, 2.6 * k, 0.06, false, seed()));
        // The third shock ring appears only from phase 7 upward.
        ClientFx.add(new FxEffects.ShockRings(ground, color, 46, 4.0 * k, phase >= 7 ? 3 : 2, seed()));
        ClientFx.add(new FxParticleEffects.Confetti(body.add(0, 0.6, 0), color, 48, (int) (36 * k), 0.16 * k, seed()));
        ClientFx.add(new FxParticleEffects.Sparkles(ground, light, 60, 14, 1.2 * k, 3.0 * k, seed()));
        ClientFx.add(new FxEffects.HoloText(body.add(0, 1.9, 0), "§l★ " + gradeName + " ★", "nouveau grade", color, 80, 2.2f, 1.3, seed()));
        // The shake uses the unclamped phase, unlike k. Phase 5 gives 0.6, while phase 20 gives
        // 1.35.
        CameraShake.add(0.35f + 0.05f * phase, body, 10);
    }

    private static void bossKill(Vec3 ground, Vec3 body, int color, String title) {
        // The color argument is unused; every layer of this burst has a fixed color.
        ClientFx.add(new FxEffects.Flash(body, 0xFFFFFF, 10, 2.2, seed()));
        ClientFx.add(new FxEffects.Rays(body, 0xFF5C3A, 22, 18, 4.0, 0.09, false, seed()));
        ClientFx.add(new FxEffects.Rays(body, 0xFFD24A, 26, 12, 3.0, 0.06, false, seed()));
        ClientFx.add(new FxEffects.ShockRings(ground, 0xFF5C3A, 50, 7.0, 3, seed()));
        ClientFx.add(new FxEffects.Pillar(ground, 0xFF8A3A, 40, 6, 0.9, seed()));
        ClientFx.add(new FxParticleEffects.Confetti(body.add(0, 1.0, 0), 0xFFD24A, 60, 60, 0.22, seed()));
        ClientFx.add(new FxEffects.HoloText(body.add(0, 2.4, 0), "§c§l☠ " + title, "vaincu", 0xFF5C3A, 90, 2.6f, 1.5, seed()));
        CameraShake.add(0.9f, body, 12);
    }

    private static void rallyFinish(Vec3 ground, Vec3 body, int color, String title, int place) {
        // Only a place of exactly 1 counts as first; any other value, including 0, gets the
        // smaller finish.
        boolean first = place == 1;
        // A winner always uses the fixed 0xFFD24A instead of the packet color. Winning also raises
        // confetti from 22 to 40, adds a pillar and doubles the shake.
        int c = first ? 0xFFD24A : color;
        ClientFx.add(new FxEffects.Ring(ground, c, 16, 0.4, 3.0, 0.16, seed()));
        ClientFx.add(new FxParticleEffects.Confetti(body.add(0, 0.8, 0), c, 44, first ? 40 : 22, 0.18, seed()));
        ClientFx.add(new FxEffects.Spiral(body, FxGeom.lighten(c, 0.5f), 34, 12, 0.8, 2.6, seed()));
        if (first) {
            ClientFx.add(new FxEffects.Pillar(ground, c, 36, 4, 0.5, seed()));
        }
        // The main line is fixed per outcome, and the packet text becomes the subtitle.
        String label = first ? "§6§l🏁 1er !" : "§a§l🏁 Arrivee !";
        ClientFx.add(new FxEffects.HoloText(body.add(0, 1.9, 0), label, title, c, 70, 2.0f, 1.2, seed()));
        CameraShake.add(first ? 0.4f : 0.2f, body, 8);
    }

    private static void vipLogin(Vec3 ground, Vec3 body, int color, String tierName) {
        ClientFx.add(new FxEffects.Seal(ground.add(0, 0.05, 0), color, 50, 1.3, seed()));
        ClientFx.add(new FxEffects.Spiral(body, FxGeom.lighten(color, 0.5f), 36, 14, 0.7, 2.4, seed()));
        ClientFx.add(new FxParticleEffects.Sparkles(ground, color, 50, 12, 0.9, 2.4, seed()));
        ClientFx.add(new FxParticleEffects.Confetti(body.add(0, 0.6, 0), color, 36, 18, 0.12, seed()));
        ClientFx.add(new FxEffects.Pillar(ground, color, 26, 3, 0.4, seed()));
        // An empty tier name, which includes a packet with null text, skips the hologram but keeps
        // the other layers.
        if (!tierName.isEmpty()) {
            ClientFx.add(new FxEffects.HoloText(body.add(0, 1.8, 0), "§e" + tierName, null, color, 50, 1.6f, 0.9, seed()));
        }
    }

    private static void welcome(Vec3 ground, Vec3 body, int color, String name) {
        // The color argument is ignored; welcome always uses the same fixed palette, with the name
        // as the hologram subtitle.
        ClientFx.add(new FxEffects.Ring(ground, 0xFFD24A, 18, 0.3, 2.6, 0.14, seed()));
        ClientFx.add(new FxParticleEffects.Confetti(body.add(0, 0.8, 0), 0xFFB0E0, 50, 34, 0.16, seed()));
        ClientFx.add(new FxParticleEffects.Sparkles(ground, 0xFFE58A, 60, 16, 1.1, 2.6, seed()));
        ClientFx.add(new FxEffects.Spiral(body, 0xFFE58A, 40, 12, 0.7, 2.6, seed()));
        ClientFx.add(new FxEffects.HoloText(body.add(0, 2.0, 0), "§6§l✦ Bienvenue !", name, 0xFFD24A, 80, 2.2f, 1.2, seed()));
    }

    private static void eventWin(Vec3 ground, Vec3 body, int color, String label) {
        ClientFx.add(new FxEffects.Flash(body, color, 8, 0.9, seed()));
        ClientFx.add(new FxEffects.Rays(body, FxGeom.lighten(color, 0.5f), 14, 10, 1.6, 0.05, false, seed()));
        ClientFx.add(new FxEffects.Ring(ground, color, 14, 0.3, 2.0, 0.12, seed()));
        ClientFx.add(new FxParticleEffects.Confetti(body.add(0, 0.6, 0), color, 36, 20, 0.14, seed()));
        // As in vipLogin, the text hologram is added only when the label is non-empty.
        if (!label.isEmpty()) {
            ClientFx.add(new FxEffects.HoloText(body.add(0, 1.8, 0), "§a" + label, null, color, 50, 1.6f, 1.0, seed()));
        }
    }
}
