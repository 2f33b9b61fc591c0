// Stand-in for net.neoforged.fml.ModContainer, the part the mod calls (see README: stubs/).
package net.neoforged.fml;

public class ModContainer {
}
