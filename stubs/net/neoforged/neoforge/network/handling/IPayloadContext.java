// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
