// Stand-in for net.minecraft.world.level.block.Block, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A block kind: its id and whether it is solid or a liquid. */
public class Block implements ItemLike {
    private final ResourceLocation id;
    private final boolean solid;
    private final boolean liquid;
    private BlockState defaultState;

    /** host */
    public Block(ResourceLocation id, boolean solid, boolean liquid) {
        this.id = id;
        this.solid = solid;
        this.liquid = liquid;
    }

    /** host: the id this block is registered under. */
    public ResourceLocation id() { return id; }

    /** host: the properties of this block's states (none for a plain block). */
    public List<Property<?>> properties() { return List.of(); }

    public BlockState defaultBlockState() {
        if (defaultState == null) defaultState = new BlockState(this);
        return defaultState;
    }

    /** The item of the same id, or air if there is none. */
    @Override public Item asItem() {
        Item air = Items.AIR;
        Item item = BuiltInRegistries.ITEM.get(id);
        return item != null ? item : air;
    }

    /** host */
    public boolean isSolid() { return solid; }

    /** host */
    public boolean isLiquid() { return liquid; }

    @Override public String toString() { return "Block{" + id + "}"; }
}
