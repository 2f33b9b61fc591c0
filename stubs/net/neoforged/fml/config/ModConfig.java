// Stand-in for net.neoforged.fml.config.ModConfig, the part the mod calls (see README: stubs/).
package net.neoforged.fml.config;

/** A mod's config file; only its type is named by the mod. */
public final class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private ModConfig() {
    }
}
