// Stand-in for net.minecraft.sounds.SoundEvents, the part the mod calls (see README: stubs/).
package net.minecraft.sounds;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The sounds the mod plays: named SoundEvents (some held in a Holder, as the mod reads them with value()). */
public final class SoundEvents {
    private SoundEvents() {}

    public static final Holder<SoundEvent> AMBIENT_CAVE = holder("ambient_cave");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("amethyst_block_chime");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = sound("amethyst_cluster_break");
    public static final SoundEvent ANVIL_LAND = sound("anvil_land");
    public static final SoundEvent BEACON_ACTIVATE = sound("beacon_activate");
    public static final SoundEvent BEACON_AMBIENT = sound("beacon_ambient");
    public static final SoundEvent BEACON_POWER_SELECT = sound("beacon_power_select");
    public static final SoundEvent BLAZE_SHOOT = sound("blaze_shoot");
    public static final SoundEvent CHERRY_LEAVES_BREAK = sound("cherry_leaves_break");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = sound("elder_guardian_curse");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = sound("enchantment_table_use");
    public static final SoundEvent ENDERMAN_TELEPORT = sound("enderman_teleport");
    public static final SoundEvent ENDER_DRAGON_GROWL = sound("ender_dragon_growl");
    public static final SoundEvent EVOKER_CAST_SPELL = sound("evoker_cast_spell");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = sound("evoker_prepare_summon");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = sound("experience_orb_pickup");
    public static final SoundEvent FIRECHARGE_USE = sound("firecharge_use");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = sound("firework_rocket_blast");
    public static final SoundEvent FIREWORK_ROCKET_BLAST_FAR = sound("firework_rocket_blast_far");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST = sound("firework_rocket_large_blast");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST_FAR = sound("firework_rocket_large_blast_far");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = sound("firework_rocket_launch");
    public static final SoundEvent FIREWORK_ROCKET_TWINKLE = sound("firework_rocket_twinkle");
    public static final SoundEvent FIREWORK_ROCKET_TWINKLE_FAR = sound("firework_rocket_twinkle_far");
    public static final SoundEvent FIRE_AMBIENT = sound("fire_ambient");
    public static final SoundEvent GENERIC_EXPLODE = sound("generic_explode");
    public static final SoundEvent GLASS_BREAK = sound("glass_break");
    /**
     * Four entries here, where the game's list holds eight goat horn sounds, so an index from 4 to
     * 7 that works in the game throws IndexOutOfBoundsException here.
     */
    public static final List<Holder<SoundEvent>> GOAT_HORN_SOUND_VARIANTS = List.of(
            holder("goat_horn_0"), holder("goat_horn_1"), holder("goat_horn_2"), holder("goat_horn_3"));
    public static final SoundEvent GRAVEL_BREAK = sound("gravel_break");
    public static final SoundEvent IRON_GOLEM_DEATH = sound("iron_golem_death");
    public static final SoundEvent IRON_GOLEM_HURT = sound("iron_golem_hurt");
    public static final SoundEvent ITEM_BREAK = sound("item_break");
    public static final SoundEvent LAVA_POP = sound("lava_pop");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = sound("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = sound("lightning_bolt_thunder");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASEDRUM = holder("note_block_basedrum");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = holder("note_block_bell");
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = holder("note_block_chime");
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = holder("note_block_pling");
    public static final Holder<SoundEvent> NOTE_BLOCK_SNARE = holder("note_block_snare");
    public static final SoundEvent PHANTOM_AMBIENT = sound("phantom_ambient");
    public static final SoundEvent PHANTOM_BITE = sound("phantom_bite");
    public static final SoundEvent PHANTOM_DEATH = sound("phantom_death");
    public static final SoundEvent PHANTOM_HURT = sound("phantom_hurt");
    public static final SoundEvent PLAYER_ATTACK_CRIT = sound("player_attack_crit");
    public static final SoundEvent PLAYER_BIG_FALL = sound("player_big_fall");
    public static final SoundEvent PLAYER_HURT_FREEZE = sound("player_hurt_freeze");
    public static final SoundEvent PLAYER_LEVELUP = sound("player_levelup");
    public static final Holder<SoundEvent> RAID_HORN = holder("raid_horn");
    public static final SoundEvent RAVAGER_AMBIENT = sound("ravager_ambient");
    public static final SoundEvent RAVAGER_DEATH = sound("ravager_death");
    public static final SoundEvent RAVAGER_HURT = sound("ravager_hurt");
    public static final SoundEvent RAVAGER_ROAR = sound("ravager_roar");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = sound("respawn_anchor_charge");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = sound("sculk_shrieker_shriek");
    public static final SoundEvent SLIME_SQUISH = sound("slime_squish");
    public static final SoundEvent SNOW_BREAK = sound("snow_break");
    public static final SoundEvent SOUL_ESCAPE = sound("soul_escape");
    public static final SoundEvent SPIDER_AMBIENT = sound("spider_ambient");
    public static final SoundEvent SPIDER_DEATH = sound("spider_death");
    public static final SoundEvent SPIDER_HURT = sound("spider_hurt");
    public static final SoundEvent SPLASH_POTION_BREAK = sound("splash_potion_break");
    public static final SoundEvent TNT_PRIMED = sound("tnt_primed");
    public static final SoundEvent TOTEM_USE = sound("totem_use");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = sound("ui_toast_challenge_complete");
    public static final SoundEvent WARDEN_HEARTBEAT = sound("warden_heartbeat");
    public static final SoundEvent WARDEN_SONIC_BOOM = sound("warden_sonic_boom");
    public static final SoundEvent WITCH_AMBIENT = sound("witch_ambient");
    public static final SoundEvent WITHER_BREAK_BLOCK = sound("wither_break_block");
    public static final SoundEvent WITHER_DEATH = sound("wither_death");
    public static final SoundEvent WITHER_SPAWN = sound("wither_spawn");
    public static final SoundEvent ZOMBIE_AMBIENT = sound("zombie_ambient");
    public static final SoundEvent ZOMBIE_DEATH = sound("zombie_death");
    public static final SoundEvent ZOMBIE_HURT = sound("zombie_hurt");
    public static final SoundEvent ZOMBIE_VILLAGER_CURE = sound("zombie_villager_cure");

    /**
     * Builds a bare SoundEvent at minecraft: plus the name as written (e.g. minecraft:anvil_land),
     * while the game registers its sounds under dotted ids such as block.anvil.land, so a location
     * read from this stub does not match the game's.
     */
    private static SoundEvent sound(String name) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * Wraps the sound in a direct holder outside any registry, where the game's SoundEvents hands
     * out registry references, so these holders cannot be looked up by key.
     */
    private static Holder<SoundEvent> holder(String name) {
        return Holder.direct(sound(name));
    }
}
