// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
}
