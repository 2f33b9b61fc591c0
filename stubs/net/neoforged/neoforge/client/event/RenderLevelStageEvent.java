// Stand-in for net.neoforged.neoforge.client.event.RenderLevelStageEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent {
}
