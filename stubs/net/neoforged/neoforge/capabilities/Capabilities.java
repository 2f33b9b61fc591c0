// Stand-in for net.neoforged.neoforge.capabilities.Capabilities, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.capabilities;

public class Capabilities {
}
