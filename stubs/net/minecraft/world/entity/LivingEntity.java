// Stand-in for net.minecraft.world.entity.LivingEntity, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health, attributes (base values), effects (held, not ticked) and equipment. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;

    public float yBodyRot;
    public float yBodyRotO;
    public int hurtTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Every attribute starts at its default, then the type's registered values apply.
        for (Holder<Attribute> a : Attributes.ALL) attributes.put(a, new AttributeInstance(a, a.value().getDefaultValue()));
        AttributeSupplier supplier = type.getAttributes();
        if (supplier != null) {
            supplier.getValues().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        }
        this.health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    // ---- health

    public float getHealth() { return health; }

    /** Sets the health, kept between 0 and the max health. */
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return health <= 0f; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0f; }

    /** Takes the amount off the health (nothing else happens here); false when invulnerable. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() || isDeadOrDying()) return false;
        setHealth(health - amount);
        return true;
    }

    /**
     * Always false and no damage is taken; in Minecraft this deals fall damage worked out from the
     * distance.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    // ---- attributes

    /** The entity's instance of the attribute, or null when it has none. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance inst = attributes.get(attribute);
        // An attribute the entity lacks gives its default here; in Minecraft one missing from the
        // type's supplier throws.
        return inst != null ? inst.getValue() : attribute.value().getDefaultValue();
    }

    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }

    @Override
    public float getBbHeight() { return super.getBbHeight() * getScale(); }

    @Override
    public float getBbWidth() { return super.getBbWidth() * getScale(); }

    // ---- effects

    /** Adds or replaces the effect of that kind. */
    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any effect of that kind and always returns true; in Minecraft a weaker new
        // effect does not override a stronger one.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return new ArrayList<>(effects.values()); }

    // ---- equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    /** The slot a stack is worn in: its Equipable slot, else the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        Equipable e = Equipable.get(stack);
        return e != null ? e.getEquipmentSlot() : EquipmentSlot.MAINHAND;
    }

    // ---- state the mod reads (nothing sets these here)

    public boolean isFallFlying() { return false; }

    /** True while standing in a climbable block (a ladder or vine). */
    public boolean onClimbable() { return level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE); }

    /** Invisible while it has the invisibility effect. */
    @Override
    public boolean isInvisible() { return hasEffect(MobEffects.INVISIBILITY); }

    // ---- sounds (the host plays none)

    protected SoundEvent getAmbientSound() { return null; }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    protected SoundEvent getDeathSound() { return null; }

    protected float getSoundVolume() { return 1.0f; }
}
