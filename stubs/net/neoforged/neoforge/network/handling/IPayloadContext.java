// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sending ServerPlayer, on the client the local player. */
    Player player();

    /** Runs the work at once (host and client share one thread). */
    CompletableFuture<Void> enqueueWork(Runnable work);

    /** Sends a payload back to the side that sent this one. */
    void reply(CustomPacketPayload payload);
}
