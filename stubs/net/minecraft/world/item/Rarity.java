// Stand-in for net.minecraft.world.item.Rarity, the part the mod calls (see README: stubs/).
package net.minecraft.world.item;

import net.minecraft.ChatFormatting;

public enum Rarity {
    /**
     * Minecraft has more.
     */
    COMMON(ChatFormatting.WHITE);

    private final ChatFormatting color;

    Rarity(ChatFormatting color) { this.color = color; }

    public ChatFormatting color() { return color; }
}
