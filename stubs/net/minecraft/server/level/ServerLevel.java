// Stand-in for net.minecraft.server.level.ServerLevel, the part the mod calls (see README: stubs/).
package net.minecraft.server.level;

public class ServerLevel {
}
