// Stand-in for net.minecraft.world.item.component.Fireworks, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.component;

import java.util.List;

/** The firework rocket component: flight duration and explosions. */
public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
