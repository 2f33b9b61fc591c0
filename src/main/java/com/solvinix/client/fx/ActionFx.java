package com.solvinix.client.fx;

import com.solvinix.client.ClientRankData;
import com.solvinix.config.RanksClientConfig;
import com.solvinix.data.Cosmetics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Animations de déplacement (saut, atterrissage, course, sillages d'élytres,
 * plaquage, entrée dans l'eau, coup pris, attente) pour les joueurs proches.
 *
 * <p>Tout est dérivé des positions côté client. Chaque effet applique la
 * palette d'action du joueur (couleur unie, dégradé ou arc-en-ciel) ; sans
 * personnalisation, chaque style garde sa teinte par défaut.
 */
public final class ActionFx {
    private ActionFx() {}

    private static final class State {
        boolean init = false, onGround = true, fallFlying = false, inWater = false;
        int hurtTime = 0, idleTicks = 0, airTicks = 0;
        Vec3 lastPos = Vec3.ZERO;
        double maxY = 0, lastSpeed = 0;
        long lastSeen = 0;
    }

    /** Graine unique par effet (horloge nanoseconde). */
    private static long seed() {
        return System.nanoTime();
    }

    private static final Map<UUID, State> STATES = new HashMap<>();

    public static void clear() { STATES.clear(); }

    private static long tick = 0;

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Without a level or local player, all tracked state is dropped so nothing carries over
        // into the next world.
        if (mc.level == null || mc.player == null) { clear(); return; }
        // While paused, neither the tick counter nor any State advances, so resuming does not
        // produce a burst of deltas.
        if (mc.isPaused()) return;
        tick++;

        // Other players' effects need both the config toggle and a quality level of at least 2;
        // the local player only depends on showSelf.
        boolean showOthers = RanksClientConfig.showOthers() && RanksClientConfig.quality() >= 2;
        boolean showSelf = RanksClientConfig.showSelf();
        double maxD = RanksClientConfig.maxDistance();
        float time = ClientFx.time(0f);

        for (AbstractClientPlayer p : mc.level.players()) {
            boolean self = p == mc.player;
            if (self ? !showSelf : !showOthers) continue;
            if (p.isSpectator() || p.isInvisible()) continue;
            // Squared distances are compared, so maxD is squared rather than taking a square root
            // per player.
            if (p.distanceToSqr(mc.player) > maxD * maxD) continue;
            UUID id = p.getUUID();
            if (!ClientRankData.getPlayerParticles(id)) continue;
            int phase = ClientRankData.cosmeticPhaseOfPlayer(id);
            // A phase of zero or below means no action cosmetics for this player, so no State is
            // created for them.
            if (phase <= 0) continue;

            State s = STATES.computeIfAbsent(id, k -> new State());
            // Stamps the State with the current tick; the cleanup below compares against this
            // value.
            s.lastSeen = tick;

            Vec3 pos = p.position();
            boolean onGround = p.onGround();
            boolean flying = p.isFallFlying();
            boolean water = p.isInWater();

            // A freshly created State takes the current onGround, flying, water and hurt values as
            // its baseline; without this, a player first seen mid-air or already hurt would
            // trigger a false landing or hurt flash on the next tick.
            if (!s.init) {
                s.init = true; s.onGround = onGround; s.fallFlying = flying;
                s.inWater = water; s.hurtTime = p.hurtTime; s.lastPos = pos; s.maxY = pos.y;
                continue;
            }

            // Velocity is the difference between this tick's position and last tick's, in blocks
            // per tick; a teleport therefore shows up as one very large speed for a single tick.
            Vec3 vel = pos.subtract(s.lastPos);
            double speed = vel.length();
            // Palette de l'action : couleur d'aura du joueur (blanc par défaut,
            // arc-en-ciel animé si choisi) + couleurs d'action personnalisées.
            int color = ClientRankData.auraColorOfPlayer(id);
            // A negative aura colour is treated as absent and falls back to white.
            if (color < 0) color = 0xFFFFFF;
            // This specific aura colour is replaced by a hue that cycles with time, giving the
            // animated rainbow.
            if (color == 0xFF6AD5) color = Cosmetics.hsv(time * 0.008f, 0.8f, 1f);
            // Scale grows 0.05 per phase and is capped at phase 10: phase 1 gives 0.8, phase 10
            // and above give 1.25.
            float k = 0.75f + Math.min(10, phase) * 0.05f; // échelle selon la phase
            String style = Cosmetics.resolveAction(ClientRankData.getPlayerAction(id), phase);
            FxPalette pal = new FxPalette(color, ClientRankData.getPlayerActionColors(id),
                    ClientRankData.getPlayerActionRainbow(id));
            Look look = new Look(style, pal, k, time);
            // En 1ère personne, pas d'effets devant la caméra pour soi
            // (sillages d'élytres, aura d'attente).
            boolean firstPersonSelf = self && mc.options.getCameraType().isFirstPerson();

            // Saut : décollage du sol avec une vitesse verticale suffisante.
            if (s.onGround && !onGround && vel.y > 0.25 && !water && !flying) jump(look, pos);

            // maxY tracks the highest point reached while airborne, so a jump's rise is included
            // in the fall height measured at landing.
            if (!onGround) { s.airTicks++; if (pos.y > s.maxY) s.maxY = pos.y; }

            // Atterrissage après une chute OU atterrissage d'élytres.
            if (!s.onGround && onGround && !water) {
                // Fall height is the drop from the highest airborne point; landing without
                // climbing above the take-off height gives roughly zero and landing() skips it.
                double fall = s.maxY - pos.y;
                landing(look, pos, fall, s.fallFlying, self);
                s.airTicks = 0;
            }
            // While on the ground, on a climbable block or in creative flight, maxY is reset to
            // the current height so the next fall is measured from here.
            if (onGround || p.onClimbable() || p.getAbilities().flying) s.maxY = pos.y;

            // Splat compares against the previous tick's speed: above 0.7 blocks/tick and then
            // falling below 40% of it in a single tick, for example 1.0 to 0.35.
            if (flying) {
                // Sillage de vol derrière les bouts d'ailes.
                if (speed > 0.45 && !firstPersonSelf) contrails(look, p, pos, vel);
                // « SPLAT ! » — décélération brutale en élytres.
                if (s.fallFlying && s.lastSpeed > 0.7 && speed < s.lastSpeed * 0.4 && !water) {
                    // lastSpeed only updates at the end of the loop, so it still holds the
                    // pre-impact speed here.
                    splat(look, pos, s.lastSpeed, self);
                }
            }
            // Entrée dans l'eau.
            if (!s.inWater && water && vel.y < -0.2) splash(look, pos);
            // Coup pris (flash de blessure).
            if (p.hurtTime > 0 && s.hurtTime == 0) hurt(look, pos, self);
            // Course : trainée au sol.
            if (p.isSprinting() && onGround && speed > 0.15 && !flying && tick % 3 == 0) {
                // Only every third tick, to limit how many sprint puffs accumulate.
                sprintStep(look, pos, vel);
            }
            // Immobile longtemps : aura d'attente (jamais en 1ère personne).
            if (speed < 0.003 && onGround) s.idleTicks++; else s.idleTicks = 0;
            // Fires first after 100 still ticks (speed under 0.003 blocks/tick on the ground),
            // then every 50 ticks: at 100, 150, 200 and so on. Any movement resets the count.
            if (s.idleTicks >= 100 && ((s.idleTicks - 100) % 50 == 0) && !firstPersonSelf) idle(look, pos);

            // These stored values are the previous-tick baseline that every edge check above
            // relies on, so they have to be written after all the effects.
            s.onGround = onGround; s.fallFlying = flying; s.inWater = water;
            s.hurtTime = p.hurtTime; s.lastPos = pos; s.lastSpeed = speed;
        }
        // Every 40 ticks, entries not refreshed for more than 100 ticks are dropped, so players
        // who leave range, hide particles or lose their phase stop holding memory; a returning
        // player starts again with an uninitialised State.
        if (tick % 40 == 0) STATES.entrySet().removeIf(e -> tick - e.getValue().lastSeen > 100);
    }

    /** Palette résolue pour un effet : couleurs personnalisées + style + taille. */
    private record Look(String style, FxPalette pal, float k, float time) {
        /** Couleur principale de la palette. */
        int main() { return pal.main(time); }
        /** Couleur secondaire (contraste). */
        int second() { return pal.pick(1, 3, time); }
        /** Couleur thématique d'une branche : couleur principale de la palette si la
         *  personnalisation est active, sinon la teinte par défaut de l'effet. */
        int themed(int fallback) { return pal.custom() ? pal.main(time) : fallback; }
        /** Seconde teinte thématique (accent de l'effet). */
        int themed2(int fallback) { return pal.custom() ? pal.pick(1, 3, time) : fallback; }
    }

    /** SAUT — effet selon le style + son de saut. */
    private static void jump(Look l, Vec3 feet) {
        // k is the phase scale from the tick loop; particle counts cast it to int, which
        // truncates, for example 6 * 1.25 gives 7.
        float k = l.k;
        FxSounds.jump(l.style, feet);
        switch (l.style) {
            case "poussiere" -> { // nuage de poussière autour des pieds
                int dust = l.themed(0x9C8462);
                for (int i = 0; i < 5; i++) {
                    double a = i * 1.257 + Math.random() * 0.5;
                    ClientFx.add(new FxParticleEffects.Puff(feet.add(Math.cos(a) * 0.3, 0.06, Math.sin(a) * 0.3), dust, 16, 0.20 * k,
                            new Vec3(Math.cos(a) * 0.035, 0.004, Math.sin(a) * 0.035), true, 0.55f, seed() + i));
                }
                ClientFx.add(new FxParticleEffects.Debris(feet.add(0, 0.05, 0), FxGeom.darken(dust, 0.3f), 18, (int)(6 * k), 0.09, seed()));
            }
            case "etincelles" -> { // gerbe d'étincelles au décollage
                int sp = l.themed(0xFFE9A0);
                ClientFx.add(new FxParticleEffects.SparkBurst(feet.add(0, 0.1, 0), sp, 18, (int)(12 * k), 0.400, 0.130 * k, 0.9, seed()));
                ClientFx.add(new FxEffects.Ring(feet, FxGeom.lighten(sp, 0.5f), 7, 0.20, 0.9 * k, 0.07, seed()));
            }
            case "petales" -> // jet de pétales
                ClientFx.add(new FxParticleEffects.Petals(feet.add(0, 0.2, 0), l.themed(0xFF9BC8), 26, (int)(8 * k), 0.100 * k, seed()));
            case "flammes" -> { // chandelle de feu
                int fire = l.themed(0xFF8A3A);
                ClientFx.add(new FxEffects.Cone(feet.add(0, 0.1, 0), new Vec3(0, -1, 0), fire, 9, 60, 0.9 * k, 5, seed()));
                ClientFx.add(new FxEffects.Spiral(feet, FxGeom.lighten(fire, 0.4f), 12, 5, 0.30, 0.7, seed()));
            }
            case "givre" -> { // éclats de glace qui jaillissent
                ClientFx.add(new FxEffects.IceShards(feet.add(0, 0.2, 0), 14, (int)(6 * k), seed()));
                ClientFx.add(new FxEffects.Ring(feet, l.themed(0xCFF4FF), 8, 0.15, 0.8 * k, 0.06, seed()));
            }
            case "arcane" -> { // invocation violette
                ClientFx.add(new FxEffects.Seal(feet.add(0, 0.05, 0), l.themed(0x9B4DFF), 14, 0.6 * k, seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(feet, l.themed2(0xE0B0FF), 16, 5, 0.35 * k, 0.9, seed()));
            }
            case "cosmique" -> { // confettis stellaires
                ClientFx.add(new FxParticleEffects.Confetti(feet.add(0, 0.2, 0), l.pal.custom() ? l.main() : Cosmetics.hsv(l.time * 0.02f, 0.7f, 1f), 18, (int)(10 * k), 0.120 * k, seed()));
                ClientFx.add(new FxEffects.Ring(feet, l.pal.custom() ? l.second() : Cosmetics.hsv(l.time * 0.02f + 0.3f, 0.7f, 1f), 8, 0.15, 0.9 * k, 0.07, seed()));
            }
            default -> { // classique : anneau + spirale
                ClientFx.add(new FxEffects.Ring(feet, l.main(), 7, 0.15, 0.8 * k, 0.07, seed()));
                ClientFx.add(new FxEffects.Spiral(feet.add(0, 0.1, 0), FxGeom.lighten(l.main(), 0.5f), 10, 4, 0.30, 0.6, seed()));
            }
        }
    }

    /** ATTERRISSAGE — amplitude selon la hauteur de chute ; plus dur = onde de choc. */
    private static void landing(Look l, Vec3 feet, double fall, boolean fromElytra, boolean self) {
        // An elytra landing counts as at least a 5-block fall, so it always reaches the "big" tier
        // and is never skipped by the threshold below.
        if (fromElytra) fall = Math.max(fall, 5.0); // un crash d'élytres compte toujours comme une grosse chute
        // Falls under 1.5 blocks, such as ordinary steps and small jumps, produce neither an
        // effect nor a sound.
        if (fall < 1.5) return;
        float k = l.k;
        // The radius grows 0.18 per block and is capped at 3.5 before scaling: a 5-block fall
        // gives 1.8, and 14.5 blocks or more give 3.5.
        double r = Math.min(3.5, 0.9 + fall * 0.18) * k;
        boolean big = fall >= 5.0;
        boolean huge = fall >= 9.0;

        int main = l.main();
        switch (l.style) {
            case "poussiere" -> { // nuage sec et dense + débris de terre
                int dust = l.themed(0x9C8462);
                int puffs = big ? 14 : 8;
                for (int i = 0; i < puffs; i++) {
                    double a = i * 6.283 / puffs + Math.random() * 0.4;
                    double sp = (big ? 0.070 : 0.045) * (0.7 + Math.random() * 0.6);
                    ClientFx.add(new FxParticleEffects.Puff(feet.add(Math.cos(a) * 0.3, 0.05, Math.sin(a) * 0.3),
                            i % 3 == 0 ? FxGeom.darken(dust, 0.15f) : dust, big ? 30 : 22, (big ? 0.34 : 0.22) * k,
                            new Vec3(Math.cos(a) * sp, 0.003, Math.sin(a) * sp), true, big ? 0.6f : 0.5f, seed() + i));
                }
                ClientFx.add(new FxParticleEffects.Debris(feet.add(0, 0.05, 0), FxGeom.darken(dust, 0.3f), big ? 30 : 22,
                        (int)((big ? 18 : 9) * k), big ? 0.140 : 0.100, seed()));
            }
            case "etincelles" -> { // gerbe sèche qui explose
                int sp = l.themed(0xFFE9A0);
                ClientFx.add(new FxParticleEffects.SparkBurst(feet.add(0, 0.1, 0), sp, big ? 30 : 22, (int)((big ? 34 : 18) * k),
                        0.450, (big ? 0.200 : 0.140) * k, big ? 1.1 : 0.7, seed()));
                ClientFx.add(new FxEffects.Rays(feet.add(0, 0.15, 0), l.themed2(0xFFFFFF), 10, big ? 10 : 6, r * 0.6, 0.04, true, seed()));
                ClientFx.add(new FxEffects.Ring(feet, sp, 10, 0.3, r, 0.08, seed()));
                if (big) ClientFx.add(new FxEffects.Arc(feet.add(-r * 0.6, 0.1, 0), feet.add(r * 0.6, 0.1, 0),
                        l.themed2(0x9FE8FF), 8, 0.05f, 2, seed()));
            }
            case "petales" -> { // pluie de pétales au sol
                int pink = l.themed(0xFF9BC8);
                ClientFx.add(new FxParticleEffects.Petals(feet.add(0, 0.2, 0), pink, 36, (int)((big ? 22 : 12) * k), 0.140 * k, seed()));
                ClientFx.add(new FxEffects.Ring(feet, FxGeom.lighten(pink, 0.4f), 12, 0.3, r, 0.10, seed()));
            }
            case "flammes" -> { // feu au pied : cônes + onde de flamme + spirale
                int fire = l.themed(0xFF8A3A);
                int hot = l.themed2(0xFFE0A0);
                int cones = big ? 8 : 5;
                for (int i = 0; i < cones; i++) {
                    double a = i * 6.283 / cones;
                    ClientFx.add(new FxEffects.Cone(feet.add(0, 0.15, 0), new Vec3(Math.cos(a), 0.15, Math.sin(a)),
                            fire, 12, 30, r * 0.7, 4, seed() + i));
                }
                ClientFx.add(new FxEffects.ShockRings(feet, fire, 18, r, big ? 2 : 1, seed()));
                ClientFx.add(new FxEffects.Spiral(feet, hot, 20, (int)(8 * k), 0.50, 1.4, seed()));
                if (big) ClientFx.add(new FxEffects.Flash(feet.add(0, 0.4, 0), hot, 6, 1.0 * k, seed()));
            }
            case "givre" -> { // éclats de glace + brouillard
                int ice = l.themed(0xCFF4FF);
                int ice2 = l.themed2(0x8ADCFF);
                ClientFx.add(new FxEffects.IceShards(feet.add(0, 0.2, 0), 20, (int)((big ? 18 : 10) * k), seed()));
                ClientFx.add(new FxEffects.Ring(feet, ice2, 14, 0.3, r, 0.14, seed()));
                ClientFx.add(new FxEffects.Cloud(feet, ice2, 26, r * 0.6, 4, seed()));
                if (big) ClientFx.add(new FxEffects.Rays(feet.add(0, 0.15, 0), ice, 10, 8, r * 0.7, 0.05, true, seed()));
            }
            case "arcane" -> { // sceau runique + pilier de lumière
                int vio = l.themed(0x9B4DFF);
                int glyph = l.themed2(0xE0B0FF);
                ClientFx.add(new FxEffects.Seal(feet.add(0, 0.05, 0), vio, big ? 30 : 18, r * 0.8, seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(feet, glyph, 30, (int)(8 * k), r * 0.5, 1.6, seed()));
                if (big) ClientFx.add(new FxEffects.Pillar(feet, vio, 20, 2.0 * k, 0.35 * k, seed()));
            }
            case "cosmique" -> { // anneaux stellaires + confettis + flash
                int c0 = l.pal.custom() ? main : Cosmetics.hsv(l.time * 0.02f, 0.7f, 1f);
                int c1 = l.pal.custom() ? l.second() : Cosmetics.hsv(l.time * 0.02f + 0.4f, 0.7f, 1f);
                ClientFx.add(new FxEffects.ShockRings(feet, c0, 24, r, big ? 3 : 2, seed()));
                ClientFx.add(new FxParticleEffects.Confetti(feet.add(0, 0.3, 0), c1, 34, (int)((big ? 28 : 14) * k), 0.160 * k, seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(feet, 0xFFFFFF, 30, 8, r * 0.5, 1.8, seed()));
                if (big) ClientFx.add(new FxEffects.Flash(feet.add(0, 0.5, 0), 0xFFFFFF, 7, 1.0 * k, seed()));
            }
            default -> { // classique : anneau + poussière + (gros) onde de choc + rayons
                ClientFx.add(new FxEffects.Ring(feet, main, 11, 0.3, r, 0.12, seed()));
                int puffs = big ? 6 : 3;
                int dust = FxGeom.mix(0xC8C8C8, main, 0.35f);
                for (int i = 0; i < puffs; i++) {
                    double a = i * 6.283 / puffs;
                    ClientFx.add(new FxParticleEffects.Puff(feet.add(Math.cos(a) * 0.3, 0.1, Math.sin(a) * 0.3), dust, 14, 0.18,
                            new Vec3(Math.cos(a) * 0.03, 0.005, Math.sin(a) * 0.03), seed() + i));
                }
                if (big) {
                    // The shockwave radius is capped at 5.5 before scaling: a 5-block fall gives
                    // 3.0, and 17.5 blocks or more give 5.5.
                    ClientFx.add(new FxEffects.ShockRings(feet, main, 22, Math.min(5.5, 2.0 + fall * 0.2) * k, 2, seed()));
                    ClientFx.add(new FxEffects.Rays(feet.add(0, 0.15, 0), FxGeom.lighten(main, 0.6f), 10, 8, 1.4 * k, 0.05, true, seed()));
                }
                if (huge) ClientFx.add(new FxEffects.Flash(feet.add(0, 0.6, 0), FxGeom.lighten(main, 0.5f), 7, 1.2, seed()));
            }
        }
        // Secousse pour les très grosses chutes + son d'atterrissage selon l'intensité.
        if (huge) CameraShake.add(self ? 0.45f : 0.30f, feet, 8);
        // The sound intensity tier is 0, 1 or 2, following the same 5 and 9 block thresholds as
        // the visuals.
        FxSounds.landing(l.style, feet, huge ? 2 : big ? 1 : 0);
    }

    /** COURSE — empreintes/nuage selon le style de la phase actuelle. */
    private static void sprintStep(Look l, Vec3 feet, Vec3 vel) {
        // Normalising a near-zero vector is avoided, so the effect sits on the feet instead of
        // producing NaN offsets.
        Vec3 back = vel.lengthSqr() > 1e-6 ? vel.normalize().scale(-0.3) : Vec3.ZERO;
        Vec3 at = feet.add(back).add(0, 0.08, 0);
        switch (l.style) {
            case "poussiere" -> { // gros nuage de poussière
                int dust = l.themed(0x9C8462);
                ClientFx.add(new FxParticleEffects.Puff(at, dust, 18, 0.20,
                        back.scale(0.05), true, 0.5f, seed()));
                ClientFx.add(new FxParticleEffects.Puff(at.add((Math.random()-0.5)*0.3, 0.03, (Math.random()-0.5)*0.3), FxGeom.darken(dust, 0.15f), 16, 0.14,
                        back.scale(0.035), true, 0.45f, seed() + 1));
                if (Math.random() < 0.5) ClientFx.add(new FxParticleEffects.Debris(at, FxGeom.darken(dust, 0.3f), 14, 3, 0.070, seed() + 2));
            }
            case "etincelles" -> { // trainée d'étincelles
                ClientFx.add(new FxParticleEffects.SparkBurst(at, l.themed(0xFFE9A0), 12, 4, 0.150, 0.080, 0.6, seed()));
                ClientFx.add(new FxParticleEffects.Streak(at, at.add(back.scale(1.0)), l.themed(0xFFE9A0), 8, 0.03, seed() + 1));
            }
            case "petales" -> // pétales qui tombent derrière soi
                ClientFx.add(new FxParticleEffects.Petals(at.add(0, 0.2, 0), l.themed(0xFF9BC8), 18, 2, 0.050, seed()));
            case "flammes" -> { // foulée de feu
                int fire = l.themed(0xFF8A3A);
                ClientFx.add(new FxParticleEffects.Puff(at, FxGeom.mix(0x606060, fire, 0.35f), 12, 0.13,
                        back.scale(0.05).add(0, 0.01, 0), seed()));
                ClientFx.add(new FxParticleEffects.Sparkles(at, FxGeom.lighten(fire, 0.4f), 10, 2, 0.15, 0.4, seed()));
            }
            case "givre" -> { // traînée de givre / éclats de glace
                ClientFx.add(new FxParticleEffects.Puff(at, l.themed(0xCFF4FF), 12, 0.13,
                        back.scale(0.05), seed()));
                if (Math.random() < 0.4) ClientFx.add(new FxEffects.IceShards(at, 8, 2, seed()));
            }
            case "arcane" -> // sillage de runes
                ClientFx.add(new FxParticleEffects.Sparkles(at, l.themed(0xB070F0), 12, 2, 0.15, 0.5, seed()));
            case "cosmique" -> // trainée stellaire
                ClientFx.add(new FxParticleEffects.Sparkles(at, l.pal.custom() ? l.main() : Cosmetics.hsv(l.time * 0.03f, 0.7f, 1f), 12, 3, 0.20, 0.6, seed()));
            default -> // classique : poussière
                ClientFx.add(new FxParticleEffects.Puff(at, FxGeom.mix(0xC8C8C8, l.main(), 0.4f), 12, 0.13,
                        back.scale(0.05), seed()));
        }
    }

    /** Élytres en vol — sillage : deux traînées aux bouts d'ailes, dans la
     *  direction opposée à la vitesse. */
    private static void contrails(Look l, AbstractClientPlayer p, Vec3 pos, Vec3 vel) {
        // Bouts d'ailes approximés depuis le lacet horizontal du joueur.
        double yaw = Math.toRadians(p.getYRot());
        // The horizontal forward vector comes from Minecraft yaw, where 0 faces +Z; right is that
        // vector rotated a quarter turn in the XZ plane.
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        // Only called when speed is above 0.45, so vel is never zero here and normalising it is
        // well defined.
        Vec3 back = vel.normalize().scale(-1);
        Vec3 center = pos.add(0, 0.55, 0).add(back.scale(0.2));
        int c = FxGeom.lighten(l.main(), 0.4f);
        // w takes only the values -1 and 1, placing one streak on each wingtip 0.85 blocks either
        // side of the centre.
        for (int w = -1; w <= 1; w += 2) {
            Vec3 tip = center.add(right.scale(w * 0.85));
            ClientFx.add(new FxParticleEffects.Streak(tip, tip.add(vel.scale(-1.6)), c, 14, 0.04,
                    seed() + w));
        }
    }

    /** « SPLAT ! » — plaquage en élytres : impact holographique autour du
     *  joueur + secousse de caméra et son. */
    private static void splat(Look l, Vec3 pos, double lastSpeed, boolean self) {
        Vec3 body = pos.add(0, 0.9, 0);
        // Above 1.05 blocks/tick the impact uses the larger visuals, label, shake and sound.
        boolean big = lastSpeed > 1.05;
        int color = l.main();
        // Impact autour du joueur (flash, rayons, confettis, étoiles, label).
        ClientFx.add(new FxEffects.Flash(body, 0xFFFFFF, 7, big ? 1.4 : 0.9, seed()));
        ClientFx.add(new FxEffects.Rays(body, FxGeom.lighten(color, 0.5f), 12, big ? 14 : 8, big ? 2.4 : 1.4, 0.06, false, seed()));
        ClientFx.add(new FxParticleEffects.Confetti(body, color, 30, big ? 26 : 12, 0.160, seed()));
        ClientFx.add(new FxEffects.Orbit(pos.add(0, 1.85, 0), 0xFFE033, 50, 0.38, 1, false, seed()));
        ClientFx.add(new FxParticleEffects.Sparkles(pos.add(0, 1.5, 0), 0xFFE033, 50, 5, 0.4, 0.6, seed()));
        String label = big ? "§c§l💥 SPLAT !" : "§e§lAïe…";
        ClientFx.add(new FxEffects.HoloText(pos.add(0, 2.4, 0), label, null,
                big ? 0xFF5050 : 0xFFE033, 40, 1.8f, 0.8, seed()));
        // The local player gets a stronger shake than when watching someone else splat.
        CameraShake.add(self ? (big ? 0.90f : 0.50f) : 0.35f, body, 10);
        FxSounds.splat(body, big);
    }

    /** Entrée dans l'eau — gerbe d'éclaboussure bleutée. */
    private static void splash(Look l, Vec3 feet) {
        int water = FxGeom.mix(l.main(), 0x66CCFF, 0.5f);
        ClientFx.add(new FxEffects.Ring(feet.add(0, 0.05, 0), water, 13, 0.3, 1.7 * l.k, 0.12, seed()));
        ClientFx.add(new FxEffects.Ring(feet.add(0, 0.05, 0), 0xCFF4FF, 9, 0.2, 1.0 * l.k, 0.06, seed()));
        ClientFx.add(new FxEffects.Spiral(feet, 0x9FDFFF, 14, 7, 0.55, 1.1, seed()));
    }

    /** Coup pris — flash rouge teinté de la couleur du joueur au corps. */
    private static void hurt(Look l, Vec3 feet, boolean self) {
        Vec3 body = feet.add(0, 1.0, 0);
        // Mixes 60% towards red, so the player's colour only tints the flash.
        int c = FxGeom.mix(l.main(), 0xFF3030, 0.6f);
        ClientFx.add(new FxEffects.Flash(body, c, 6, 0.75, seed()));
        ClientFx.add(new FxEffects.Rays(body, FxGeom.lighten(c, 0.4f), 8, 6, 0.7, 0.04, false, seed()));
        // Only the local player's own hits shake the camera.
        if (self) CameraShake.add(0.25f, body, 6);
    }

    /** Attente prolongée — étincelles + anneau au sol. */
    private static void idle(Look l, Vec3 feet) {
        ClientFx.add(new FxParticleEffects.Sparkles(feet, FxGeom.lighten(l.main(), 0.4f), 46, 8, 0.55 * l.k, 1.9, seed()));
        ClientFx.add(new FxEffects.Ring(feet, l.main(), 22, 0.5, 0.9 * l.k, 0.05, seed()));
    }
}
