// Stand-in for net.minecraft.server.level.ServerPlayer, the part the mod calls (see README: stubs/).
package net.minecraft.server.level;

public class ServerPlayer {
}
