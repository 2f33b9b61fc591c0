package com.solvinix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Hook client pour revenir à un écran après un conteneur. À l'ouverture d'un
 * {@code AbstractContainerScreen}, si {@link ClientRankData} a un écran de
 * retour en attente, on arme la capture ; à la fermeture de ce conteneur, on
 * rouvre l'écran de retour (et on rafraîchit la fiche si c'en est une).
 */
@EventBusSubscriber(modid = "ranks", value = Dist.CLIENT)
public final class StaffClientEvents {

    private StaffClientEvents() {}

    // Écran de retour + écran conteneur au moment de l'armement.
    private static Screen armed = null;
    /**
     * Identity of the container screen, compared with == when it closes.
     */
    private static Screen armedFor = null;

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // On ne s'intéresse qu'à l'ouverture d'un conteneur.
        if (!(event.getNewScreen() instanceof AbstractContainerScreen<?>)) return;
        // Consumes the pending return screen, so a single arming serves a single container.
        Screen back = ClientRankData.takeReturnAfterContainer();
        if (back == null) return;
        // A new container opened before the armed one closes replaces the pair, and the previous
        // return is lost.
        armed = back;
        armedFor = event.getNewScreen();
    }

    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        // Fermeture du conteneur armé : on rétablit l'écran de retour au lieu de
        // laisser retomber en jeu.
        if (armed != null && event.getScreen() == armedFor) {
            Screen back = armed;
            // Disarmed before the deferred task so that a second Closing on the same screen does
            // nothing.
            armed = null;
            armedFor = null;
            Minecraft mc = Minecraft.getInstance();
            // Différé : on ne rouvre que si aucun autre écran n'a remplacé le conteneur.
            mc.execute(() -> {
                // Runs on the next client tick. It reopens only if nothing, or the container
                // itself, is still displayed; an intervening screen takes priority.
                if (mc.screen == null || mc.screen == event.getScreen()) {
                    mc.setScreen(back);
                    if (back instanceof InspectScreen sheet) sheet.requestRefresh();
                }
            });
            return;
        }
    }
}
