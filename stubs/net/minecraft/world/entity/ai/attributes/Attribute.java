// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
