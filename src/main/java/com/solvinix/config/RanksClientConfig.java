/*
 * Declares the client-side settings for cosmetic effects as one ModConfigSpec grouped under an
 * "fx" section. The settings cover quality, limits, distance, textures, visibility, camera shake
 * and sounds. A static initializer defines each value and then builds SPEC. The static accessors
 * read the current value and return the same default used at definition whenever reading throws.
 */
package com.solvinix.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration client des effets cosmetiques (rendu cote client).
 */
public final class RanksClientConfig {

    /**
     * Assigned last in the static block, after every value is defined, so it describes all
     * entries. The value fields can be final because that same block assigns each one exactly
     * once.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Bounded to 0..3 by defineInRange. quality() returns 2 when the value cannot be read.
     */
    public static final ModConfigSpec.IntValue FX_QUALITY;
    public static final ModConfigSpec.IntValue FX_MAX_EFFECTS;
    public static final ModConfigSpec.IntValue FX_MAX_PLAYERS;
    public static final ModConfigSpec.IntValue FX_MAX_DISTANCE;
    public static final ModConfigSpec.BooleanValue FX_TEXTURED;
    public static final ModConfigSpec.BooleanValue FX_OTHERS;
    public static final ModConfigSpec.BooleanValue FX_SELF;
    public static final ModConfigSpec.DoubleValue FX_CAMERA_SHAKE;
    public static final ModConfigSpec.BooleanValue FX_SOUNDS;
    public static final ModConfigSpec.DoubleValue FX_SOUND_VOLUME;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push opens the fx section, and every define up to pop() is nested inside it, so the keys
        // become fx.quality, fx.maxEffects and so on.
        b.comment("Effets visuels des cosmetiques (rendus cote client, aucune particule vanilla)")
                .push("fx");

        FX_QUALITY = b.comment(
                "Qualite des effets : 0 = trainees seulement chez les autres joueurs, 1 = + auras de sol et corps,",
                "2 = tout (defaut), 3 = tout avec plein detail jusqu'a 70 % de la distance max")
                .defineInRange("quality", 2, 0, 3);

        FX_MAX_EFFECTS = b.comment("Nombre maximal d'effets ponctuels simultanes (les feux d'artifice mega en consomment beaucoup)")
                .defineInRange("maxEffects", 600, 16, 4000);

        FX_MAX_PLAYERS = b.comment("Nombre maximal de joueurs dont les effets permanents sont rendus par image (les plus proches)")
                .defineInRange("maxPlayers", 24, 1, 200);

        FX_MAX_DISTANCE = b.comment("Distance maximale (blocs) a laquelle les effets sont rendus")
                .defineInRange("maxDistance", 48, 16, 256);

        FX_TEXTURED = b.comment("Textures animees (feu, foudre, tissu...) sur les effets")
                .define("textured", true);

        FX_OTHERS = b.comment("Afficher les effets cosmetiques des autres joueurs")
                .define("showOthers", true);

        FX_SELF = b.comment("Afficher ses propres effets cosmetiques (vue a la 3e personne, et trainee derriere soi)")
                .define("showSelf", true);

        // The range goes up to 2.0, so shake can be amplified beyond the normal 1.0 as well as
        // disabled with 0.
        FX_CAMERA_SHAKE = b.comment("Tremblement de camera sur les gros effets (0 = desactive, 1 = normal)")
                .defineInRange("cameraShake", 1.0D, 0.0D, 2.0D);

        FX_SOUNDS = b.comment("Sons des effets (atterrissages, crashs, finish, promotions...)")
                .define("sounds", true);

        FX_SOUND_VOLUME = b.comment("Volume des sons des effets (0 = muet, 1 = normal, 2 = fort)")
                .defineInRange("soundVolume", 1.0D, 0.0D, 2.0D);

        // Closes the fx section. It must balance the earlier push before build() is called.
        b.pop();

        SPEC = b.build();
    }

    private RanksClientConfig() {}

    // Lectures sures : en cas d'erreur de lecture, valeurs par defaut
    public static int quality() { try { return FX_QUALITY.get(); } catch (Exception e) { return 2; } }
    /**
     * Falls back to 600, the same default as in the definition, when the value cannot be read.
     */
    public static int maxEffects() {
        // La valeur configuree est renvoyee telle quelle
        try { return FX_MAX_EFFECTS.get(); } catch (Exception e) { return 600; }
    }
    public static int maxPlayers() { try { return FX_MAX_PLAYERS.get(); } catch (Exception e) { return 24; } }
    /**
     * Range is 16..256 blocks; the fallback of 48 matches the defined default.
     */
    public static int maxDistance() { try { return FX_MAX_DISTANCE.get(); } catch (Exception e) { return 48; } }
    public static boolean textured() { try { return FX_TEXTURED.get(); } catch (Exception e) { return true; } }
    public static boolean showOthers() { try { return FX_OTHERS.get(); } catch (Exception e) { return true; } }
    public static boolean showSelf() { try { return FX_SELF.get(); } catch (Exception e) { return true; } }
    public static boolean sounds() { try { return FX_SOUNDS.get(); } catch (Exception e) { return true; } }
    /**
     * Stored as a double and narrowed to float for callers. The fallback of 1.0F matches the
     * default, and cameraShake() below follows the same pattern.
     */
    public static float soundVolume() { try { return FX_SOUND_VOLUME.get().floatValue(); } catch (Exception e) { return 1.0F; } }
    public static float cameraShake() { try { return FX_CAMERA_SHAKE.get().floatValue(); } catch (Exception e) { return 1.0F; } }
}
