// Stand-in for net.minecraft.client.multiplayer.ClientLevel, the part the mod calls (see README: stubs/).
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
