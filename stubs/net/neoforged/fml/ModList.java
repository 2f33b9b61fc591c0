// Stand-in for net.neoforged.fml.ModList, the part the mod calls (see README: stubs/).
package net.neoforged.fml;

public class ModList {
}
