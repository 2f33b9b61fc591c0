/*
 * Defines a hostile mob whose stats, movement mode and sounds come from one creature definition
 * looked up by id. The id is kept in synced entity data so clients see it, and it is saved under
 * "Variant". setVariant looks up the definition, stores its id and writes its numbers into the
 * base attributes, and it switches to flying movement when the definition asks for it. On load,
 * the saved id is applied again after the superclass has restored health. The sound methods read
 * the definition again on each call, through its model name.
 */
package com.solvinix.entity;

import com.solvinix.data.EventCreatures;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Créature générique dont l'apparence ET les stats viennent d'une définition de
 * {@link EventCreatures}.
 */
public class EventCreatureEntity extends Monster {

    /**
     * Synced to clients so they can show the right look; it holds "rodeur" until setVariant stores
     * another id.
     */
    private static final EntityDataAccessor<String> DATA_VARIANT =
            SynchedEntityData.defineId(EventCreatureEntity.class, EntityDataSerializers.STRING);

    /**
     * Server-side flag that is not saved itself; setVariant rebuilds it on load, and it guards the
     * one-time switch to flying movement and the fall-damage skip.
     */
    private boolean flying = false;

    public EventCreatureEntity(EntityType<? extends EventCreatureEntity> type, Level level) {
        super(type, level);
        // Every variant gives five experience points on death; setVariant does not change this.
        this.xpReward = 5;
    }

    /**
     * Defaults registered for the entity type. setVariant overwrites every value here except
     * follow range, so the others only hold before a variant is applied.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    @Override
    protected void registerGoals() {
        // Goals with a lower number win when they compete. Floating in water comes first, then
        // melee chasing at 1.15 times speed, which keeps following a target it cannot see, then
        // wandering and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation against whoever hurt it comes first, then the nearest player, then an iron
        // golem, but only one whose custom name contains "Convoyeur"; golems without that name are
        // ignored.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true,
                golem -> golem.hasCustomName() && golem.getCustomName().getString().contains("Convoyeur")));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default id used until setVariant runs, for example on a freshly created entity.
        builder.define(DATA_VARIANT, "rodeur");
    }

    public String getVariantId() { return this.entityData.get(DATA_VARIANT); }

    /**
     * Looked up on every call, so the sound methods always follow the current synced id.
     */
    public EventCreatures.Creature variant() { return EventCreatures.byId(getVariantId()); }

    public void setVariant(String id) {
        EventCreatures.Creature c = EventCreatures.byId(id);
        // Stores the id reported by the looked-up definition, not the argument, so the synced and
        // saved id is whatever id the lookup resolved to.
        this.entityData.set(DATA_VARIANT, c.id());
        set(Attributes.MAX_HEALTH, c.health());
        set(Attributes.ATTACK_DAMAGE, c.damage());
        set(Attributes.MOVEMENT_SPEED, c.speed());
        set(Attributes.FLYING_SPEED, c.speed());
        set(Attributes.SCALE, c.scale());
        set(Attributes.ARMOR, c.armor());
        set(Attributes.KNOCKBACK_RESISTANCE, c.knockbackRes());
        // Health is reset to the new maximum, so calling setVariant on a damaged creature heals it
        // fully; on load the saved health is put back afterwards.
        this.setHealth((float) c.health());
        // The switch only goes one way: a later non-flying variant leaves the flying controls, the
        // lack of gravity and the extra goal in place.
        if (c.flying() && !this.flying) {
            this.flying = true;
            // A flying move control with a maximum turn of 20 and hovering enabled replaces the
            // ground controller, and flying navigation replaces ground pathing. The flying wander
            // goal sits at priority 5, beside the ground stroll goal.
            this.moveControl = new FlyingMoveControl(this, 20, true);
            this.navigation = new FlyingPathNavigation(this, level());
            this.setNoGravity(true);
            this.goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 0.9));
        }
    }

    /**
     * Writes a base value only when the entity has that attribute; a missing attribute is skipped
     * silently.
     */
    private void set(Holder<Attribute> attr, double v) {
        AttributeInstance inst = this.getAttribute(attr);
        if (inst != null) inst.setBaseValue(v);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Variant", getVariantId());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // setVariant runs after super has loaded health, so the saved health is put back once the
        // variant's stats are applied.
        if (tag.contains("Variant")) {
            float health = this.getHealth();
            setVariant(tag.getString("Variant"));
            this.setHealth(health);
        }
    }

    @Override
    public boolean causeFallDamage(float f, float m, DamageSource s) {
        // Flying variants never take fall damage.
        if (this.flying) return false;
        return super.causeFallDamage(f, m, s);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Chosen by the definition's model name. Any unlisted model, including "knight" here,
        // falls back to zombie sounds.
        return switch (variant().model()) {
            case "wraith", "flyer" -> SoundEvents.PHANTOM_AMBIENT;
            case "quad", "hulk" -> SoundEvents.RAVAGER_AMBIENT;
            case "swarm" -> SoundEvents.SPIDER_AMBIENT;
            case "crystal" -> SoundEvents.AMETHYST_BLOCK_CHIME;
            default -> SoundEvents.ZOMBIE_AMBIENT;
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Unlike the ambient sound, "knight" has its own hurt sound.
        return switch (variant().model()) {
            case "wraith", "flyer" -> SoundEvents.PHANTOM_HURT;
            case "quad", "hulk" -> SoundEvents.RAVAGER_HURT;
            case "swarm" -> SoundEvents.SPIDER_HURT;
            case "crystal" -> SoundEvents.AMETHYST_CLUSTER_BREAK;
            case "knight" -> SoundEvents.IRON_GOLEM_HURT;
            default -> SoundEvents.ZOMBIE_HURT;
        };
    }

    @Override
    protected SoundEvent getDeathSound() {
        return switch (variant().model()) {
            case "wraith", "flyer" -> SoundEvents.PHANTOM_DEATH;
            case "quad", "hulk" -> SoundEvents.RAVAGER_DEATH;
            case "swarm" -> SoundEvents.SPIDER_DEATH;
            case "crystal" -> SoundEvents.GLASS_BREAK;
            case "knight" -> SoundEvents.IRON_GOLEM_DEATH;
            default -> SoundEvents.ZOMBIE_DEATH;
        };
    }

    @Override
    protected float getSoundVolume() {
        // Every sound plays at 0.8 of the default volume.
        return 0.8f;
    }
}
