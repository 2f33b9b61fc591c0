// Stand-in for net.minecraft.server.players.UserBanList, the part the mod calls (see README: stubs/).
package net.minecraft.server.players;

public class UserBanList {
}
