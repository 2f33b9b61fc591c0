// Stand-in for net.neoforged.neoforge.event.entity.player.PlayerInteractEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
}
