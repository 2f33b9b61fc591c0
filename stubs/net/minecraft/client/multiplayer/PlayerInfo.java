// Stand-in for net.minecraft.client.multiplayer.PlayerInfo, the part the mod calls (see README: stubs/).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** A line of the player list: whose it is. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() { return profile; }
}
