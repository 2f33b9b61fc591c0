// Stand-in for net.minecraft.server.MinecraftServer, the part the mod calls (see README: stubs/).
package net.minecraft.server;

public class MinecraftServer {
}
