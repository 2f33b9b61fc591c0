// Stand-in for net.minecraft.core.registries.BuiltInRegistries, the part the mod calls (see README: stubs/).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The game's registries. Items, Blocks and EntityType register their constants here (Registry.register). */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();
    /** host: filled by DeferredRegister.create(Registries.ENTITY_TYPE, ...) and EntityType's constants. */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    /** host: the registry a registry key names (for DeferredRegister), or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Object) key == Registries.ENTITY_TYPE ? (Registry<T>) (Registry<?>) ENTITY_TYPE : null;
    }
}
