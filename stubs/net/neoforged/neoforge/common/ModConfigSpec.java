// Stand-in for net.neoforged.neoforge.common.ModConfigSpec, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.common;

public class ModConfigSpec {
}
