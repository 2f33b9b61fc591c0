// Stand-in for net.minecraft.client.player.RemotePlayer: the host's copy of another player on the local client (see README: stubs/).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

/** Another player as the local client sees it; Minecraft keeps it where its server player is. */
public class RemotePlayer extends AbstractClientPlayer {

    public RemotePlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
