// Stand-in for net.minecraft.ChatFormatting, the part the mod calls (see README: stubs/).
package net.minecraft;

public enum ChatFormatting {
}
