// Stand-in for org.spongepowered.asm.mixin.injection.At, the part the mod calls (see README: stubs/).
package org.spongepowered.asm.mixin.injection;

public @interface At {
}
