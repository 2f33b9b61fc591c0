// Stand-in for net.minecraft.network.chat.Component, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

public interface Component {
}
