// Stand-in for net.minecraft.client.player.LocalPlayer, the part the mod calls (see README: stubs/).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The player of the local client; Minecraft keeps it where its server player is. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    /** Turns the view by the given angles in degrees; the pitch stays within -90..90. */
    public void turn(double yRotDelta, double xRotDelta) {
        // Unscaled here; Minecraft multiplies both deltas by 0.15.
        setYRot(getYRot() + (float) yRotDelta);
        setXRot(Math.max(-90f, Math.min(90f, getXRot() + (float) xRotDelta)));
    }
}
