// Stand-in for net.minecraft.world.level.block.NetherWartBlock, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** Nether wart: grows from age 0 to 3. */
public class NetherWartBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);

    /** host */
    public NetherWartBlock(ResourceLocation id) { super(id, false, false); }

    @Override public List<Property<?>> properties() { return List.of(AGE); }
}
