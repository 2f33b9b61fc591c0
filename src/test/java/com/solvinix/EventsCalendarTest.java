/*
 * Builds a world where only Cache happenings are enabled, then walks the calendar screen. The
 * script creates a scheduled event with a photo, lets its start time pass, teleports to it, forces
 * a happening and deletes the happening queued after it. The checks use the chat lines and the
 * files written under ranks/events.
 */
package com.solvinix;

import static com.solvinix.EventsRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsCalendarTest {

    @Test
    void theCalendarCreatesAScheduledEventWithAPhotoVisitsItForcesAHappeningAndDeletes(@TempDir Path dir) throws Exception {
        // Only the Cache kind is enabled, with a 90-minute interval, so a forced happening can
        // only be a supply cache.
        Path world = world(dir, "", 90, "Cache");
        String out = run(world, lines(
                "join alice op", "join bob", "/rank admin staff set alice admin", CALENDAR,
                "click Creer (staff)", "tick",
                "type Marche de Noel",
                "click Prendre une photo", "click Cadre", "screen",   // the shot is taken as the frame is drawn
                "click Maintenant",
                "click 📅 Maintenant", "tick", "click +", "click Confirmer", "tick",
                "click Creer l'evenement ici", "tick 2",
                "click A venir", "screen",
                "#later 180", "tick 20",       // its start time passed
                "move alice 100 64 100", "click Tous", "click Teleporter", "tick",
                CALENDAR, "click ⚡ Happening", "tick 2",
                "click A venir", "click 🗑", "click ?", "tick 2",   // the next happening, queued after the launch
                "/event list",
                "stop"));

        assertTrue(out.contains("[alice] [Ranks] Evenement cree : Marche de Noel"), out);
        assertTrue(out.contains("Marche de Noel"), out);
        assertTrue(out.contains("[Server] [Evenement] ▶ « Marche de Noel » commence maintenant !"), out);
        assertTrue(out.contains("[alice] [Ranks] Teleporte a l'evenement Marche de Noel"), out);
        // Because Cache is the only enabled kind, the forced happening arrives under its name.
        assertTrue(out.contains("[alice] [Evenement] Cache de ravitaillement"), out);
        assertTrue(out.contains("[alice] [Ranks] Evenement supprime : Cache de ravitaillement"), out);
        // Exactly one file means the one photo taken while the frame was drawn was saved for the
        // event.
        try (Stream<Path> photos = Files.list(world.resolve("ranks/events"))) {
            assertEquals(1, photos.count());
        }
    }
}
