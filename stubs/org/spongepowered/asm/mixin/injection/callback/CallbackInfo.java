// Stand-in for org.spongepowered.asm.mixin.injection.callback.CallbackInfo, the part the mod calls (see README: stubs/).
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
}
