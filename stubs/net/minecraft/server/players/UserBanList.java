// Stand-in for net.minecraft.server.players.UserBanList, the part the mod calls (see README: stubs/).
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** The banned players, by UUID (one entry each; a new ban replaces the old one). */
public class UserBanList {
    private final Map<UUID, UserBanListEntry> entries = new LinkedHashMap<>();

    public void add(UserBanListEntry entry) { entries.put(entry.getUser().getId(), entry); }

    public void remove(GameProfile profile) { entries.remove(profile.getId()); }

    public UserBanListEntry get(GameProfile profile) { return entries.get(profile.getId()); }

    /** True when the player has a ban that has not expired. */
    public boolean isBanned(GameProfile profile) {
        UserBanListEntry e = entries.get(profile.getId());
        return e != null && !e.hasExpired();
    }
}
