// Stand-in for net.neoforged.neoforge.event.level.BlockEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.event.level;

public class BlockEvent {
}
