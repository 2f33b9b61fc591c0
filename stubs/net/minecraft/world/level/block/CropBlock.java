// Stand-in for net.minecraft.world.level.block.CropBlock, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** A crop (wheat...): grows from age 0 to its max age. */
public class CropBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);

    /** host */
    public CropBlock(ResourceLocation id) { super(id, false, false); }

    @Override public List<Property<?>> properties() { return List.of(getAgeProperty()); }

    protected IntegerProperty getAgeProperty() { return AGE; }

    public int getMaxAge() { return getAgeProperty().max(); }

    public int getAge(BlockState state) { return state.getValue(getAgeProperty()); }

    public boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }
}
