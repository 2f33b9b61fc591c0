// Stand-in for org.spongepowered.asm.mixin.injection.Inject, the part the mod calls (see README: stubs/).
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
}
