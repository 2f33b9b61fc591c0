package com.solvinix.client.fx;

import com.solvinix.client.ClientRankData;
import com.solvinix.data.Cosmetics;
import com.solvinix.network.FxBurstPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * Dispatch des effets d'élimination. Résout le style cosmétique de l'acteur
 * (selon sa phase et son kill équipé) et compose un effet distinct par style.
 * Client uniquement.
 */
public final class KillFx {

    private KillFx() {}

    /** Graine des effets, tirée de l'horloge. */
    private static long seed() {
        // Each call returns a new nanosecond reading, so effects added in the same frame still get
        // distinct seeds; callers also add small offsets for sibling effects.
        return System.nanoTime();
    }

    /** Déclenche l'effet d'élimination décrit par le paquet. */
    public static void play(FxBurstPacket msg) {
        UUID actor = msg.actor();
        // Style : celui de l'acteur s'il a une phase cosmétique, sinon "eclat".
        int phase = actor == null ? 0 : ClientRankData.cosmeticPhaseOfPlayer(actor);
        String style = actor != null && phase > 0
                ? Cosmetics.resolveKill(ClientRankData.getPlayerKill(actor), phase)
                : "eclat";
        // "none" suppresses every visual and sound for this kill, including the category 2 holo
        // text and camera shake below.
        if (style.equals("none")) return;
        // Couleur par défaut si absente ; couleur spéciale remplacée par une teinte arc-en-ciel animée.
        int base = msg.color() == 0 ? 0xFFD24A : msg.color();
        // This specific colour is a marker for an animated rainbow; the hue follows a 6 second
        // wall-clock cycle, e.g. 1500 ms into the cycle gives hue 0.25.
        if (base == 0xFF6AD5) base = Cosmetics.hsv((System.currentTimeMillis() % 6000L) / 6000f, 0.8f, 1f);
        // Palette sur la couleur servie + couleurs du joueur.
        FxPalette pal = (actor == null)
                ? new FxPalette(base, FxPalette.NONE, false)
                : new FxPalette(base, ClientRankData.getPlayerKillColors(actor), ClientRankData.getPlayerKillRainbow(actor));
        // param packs two fields: bits 0–1 hold the category (0–3) and bits 2–7 hold the height in
        // tenths of a block (0 to 6.3).
        int category = msg.param() & 3;
        // Height is floored at 0.4 so a zero or tiny value still yields a visible body offset.
        float height = Math.max(0.4f, ((msg.param() >> 2) & 63) / 10f);
        // Échelle d'effet selon la hauteur (×0.8 à ×2.2).
        float k = Math.max(0.8f, Math.min(2.2f, 0.6f + height * 0.45f));
        // Category multipliers apply after the clamp, so the final k can drop to 0.68 or reach
        // 2.75.
        if (category == 1) k *= 0.85f;      // catégorie 1 : un peu plus discret
        if (category == 2) k *= 1.25f;      // catégorie 2 : un peu plus ample
        Vec3 feet = new Vec3(msg.x(), msg.y(), msg.z());
        Vec3 body = feet.add(0, height * 0.55, 0);   // centre approximatif du corps éliminé
        float t = ClientFx.time(0f);

        // Visuals and sound both receive the same scale and body position so they stay in step.
        play(style, pal, feet, body, k, t, category);
        FxSounds.kill(style, body, category, k);

        // Catégorie 2 : nom de la cible en holo au-dessus du corps + secousse de caméra.
        if (category == 2) {
            // A missing victim name becomes an empty string so the holo still shows only the
            // marker glyph.
            String victim = msg.text() == null ? "" : msg.text();
            ClientFx.add(new FxEffects.HoloText(body.add(0, height * 0.6 + 0.5, 0),
                    "§c§l⚔ " + victim, "elimine", 0xFF5050, 60, 1.9f, 1.0, seed()));
            CameraShake.add(0.45f, body, 10);
        }
    }

    /** Compose l'effet d'un style donné. */
    public static void play(String style, FxPalette pal, Vec3 feet, Vec3 body, float k, float t, int category) {
        int c0 = pal.main(t), c1 = pal.pick(1, 3, t), c2 = pal.pick(2, 3, t);
        int light = FxGeom.lighten(c0, 0.6f);

        switch (style) {
            case "explosion": {
                // Feu & braise ; les couleurs de la palette priment si personnalisée.
                int fire = pal.custom() ? c0 : 0xFF8A3A, ember = pal.custom() ? c1 : 0xFFE0A0;
                ClientFx.add(new FxEffects.Flash(body, ember, 9, 1.8 * k, seed()));
                ClientFx.add(new FxEffects.Rays(body, fire, 16, (int) (14 * k), 2.4 * k, 0.09, false, seed()));
                ClientFx.add(new FxEffects.ShockRings(feet, fire, 28, 3.2 * k, 3, seed()));
                ClientFx.add(new FxEffects.Spiral(body, ember, 26, (int) (12 * k), 0.8 * k, 2.0 * k, seed()));
                // Fumée qui s'écarte en cercle.
                int puffs = (int) (8 * k);
                for (int i = 0; i < puffs; i++) {
                    // 6.283 approximates 2π, so the puffs spread evenly around the body whatever
                    // the count.
                    double a = i * 6.283 / puffs;
                    Vec3 drift = new Vec3(Math.cos(a) * 0.05, 0.02, Math.sin(a) * 0.05);
                    // seed() + i keeps each puff's seed distinct even if the clock reading repeats
                    // between calls.
                    ClientFx.add(new FxParticleEffects.Puff(body, FxGeom.mix(0x505050, fire, 0.3f), 26, 0.35 * k, drift, seed() + i));
                }
                CameraShake.add(0.5f, body, 10);
                break;
            }
            case "eclat": {
                ClientFx.add(new FxEffects.Flash(body, light, 8, 0.9 * k, seed()));
                ClientFx.add(new FxEffects.Rays(body, c0, 12, (int) (8 * k), 1.4 * k, 0.05, false, seed()));
                ClientFx.add(new FxParticleEffects.Confetti(body, c1, 30, (int) (14 * k), 0.14 * k, seed()));
                ClientFx.add(new FxEffects.Ring(feet, c0, 12, 0.2, 1.4 * k, 0.10, seed()));
                break;
            }
            case "ames": {
                // Âmes ; tintées si personnalisé.
                int soul = pal.custom() ? c0 : 0x8AF0FF, dim = pal.custom() ? c1 : 0xCFF4FF;
                ClientFx.add(new FxEffects.Flash(body, dim, 10, 0.6 * k, seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(feet, soul, 46, (int) (14 * k), 0.6 * k, 2.4 * k, seed()));
                ClientFx.add(new FxEffects.Spiral(body.add(0, -0.3, 0), dim, 36, (int) (10 * k), 0.5 * k, 2.4 * k, seed()));
                ClientFx.add(new FxEffects.Cloud(feet, soul, 30, 0.9 * k, 4, seed()));
                // Traînées d'âme sortant du corps et s'élevant.
                for (int i = 0; i < 3; i++) {
                    // Soul streak origins use Math.random, so their placement differs on each play
                    // regardless of the seeds.
                    Vec3 p0 = body.add((Math.random() - 0.5) * 0.6, (Math.random() - 0.5) * 0.4, (Math.random() - 0.5) * 0.6);
                    ClientFx.add(new FxParticleEffects.Streak(p0, p0.add(0, 1.2 * k, 0), dim, 22, 0.05, seed() + i));
                }
                break;
            }
            case "foudre": {
                // Foudre — arc tombant du ciel, flash blanc et onde de choc,
                // tintée si personnalisé.
                int bolt = pal.custom() ? c0 : 0x9FE8FF;
                ClientFx.add(new FxEffects.Arc(body.add(0.3, 9, -0.2), body, bolt, 12, 0.09f, 4, seed()));
                ClientFx.add(new FxEffects.Flash(body, 0xFFFFFF, 6, 1.6 * k, seed()));
                ClientFx.add(new FxEffects.Rays(body, FxGeom.lighten(bolt, 0.7f), 10, 10, 1.6 * k, 0.05, false, seed()));
                ClientFx.add(new FxEffects.ShockRings(feet, bolt, 24, 2.6 * k, 2, seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(feet, bolt, 26, 8, 0.7 * k, 1.5 * k, seed()));
                CameraShake.add(0.3f, body, 10);
                break;
            }
            case "gel": {
                // Gel — éclats de glace qui explosent, nappe au sol, scintillements,
                // tintée si personnalisé (sinon bleu glace).
                int ice = pal.custom() ? c0 : 0xCFF4FF, frost = pal.custom() ? c1 : 0x8ADCFF;
                ClientFx.add(new FxEffects.IceShards(body, 24, (int) (16 * k), seed()));
                ClientFx.add(new FxEffects.Flash(body, ice, 8, 1.0 * k, seed()));
                ClientFx.add(new FxEffects.Ring(feet, frost, 16, 0.3, 2.0 * k, 0.14, seed()));
                ClientFx.add(new FxEffects.Cloud(feet, frost, 36, 1.1 * k, 6, seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(feet, ice, 40, 10, 0.8 * k, 1.8 * k, seed()));
                break;
            }
            case "sceau": {
                // Sceau runique — colonne d'ombre + sceau au sol + runes, tintés si custom.
                int dark = pal.custom() ? c0 : 0x9B4DFF, glyph = pal.custom() ? c1 : 0xE0B0FF;
                ClientFx.add(new FxEffects.Seal(feet.add(0, 0.05, 0), dark, 44, 1.3 * k, seed()));
                ClientFx.add(new FxEffects.Pillar(feet, dark, 28, 2.6 * k, 0.4 * k, seed()));
                ClientFx.add(new FxEffects.HoloText(body.add(0, 0.8, 0), "§5☠", null, glyph, 36, 2.2f, 1.2, seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(feet, glyph, 44, 10, 0.9 * k, 2.2 * k, seed()));
                ClientFx.add(new FxEffects.Flash(body, glyph, 8, 0.8 * k, seed()));
                break;
            }
            case "artifice": {
                // Feu d'artifice — une fusée monte au-dessus du corps puis éclate en
                // gerbes (confettis de la palette + éclats radiaux).
                Vec3 sky = body.add(0, 3.2 * k, 0);
                // The burst effects are built only when the rocket reaches the sky point; the
                // callback also plays the burst sound at that moment.
                ClientFx.add(new FxEffects.Projectile(body, sky, light, 12, 0.12f, 0, () -> {
                    FxSounds.artificeBurst(sky);
                    return List.of(
                            new FxEffects.Flash(sky, 0xFFFFFF, 8, 1.4 * k, seed()),
                            new FxParticleEffects.Confetti(sky, c0, 56, (int) (44 * k), 0.26 * k, seed()),
                            new FxParticleEffects.Confetti(sky, c1, 56, (int) (24 * k), 0.18 * k, seed() + 1),
                            new FxEffects.Rays(sky, c2, 14, 16, 2.4 * k, 0.06, false, seed() + 2));
                }, seed()));
                ClientFx.add(new FxEffects.Ring(feet, c0, 10, 0.2, 1.0 * k, 0.08, seed()));
                break;
            }
            case "singularite": {
                // Singularité — orbite autour du corps, hélice vers le haut, éclipse
                // sombre puis flash blanc et onde de choc.
                int dark = pal.custom() ? c0 : 0x5020A0, edge = pal.custom() ? c1 : 0xB080FF;
                Vec3 sky = feet.add(0, 2.6 * k, 0);
                ClientFx.add(new FxEffects.Orbit(body, edge, 34, 1.1 * k, 3, true, seed()));
                ClientFx.add(new FxEffects.Helix(feet, sky, dark, edge, 30, 0.06f, 0.6 * k, seed()));
                // Éclipse : rayons sombres + flash noir.
                ClientFx.add(new FxEffects.Rays(body, dark, 26, 14, 2.2 * k, 0.07, false, seed()));
                // The dark flash is added before the white one and lasts three times as long, so
                // the white flash shows over a lingering dark tint.
                ClientFx.add(new FxEffects.Flash(body, 0x101018, 30, 0.9 * k, seed()));
                // Implosion : flash blanc + onde de choc.
                ClientFx.add(new FxEffects.Flash(body, 0xFFFFFF, 10, 0.5 * k, seed()));
                ClientFx.add(new FxEffects.ShockRings(feet, edge, 34, 3.0 * k, 2, seed()));
                CameraShake.add(0.4f, body, 10);
                break;
            }
            case "meteore": {
                // Météore — CHUTE (projectile rocheux vers le corps) → IMPACT (flash,
                // rayons, onde de choc, cône, poussière ascendante, étincelles).
                int rock = pal.custom() ? c0 : 0xFF6A20, hot = pal.custom() ? c1 : 0xFFE0A0;
                Vec3 sky = body.add(2.5, 11.0, -1.5);   // point de départ dans le ciel
                // Impact sound, shake and debris are deferred until the projectile lands, so they
                // sync with the fall instead of firing on receipt.
                ClientFx.add(new FxEffects.Projectile(sky, body, rock, 9, 0.35f, 0, () -> {
                    FxSounds.meteorImpact(body);
                    CameraShake.add(0.7f, body, 12);
                    return java.util.List.of(
                            new FxEffects.Flash(body, hot, 10, 2.2 * k, seed()),
                            new FxEffects.Rays(body, rock, 18, (int) (16 * k), 3.0 * k, 0.10, false, seed()),
                            // Onde de choc au sol + cône vers le haut.
                            new FxEffects.ShockRings(feet, rock, 32, 4.0 * k, 3, seed()),
                            new FxEffects.Cone(feet.add(0, 0.2, 0), new Vec3(0, 1, 0), rock, 16, 70, 2.0 * k, 8, seed()),
                            new FxParticleEffects.Confetti(body, hot, 40, (int) (30 * k), 0.22 * k, seed()),
                            new FxParticleEffects.Sparkles(feet, hot, 50, 12, 1.2 * k, 2.0 * k, seed()),
                            // Poussière ascendante (effet puff radial).
                            new FxParticleEffects.Puff(body, FxGeom.mix(0x404040, rock, 0.3f), 34, 0.6 * k, new Vec3(0, 0.03, 0), seed()),
                            new FxParticleEffects.Puff(body.add(0.5, 0, 0), FxGeom.mix(0x404040, rock, 0.3f), 30, 0.45 * k, new Vec3(0.04, 0.02, 0), seed() + 1),
                            new FxParticleEffects.Puff(body.add(-0.5, 0, 0.3), FxGeom.mix(0x404040, rock, 0.3f), 30, 0.45 * k, new Vec3(-0.04, 0.02, 0.02), seed() + 2));
                }, seed()));
                // Faisceau du ciel vers le corps pendant la chute.
                ClientFx.add(new FxEffects.Beam(sky, body, FxGeom.lighten(rock, 0.3f), 9, 0.12f, false, seed()));
                break;
            }
            default:
                // Unrecognised kill styles still draw a small flash instead of nothing.
                ClientFx.add(new FxEffects.Flash(body, light, 8, 0.8 * k, seed()));
        }

        // Catégorie 1 : pétales en plus, tintés par la palette si personnalisée.
        if (category == 1 && !style.equals("none"))
            ClientFx.add(new FxParticleEffects.Petals(body, pal.custom() ? c0 : 0xFF9BC8, 30, 8, 0.12, seed()));
    }
}
