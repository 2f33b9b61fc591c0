// Stand-in for net.minecraft.network.chat.HoverEvent, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

public class HoverEvent {
}
