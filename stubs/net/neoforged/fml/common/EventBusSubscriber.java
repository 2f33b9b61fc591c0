// Stand-in for net.neoforged.fml.common.EventBusSubscriber, the part the mod calls (see README: stubs/).
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/** The host registers the class's static @SubscribeEvent methods on the bus named here. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Bus bus() default Bus.GAME;

    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    enum Bus {
        /** NeoForge.EVENT_BUS */
        GAME,
        /** the mod's own bus */
        MOD
    }
}
