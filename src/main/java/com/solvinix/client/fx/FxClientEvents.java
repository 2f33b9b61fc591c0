/*
 * Hooks the client effect systems into NeoForge client events for the "ranks" mod, registered on
 * the client side only. Each client tick advances every effect system, the world render pass draws
 * player, burst and zone effects once per frame, and the GUI pass draws the zone overlay. Logging
 * out wipes effect, nameplate and rank state, and client command registration adds the debug
 * command.
 */
package com.solvinix.client.fx;

import com.solvinix.client.ClientRankData;
import com.solvinix.client.NameplateRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Client event wiring: tick updates, world render pass, disconnect cleanup. */
@EventBusSubscriber(modid = "ranks", value = Dist.CLIENT)
public final class FxClientEvents {

    private FxClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // These run at the end of every client tick in this order, with ClientFx.tick last.
        PlayerTrails.tick();
        ActionFx.tick();
        FireworksFx.tick();
        FamiliarFxRenderer.tick();
        EventZoneClient.tick();
        ClientFx.tick();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // This event fires once per render stage, so the filter keeps drawing to one pass per
        // frame, placed after vanilla particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // One partial-tick value is read once and passed to all three renderers so they
        // interpolate from the same moment.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PlayerFxRenderer.render(event.getPoseStack(), event.getCamera(), event.getFrustum(), partial);
        ClientFx.render(event.getPoseStack(), event.getCamera(), partial);
        EventZoneClient.render(event.getPoseStack(), event.getCamera(), partial);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        EventZoneClient.renderOverlay(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing every cache on logout keeps effects, trails, zones, nameplates and rank data
        // from one connection out of the next.
        ClientFx.clear();
        PlayerTrails.clear();
        ActionFx.clear();
        FireworksFx.clear();
        EventZoneClient.clear();
        NameplateRenderer.clear();
        ClientRankData.reset();
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        FxDebugCommand.register(event.getDispatcher());
    }
}
