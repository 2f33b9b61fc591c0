/*
 * Plays client-side sound cues for visual effects by layering several vanilla sound events at one
 * world position. Every public method ends in the private play helper, which checks the config
 * master switch, a loaded level and a near-zero volume cutoff before calling playLocalSound in the
 * PLAYERS category. Cues are chosen by string style or kind keys, integer style codes, tiers or a
 * boolean flag, and unmatched keys fall to a default branch that is silent in some methods. Pitch
 * is often randomized through jitter so that repeated cues differ slightly. No state is kept
 * between calls.
 */
package com.solvinix.client.fx;

import com.solvinix.config.RanksClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Sons synthétiques du client — tous construits à partir des
 * {@link SoundEvents} vanilla (pas de ressources {@code .ogg} à embarquer).
 * Chaque famille d'effet a sa propre signature sonore.
 */
public final class FxSounds {

    /**
     * The private constructor blocks instantiation, since the class only exposes static methods.
     */
    private FxSounds() {}

    /** Joue un son local à {@code at} avec un volume global ajusté. */
    private static void play(Vec3 at, SoundEvent s, float vol, float pitch) {
        // The config switch is checked first, so a disabled setting skips even the client instance
        // lookup.
        if (!RanksClientConfig.sounds()) return;      // Off master
        var mc = Minecraft.getInstance();
        // Without a client level there is nothing to play into, and a null sound event is dropped
        // silently instead of reaching playLocalSound.
        if (mc.level == null || s == null) return;
        // The effective volume is the caller's value times the config volume, for example 0.5 *
        // 0.6 = 0.3. Callers can pass values above 1, such as soul escape at 1.2 * v in kill.
        float v = vol * RanksClientConfig.soundVolume();
        // A config volume of zero, or a very small product, skips the call entirely.
        if (v <= 0.001f) return;
        // The final false disables the distance-based delay, so the sound starts at once wherever
        // it is placed.
        mc.level.playLocalSound(at.x, at.y, at.z, s, SoundSource.PLAYERS, v, pitch, false);
    }

    /**
     * Some SoundEvents constants are Holder references. This overload unwraps them with value() so
     * callers can pass either form, and a null holder is ignored.
     */
    private static void play(Vec3 at, Holder<SoundEvent> s, float vol, float pitch) {
        if (s != null) play(at, s.value(), vol, pitch);
    }

    private static float jitter(float base, float amount) {
        // Math.random() * 2 - 1 lies in [-1, 1), so the result lies in [base - amount, base +
        // amount). For example, jitter(1.3f, 0.15f) gives a pitch from 1.15 up to just under 1.45.
        return base + (float) (Math.random() * 2 - 1) * amount;
    }

    /**
     * Atterrissage : signature du style sur le volume {@code tier}. Ajoute
     * une couche commune (enclume métallique sur les gros impacts) pour que
     * le poids de l'atterrissage se sente, indépendamment du style.
     */
    public static void landing(String style, Vec3 at, int tier) {
        // Nothing clamps the tier. Tier 3 gives t = 1.55, and a negative tier shrinks t, so a
        // poussiere gravel layer at tier 2 plays at 0.7 * 1.2 = 0.84.
        float t = 0.5f + tier * 0.35f;        // 0.5 / 0.85 / 1.2 de l'amplitude
        // A String switch throws NullPointerException on a null style. Only exact lowercase keys
        // match a case.
        switch (style) {
            case "poussiere" -> {
                play(at, SoundEvents.GRAVEL_BREAK, 0.7f * t, jitter(0.7f, 0.1f));
                // Most styles add their second, heavier layer only from tier 1, so tier 0 keeps
                // just the light signature sound.
                if (tier >= 1) play(at, SoundEvents.GENERIC_EXPLODE, 0.25f * t, 1.7f);
            }
            case "etincelles" -> {
                play(at, SoundEvents.FIREWORK_ROCKET_BLAST, 0.5f * t, jitter(1.3f, 0.15f));
                play(at, SoundEvents.AMETHYST_BLOCK_CHIME, 0.6f * t, jitter(1.4f, 0.2f));
            }
            case "petales" -> {
                play(at, SoundEvents.CHERRY_LEAVES_BREAK, 0.8f * t, jitter(1.1f, 0.15f));
                if (tier >= 1) play(at, SoundEvents.AMETHYST_BLOCK_CHIME, 0.4f * t, 1.8f);
            }
            case "flammes" -> {
                play(at, SoundEvents.BLAZE_SHOOT, 0.6f * t, jitter(0.9f, 0.1f));
                if (tier >= 1) play(at, SoundEvents.FIRECHARGE_USE, 0.5f * t, 1.1f);
            }
            case "givre" -> {
                play(at, SoundEvents.GLASS_BREAK, 0.5f * t, jitter(1.3f, 0.15f));
                play(at, SoundEvents.SNOW_BREAK, 0.8f * t, 0.8f);
                if (tier >= 1) play(at, SoundEvents.PLAYER_HURT_FREEZE, 0.5f * t, 1.2f);
            }
            case "arcane" -> {
                play(at, SoundEvents.ENCHANTMENT_TABLE_USE, 0.6f * t, jitter(1.2f, 0.1f));
                if (tier >= 1) play(at, SoundEvents.EVOKER_CAST_SPELL, 0.45f * t, 1.3f);
            }
            case "cosmique" -> {
                play(at, SoundEvents.BEACON_POWER_SELECT, 0.5f * t, jitter(1.5f, 0.2f));
                play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.5f * t, 1.2f);
            }
            // The fallback ignores t and uses fixed volumes: gravel at tier 0, an explosion at 0.3
            // with pitch 1.6 at tier 1, and 0.55 with pitch 1.2 from tier 2.
            default -> {
                if (tier == 0) play(at, SoundEvents.GRAVEL_BREAK, 0.35f, 0.9f);
                else play(at, SoundEvents.GENERIC_EXPLODE, tier >= 2 ? 0.55f : 0.3f, tier >= 2 ? 1.2f : 1.6f);
            }
        }
        // The anvil layer plays after any style branch, the fallback included, so every landing at
        // tier 2 or above carries the same heavy thud.
        if (tier >= 2) play(at, SoundEvents.ANVIL_LAND, 0.35f, 0.55f);
    }

    /**
     * Écrasement : chute lourde + enclume + squish gluant + clochette
     * d'ambiance. {@code big} renforce le volume et ajoute un bris d'objet.
     */
    public static void splat(Vec3 at, boolean big) {
        // All layers fire together. The big flag raises volumes and lowers pitches, for example
        // 1.0 at pitch 0.75 instead of 0.6 at pitch 0.95 for the fall sound.
        play(at, SoundEvents.PLAYER_BIG_FALL,     big ? 1.0f : 0.6f, big ? 0.75f : 0.95f);
        play(at, SoundEvents.ANVIL_LAND,          big ? 0.7f : 0.35f, big ? 1.35f : 1.6f);
        play(at, SoundEvents.SLIME_SQUISH,        big ? 0.8f : 0.4f,  0.7f);
        if (big) play(at, SoundEvents.ITEM_BREAK, 0.6f, 0.8f);
        // The closing chime is the same whether big is set or not.
        play(at, SoundEvents.AMETHYST_BLOCK_CHIME, 0.5f, 1.9f);
    }

    /** Petit son au saut — discret, juste pour accentuer la spécificité du style. */
    public static void jump(String style, Vec3 at) {
        // Styles without a case, such as poussiere and petales, play nothing on a jump. A null
        // style throws, as in landing.
        switch (style) {
            case "etincelles" -> play(at, SoundEvents.AMETHYST_BLOCK_CHIME, 0.25f, jitter(1.7f, 0.2f));
            case "flammes"    -> play(at, SoundEvents.FIRECHARGE_USE,       0.2f,  1.6f);
            case "givre"      -> play(at, SoundEvents.SNOW_BREAK,           0.3f,  1.3f);
            case "arcane"     -> play(at, SoundEvents.EVOKER_CAST_SPELL,    0.15f, 1.8f);
            case "cosmique"   -> play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.2f, 1.6f);
            default -> {}
        }
    }

    /**
     * Kill emote : son propre au style, plus une couche commune de level-up
     * quand {@code category} vaut 2.
     */
    public static void kill(String style, Vec3 at, int category, float k) {
        // v = 0.7 + 0.3k is capped at 1.4: k = 1 gives 1.0, k = 2 gives 1.3, and any k above about
        // 2.33 gives 1.4. There is no lower bound, so a negative k can push layers under the
        // cutoff in play.
        float v = Math.min(1.4f, 0.7f + k * 0.3f);
        switch (style) {
            case "eclat" -> {
                play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.7f * v, 1.1f);
                play(at, SoundEvents.PLAYER_ATTACK_CRIT,      0.6f * v, 1.0f);
            }
            case "ames" -> {
                play(at, SoundEvents.SOUL_ESCAPE,       1.2f * v, 0.9f);
                // The 0.12 factor keeps the shriek as a faint accent under the soul sound.
                play(at, SoundEvents.SCULK_SHRIEKER_SHRIEK, 0.12f * v, 1.8f);
            }
            case "foudre" -> {
                play(at, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.8f * v, 1.1f);
                play(at, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.45f * v, 1.3f);
            }
            case "explosion" -> {
                play(at, SoundEvents.GENERIC_EXPLODE, 0.8f * v, 1.0f);
                play(at, SoundEvents.FIRECHARGE_USE,  0.5f * v, 0.9f);
            }
            case "gel" -> {
                play(at, SoundEvents.GLASS_BREAK,     0.8f * v, 1.0f);
                play(at, SoundEvents.PLAYER_HURT_FREEZE, 0.7f * v, 1.0f);
                play(at, SoundEvents.AMETHYST_CLUSTER_BREAK, 0.5f * v, 1.2f);
            }
            case "sceau" -> {
                play(at, SoundEvents.EVOKER_PREPARE_SUMMON, 0.7f * v, 0.9f);
                play(at, SoundEvents.RESPAWN_ANCHOR_CHARGE, 0.5f * v, 0.8f);
            }
            case "artifice" -> play(at, SoundEvents.FIREWORK_ROCKET_LAUNCH, 0.9f * v, 1.0f);
            case "singularite" -> {
                play(at, SoundEvents.WARDEN_SONIC_BOOM, 0.45f * v, 1.6f);
                play(at, SoundEvents.ENDERMAN_TELEPORT, 0.7f * v, 0.6f);
            }
            case "meteore" -> play(at, SoundEvents.BLAZE_SHOOT, 0.8f * v, 0.6f);
            // Unknown styles still get a crit sound, so a kill is never silent.
            default -> play(at, SoundEvents.PLAYER_ATTACK_CRIT, 0.5f * v, 1.0f);
        }
        // The level-up layer uses a fixed volume that is not scaled by v, and it plays for
        // category 2 only.
        if (category == 2) play(at, SoundEvents.PLAYER_LEVELUP, 0.55f, 0.9f);
    }

    /** Météore : impact + grondement d'enclume renforcé. */
    public static void meteorImpact(Vec3 at) {
        // All four layers start at the same moment with fixed volumes. The low pitches (0.5 to
        // 0.9) make the impact sound heavier.
        play(at, SoundEvents.GENERIC_EXPLODE,    1.0f, 0.7f);
        play(at, SoundEvents.ANVIL_LAND,         0.5f, 0.5f);
        play(at, SoundEvents.FIRECHARGE_USE,     0.7f, 0.8f);
        play(at, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.3f, 0.9f);
    }

    /** Artifice : signature « boum ». */
    public static void artificeBurst(Vec3 at) {
        play(at, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 1.0f, 1.0f);
        play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.9f, 1.0f);
    }

    /** Lancement d'une fusée — bruit de fusée qui part. */
    public static void fireworkLaunch(Vec3 at) { fireworkLaunch(at, 0); }

    /** Lancement d'une fusée selon le {@code tier} courant.
     *  Les tiers supérieurs ajoutent une couche d'impact grave + un chime
     *  de beacon pour souligner l'escalade. */
    public static void fireworkLaunch(Vec3 at, int tier) {
        // Tiers 0 and 1 give the same launch, at 0.45 volume with pitch near 1.05. From tier 2 it
        // is louder (0.9) and deeper (pitch near 0.7).
        play(at, SoundEvents.FIREWORK_ROCKET_LAUNCH,
                tier >= 2 ? 0.9f : 0.45f,
                jitter(tier >= 2 ? 0.7f : 1.05f, 0.15f));
        if (tier >= 2) {
            // The explosion is at 0.8 only at exactly tier 3 and at 0.4 otherwise. Because both
            // checks use == 3, a tier above 3 gets 0.4 and no beacon layer.
            play(at, SoundEvents.GENERIC_EXPLODE,
                    tier == 3 ? 0.8f : 0.4f, jitter(0.5f, 0.1f));
        }
        if (tier == 3) {
            play(at, SoundEvents.BEACON_ACTIVATE, 0.8f, 0.6f);
        }
    }

    /** Détonation finale d'une salve pour un style typé :
     *  effet sonore spécifique selon le {@code style} de la salve. */
    public static void fireworkBurst(Vec3 at, int style) { fireworkBurst(at, style, false); }

    /** Variante booléenne : faux = tier 0 ; vrai = tier 1. */
    public static void fireworkBurst(Vec3 at, int style, boolean mega) {
        // Passing false means tier 0 (style sound only), and true means tier 1.
        fireworkBurst(at, style, mega ? 1 : 0);
    }

    /** Détonation salve selon {@code tier} : 0 = original, 1+ = ajoute une
     *  grosse explosion + détonation lointaine, 2+ = ajoute une grosse
     *  détonation proche, 3 = ajoute tonnerre + Wither break pour la touche finale. */
    public static void fireworkBurst(Vec3 at, int style, int tier) {
        // Tier layers are cumulative, so each higher tier keeps the layers below it. The explosion
        // goes from 0.5 volume at tier 1 to 1.0 from tier 2, and its pitch drops to about 0.4 at
        // tier 3.
        if (tier >= 1) {
            play(at, SoundEvents.GENERIC_EXPLODE,
                    tier >= 2 ? 1.0f : 0.5f,
                    jitter(tier >= 3 ? 0.4f : 0.6f, 0.1f));
            play(at, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST_FAR, 1.0f, jitter(0.7f, 0.1f));
        }
        if (tier >= 2) {
            play(at, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 1.0f, jitter(0.6f, 0.1f));
        }
        if (tier >= 3) {
            play(at, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.6f, jitter(0.8f, 0.1f));
            play(at, SoundEvents.WITHER_BREAK_BLOCK, 0.5f, 0.5f);
        }
        // The style layer always plays on top of any tier layers. Codes 2 and 8 share one
        // signature, 4 and 9 share another, and every other code, negatives included, takes the
        // default.
        switch (style) {
            case 2, 8 -> {
                play(at, SoundEvents.FIREWORK_ROCKET_BLAST, 0.7f, jitter(0.9f, 0.1f));
                play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.9f, jitter(1.0f, 0.15f));
            }
            case 4, 9 -> {
                play(at, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 0.9f, jitter(0.8f, 0.1f));
            }
            default -> {
                play(at, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 0.8f, jitter(1.0f, 0.15f));
                // A coin flip adds the twinkle half the time, so default bursts do not always
                // sound the same.
                if (Math.random() < 0.5) play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.6f, jitter(1.1f, 0.2f));
            }
        }
    }

    /** Bouquet : grosse détonation + explosion + level-up. */
    public static void bouquet(Vec3 at) {
        // The three layers play at fixed volumes without jitter, so every bouquet sounds
        // identical.
        play(at, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 1.0f, 0.8f);
        play(at, SoundEvents.GENERIC_EXPLODE,     0.6f, 0.6f);
        play(at, SoundEvents.PLAYER_LEVELUP,      0.5f, 1.2f);
    }

    /** Braises : crépitement doux. */
    public static void emberCrackle(Vec3 at) {
        // Each layer gets its own random pitch, so repeated crackles vary from call to call.
        play(at, SoundEvents.FIRE_AMBIENT, 0.8f, jitter(1.1f, 0.2f));
        play(at, SoundEvents.LAVA_POP,     0.4f, jitter(1.3f, 0.2f));
        play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE_FAR, 0.5f, jitter(0.9f, 0.1f));
    }

    /** Split de sous-étoile : petit bang supplémentaire. */
    public static void fireworkSplit(Vec3 at) {
        // The far variants of blast and twinkle keep a sub-star split quieter and more distant
        // than the main burst.
        play(at, SoundEvents.FIREWORK_ROCKET_BLAST_FAR, 0.8f, jitter(1.2f, 0.2f));
        play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE_FAR, 0.6f, jitter(1.1f, 0.2f));
    }

    /**
     * Son d'un effet ponctuel, identifié par son {@code kind}.
     */
    public static void burst(String kind, Vec3 at) {
        // A null kind throws NullPointerException. An unmatched kind reaches the empty default and
        // plays nothing.
        switch (kind) {
            // ── Cérémonies / level-ups ────────────────────────────────────
            case "promotion" -> {
                play(at, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 0.9f, 1.0f);
                play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE,     0.8f, 1.1f);
                play(at, SoundEvents.BEACON_ACTIVATE,             0.5f, 1.4f);
            }
            case "boss_kill" -> {
                play(at, SoundEvents.WITHER_DEATH,            0.35f, 1.4f);
                play(at, SoundEvents.GENERIC_EXPLODE,         0.7f,  0.8f);
                play(at, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 0.8f, 0.9f);
            }
            case "rally_finish" -> {
                play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.8f, 1.2f);
                play(at, SoundEvents.PLAYER_LEVELUP,          0.6f, 1.1f);
            }
            case "vip_login" -> {
                play(at, SoundEvents.AMETHYST_BLOCK_CHIME,    0.7f,  1.2f);
                play(at, SoundEvents.EXPERIENCE_ORB_PICKUP,   0.5f,  1.3f);
                play(at, SoundEvents.TOTEM_USE,               0.25f, 1.6f);
            }
            case "welcome" -> {
                play(at, SoundEvents.AMETHYST_BLOCK_CHIME,    0.7f, 1.0f);
                // The two chimes at pitches 1.0 and 1.5 start together, forming a two-note
                // interval rather than an echo.
                play(at, SoundEvents.AMETHYST_BLOCK_CHIME,    0.7f, 1.5f);
                play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.6f, 1.2f);
            }
            case "event_win" -> {
                play(at, SoundEvents.FIREWORK_ROCKET_BLAST,   0.6f, 1.2f);
                play(at, SoundEvents.EXPERIENCE_ORB_PICKUP,   0.5f, 1.0f);
            }
            case "event_start" -> {
                play(at, SoundEvents.BEACON_ACTIVATE,         0.9f, 0.9f);
                play(at, SoundEvents.LIGHTNING_BOLT_THUNDER,  0.35f, 1.4f);
                play(at, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 0.6f, 0.8f);
            }
            // ── Jalons de rally ──────────────────────────────────────────
            case "rally_checkpoint" -> {
                play(at, SoundEvents.AMETHYST_BLOCK_CHIME,    0.9f, 1.3f);
                play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.8f, 1.2f);
                play(at, SoundEvents.PLAYER_LEVELUP,          0.5f, 1.4f);
            }
            case "checkpoint" -> {
                play(at, SoundEvents.FIREWORK_ROCKET_TWINKLE, 0.7f, 1.3f);
                play(at, SoundEvents.EXPERIENCE_ORB_PICKUP,   0.6f, 1.4f);
            }
            // ── Actions de boss ──────────────────────────────────────────
            case "boss_intro" -> {
                play(at, SoundEvents.ENDER_DRAGON_GROWL, 0.9f, 0.6f);
                play(at, SoundEvents.WITHER_SPAWN,        0.35f, 0.8f);
            }
            case "slam" -> {
                play(at, SoundEvents.GENERIC_EXPLODE,         0.7f, 0.6f);
                play(at, SoundEvents.ANVIL_LAND,              0.5f, 0.5f);
            }
            case "charge" -> {
                play(at, SoundEvents.RAVAGER_ROAR,            0.8f, 0.9f);
            }
            case "web" -> {
                play(at, SoundEvents.SPIDER_AMBIENT,          0.8f, 0.6f);
                play(at, SoundEvents.SLIME_SQUISH,            0.5f, 0.8f);
            }
            case "screech" -> {
                play(at, SoundEvents.PHANTOM_BITE,            0.9f, 0.5f);
                play(at, SoundEvents.ELDER_GUARDIAN_CURSE,    0.4f, 1.5f);
            }
            case "poison" -> {
                play(at, SoundEvents.SPLASH_POTION_BREAK,     0.8f, 0.7f);
                play(at, SoundEvents.WITCH_AMBIENT,           0.4f, 0.8f);
            }
            // ── Boss AI — speech + climax ────────────────────────────────
            case "say" -> {
                // Speech uses a single quiet note, so frequent lines stay unobtrusive.
                play(at, SoundEvents.NOTE_BLOCK_PLING,        0.3f, 1.4f);
            }
            case "climax" -> {
                play(at, SoundEvents.WITHER_SPAWN,            0.5f, 0.5f);
                play(at, SoundEvents.NOTE_BLOCK_BASEDRUM,     0.9f, 0.5f);
                play(at, SoundEvents.WARDEN_HEARTBEAT,        0.8f, 0.7f);
            }
            // ── Siège / waves ───────────────────────────────────────────
            case "siege_wave" -> {
                // The horn and bass drum together mark the start of each wave.
                play(at, SoundEvents.RAID_HORN,               0.7f, 0.9f);
                play(at, SoundEvents.NOTE_BLOCK_BASEDRUM,     0.8f, 0.6f);
            }
            default -> {
                // Pas de son dédié.
            }
        }
    }
}
