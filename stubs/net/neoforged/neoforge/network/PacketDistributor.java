// Stand-in for net.neoforged.neoforge.network.PacketDistributor, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
