// Stand-in for net.minecraft.client.KeyMapping, the part the mod calls (see README: stubs/).
package net.minecraft.client;

public class KeyMapping {
}
