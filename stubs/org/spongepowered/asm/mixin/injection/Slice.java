// Stand-in for org.spongepowered.asm.mixin.injection.Slice, the part the mod calls (see README: stubs/).
package org.spongepowered.asm.mixin.injection;

/** Annotation only; named by mixinextras' @ModifyReturnValue (its slice() element), never used by the mod. */
public @interface Slice {
}
