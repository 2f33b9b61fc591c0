// Stand-in for net.minecraft.world.item.alchemy.PotionContents, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.alchemy;

/** The potion carried by a potion item or an effect cloud. */
public record PotionContents(Potion potion) {
}
