// Stand-in for net.minecraft.server.players.UserBanListEntry, the part the mod calls (see README: stubs/).
package net.minecraft.server.players;

public class UserBanListEntry {
}
