// Stand-in for net.minecraft.network.chat.FormattedText, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

public interface FormattedText {
}
