// Stand-in for net.neoforged.fml.common.Mod, the part the mod calls (see README: stubs/).
package net.neoforged.fml.common;

public @interface Mod {
}
