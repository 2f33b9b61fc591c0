// Stand-in for net.neoforged.neoforge.network.handling.IPayloadHandler, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.network.handling;

/** Runs on the receiving side with the decoded payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
