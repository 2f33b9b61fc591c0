// Stand-in for org.spongepowered.asm.mixin.Mixin, the part the mod calls (see README: stubs/).
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Annotation only: no mixin transformer runs in the stand-in host. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Mixin {
    /** the target classes */
    Class<?>[] value();
}
