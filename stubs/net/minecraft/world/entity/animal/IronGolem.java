// Stand-in for net.minecraft.world.entity.animal.IronGolem, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.animal;

public class IronGolem {
}
