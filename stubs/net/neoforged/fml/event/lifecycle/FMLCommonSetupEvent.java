// Stand-in for net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent, the part the mod calls (see README: stubs/).
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

/** Posted by the host on the mod bus during loading. */
public class FMLCommonSetupEvent extends Event {
    /** Runs the work at once (the host has one thread). */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
