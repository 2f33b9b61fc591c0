// Stand-in for net.neoforged.neoforge.event.entity.living.LivingDeathEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
