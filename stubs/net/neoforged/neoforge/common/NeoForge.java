// Stand-in for net.neoforged.neoforge.common.NeoForge, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.common;

public class NeoForge {
}
