// Stand-in for org.spongepowered.asm.mixin.injection.callback.CallbackInfo, the part the mod calls (see README: stubs/).
package org.spongepowered.asm.mixin.injection.callback;

/** Passed to an injector; cancel() asks the target method to return early. */
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public void cancel() {
        // Mixin throws its own CancellationException here, not IllegalStateException.
        if (!cancellable) throw new IllegalStateException(name + " is not cancellable");
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
