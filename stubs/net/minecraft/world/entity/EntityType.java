// Stand-in for net.minecraft.world.entity.EntityType, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

/** A kind of entity: its id, category, size and the factory that makes one. */
public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    public static final EntityType<Player> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6f, 1.8f);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", null, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = vanilla("area_effect_cloud", null, MobCategory.MISC, 6.0f, 0.5f);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = vanilla("firework_rocket", null, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0f, 0.0f);
    public static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4f, 2.7f);
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, MobCategory.MISC, 0.6f, 1.95f);
    /**
     * Zombie, husk and the other hostile types here all make a plain Monster, unlike Minecraft,
     * which makes each with its own entity class such as Zombie or Husk.
     */
    public static final EntityType<Monster> ZOMBIE = vanilla("zombie", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> HUSK = vanilla("husk", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> SPIDER = vanilla("spider", Monster::new, MobCategory.MONSTER, 1.4f, 0.9f);
    public static final EntityType<Monster> CAVE_SPIDER = vanilla("cave_spider", Monster::new, MobCategory.MONSTER, 0.7f, 0.5f);
    public static final EntityType<Monster> VINDICATOR = vanilla("vindicator", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> EVOKER = vanilla("evoker", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> RAVAGER = vanilla("ravager", Monster::new, MobCategory.MONSTER, 1.95f, 2.2f);
    public static final EntityType<Monster> PHANTOM = vanilla("phantom", Monster::new, MobCategory.MONSTER, 0.9f, 0.5f);
    public static final EntityType<Vex> VEX = vanilla("vex", Vex::new, MobCategory.MONSTER, 0.4f, 0.8f);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final String id;
    private final float width;
    private final float height;
    private AttributeSupplier attributes;

    private EntityType(EntityFactory<T> factory, MobCategory category, String id, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.id = id;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category, float w, float h) {
        return new EntityType<>(factory, category, "minecraft:" + name, w, h);
    }

    /** A new entity of this type in the level (not yet added to it); null for types made otherwise. */
    public T create(Level level) {
        // Types with no factory give null here, among them item, area effect cloud and firework
        // rocket, whose Minecraft types do make entities; for the player Minecraft gives null as
        // well.
        return factory == null ? null : factory.create(this, level);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T tryCast(Entity entity) {
        return entity != null && entity.getType() == this ? (T) entity : null;
    }

    public MobCategory getCategory() { return category; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    /** The type's name for display: its id's path in words ("cave_spider" gives "Cave Spider"). */
    public Component getDescription() {
        // Minecraft gives a translatable component from the type's description id, shown in the
        // player's language; this stub builds a literal from the id's path, capitalising each
        // underscore-separated word and skipping empty ones.
        String path = id.substring(id.indexOf(':') + 1);
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return Component.literal(sb.toString());
    }

    /** host: the attributes registered for this type (EntityAttributeCreationEvent), or null. */
    public AttributeSupplier getAttributes() { return attributes; }

    /** host: registers the attributes for this type. */
    public void setAttributes(AttributeSupplier attributes) { this.attributes = attributes; }

    @Override
    public String toString() { return id; }

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Builds a type for the mod's own entities. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Accepted; nothing burns here. */
        public Builder<T> fireImmune() { return this; }

        /** Accepted; nothing is tracked over a network here. */
        public Builder<T> clientTrackingRange(int chunks) { return this; }

        /** Accepted; nothing is tracked over a network here. */
        public Builder<T> updateInterval(int ticks) { return this; }

        public EntityType<T> build(String name) {
            return new EntityType<>(factory, category, name, width, height);
        }
    }
}
