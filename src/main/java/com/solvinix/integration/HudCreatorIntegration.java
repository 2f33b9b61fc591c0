package com.solvinix.integration;

import com.solvinix.Ranks;
import com.solvinix.tracking.EconomyTracker;

import net.neoforged.fml.ModList;

/**
 * Optional integration with the HUDCreator mod, enabled when the mod is loaded
 * and the economy integration is enabled in the config.
 */
public class HudCreatorIntegration {

    private static boolean available = false;

    public static void init() {
        boolean modPresent = ModList.get().isLoaded("hudcreator");
        // A config that is not loaded yet counts as enabled, so only an explicit false turns the
        // integration off.
        boolean configEnabled = Ranks.getConfig() == null || Ranks.getConfig().isEconomyIntegrationEnabled();
        available = modPresent && configEnabled;
        if (available) {
            Ranks.LOGGER.info("HUDCreator integration enabled");
        } else if (modPresent) {
            Ranks.LOGGER.info("HUDCreator detected but integration disabled by config (economyIntegrationEnabled=false)");
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    /**
     * Initialize the economy tracker if the integration is available
     */
    public static void initEconomyTracker(EconomyTracker tracker) {
        // Calling this before init() does nothing, because available starts false.
        if (available) {
            tracker.init();
        }
    }
}
