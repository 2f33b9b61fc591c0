// Stand-in for net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** A player completed a trade with a villager. */
public class TradeWithVillagerEvent extends PlayerEvent {
    public TradeWithVillagerEvent(Player player) {
        super(player);
    }
}
