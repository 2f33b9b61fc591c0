// Stand-in for org.spongepowered.asm.mixin.Mixin, the part the mod calls (see README: stubs/).
package org.spongepowered.asm.mixin;

public @interface Mixin {
}
