// Stand-in for net.minecraft.server.level.ServerBossEvent, the part the mod calls (see README: stubs/).
package net.minecraft.server.level;

public class ServerBossEvent {
}
