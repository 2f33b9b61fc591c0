// Stand-in for net.neoforged.fml.loading.FMLEnvironment, the part the mod calls (see README: stubs/).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The side the game runs on: the stand-in runs server and client in one process, as in single player. */
public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
