// Stand-in for org.spongepowered.asm.mixin.injection.At, the part the mod calls (see README: stubs/).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Annotation only: where an injector applies, e.g. "HEAD" or "RETURN". */
@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();
}
