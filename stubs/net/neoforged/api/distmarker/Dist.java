// Stand-in for net.neoforged.api.distmarker.Dist, the part the mod calls (see README: stubs/).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
