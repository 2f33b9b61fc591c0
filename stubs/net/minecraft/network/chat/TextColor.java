// Stand-in for net.minecraft.network.chat.TextColor, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

public class TextColor {
}
