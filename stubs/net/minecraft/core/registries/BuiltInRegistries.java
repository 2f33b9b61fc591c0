// Stand-in for net.minecraft.core.registries.BuiltInRegistries, the part the mod calls (see README: stubs/).
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The game's registries. Items, Blocks and EntityType register their constants here (Registry.register). */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Item> ITEM = new Registry<>();

    static {
        // host: the vanilla items the mod's code and its default files name (rewards, loot, icons, badges).
        for (String path : List.of("air", "barrier", "beacon", "blaze_powder", "bone", "bread", "bricks", "cake",
                "chest", "clock", "coal_block", "cobweb", "compass", "deepslate", "diamond", "diamond_pickaxe",
                "diamond_sword", "elytra", "emerald", "experience_bottle", "feather", "filled_map", "firework_rocket",
                "glowstone_dust", "gold_block", "golden_apple", "iron_bars", "iron_block", "iron_ingot", "iron_sword",
                "lightning_rod", "minecart", "nether_star", "netherite_ingot", "netherite_sword", "oak_planks",
                "phantom_membrane", "recovery_compass", "redstone", "shield", "spider_eye", "spyglass", "stone",
                "totem_of_undying", "zombie_head")) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
            ITEM.register(id, new Item(id));
        }
    }
    public static final Registry<Block> BLOCK = new Registry<>();
    /** host: filled by DeferredRegister.create(Registries.ENTITY_TYPE, ...) and EntityType's constants. */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    /** host: the registry a registry key names (for DeferredRegister), or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        // Only the entity type key resolves here; Minecraft answers with the registry for every
        // built-in key.
        return (Object) key == Registries.ENTITY_TYPE ? (Registry<T>) (Registry<?>) ENTITY_TYPE : null;
    }
}
