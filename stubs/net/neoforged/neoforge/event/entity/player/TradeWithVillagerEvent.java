// Stand-in for net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.event.entity.player;

public class TradeWithVillagerEvent {
}
