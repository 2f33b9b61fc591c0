// Stand-in for net.neoforged.bus.api.SubscribeEvent, the part the mod calls (see README: stubs/).
package net.neoforged.bus.api;

public @interface SubscribeEvent {
}
