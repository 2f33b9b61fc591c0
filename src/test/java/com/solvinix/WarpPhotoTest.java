/*
 * Checks that a large warp photo already saved on the server reaches the client whole when the
 * warp editor asks for it. The world is prepared by hand with alice's profile, one warp flagged as
 * having a photo, and a PNG under ranks/warps named after the warp id. The run then opens the HUD,
 * goes to Warps and opens the editor, and the assertions read only the editor's part of the screen
 * dump.
 */
package com.solvinix;

import static com.solvinix.WarpsTest.ALICE;
import static com.solvinix.WarpsTest.profile;
import static com.solvinix.WarpsTest.warp;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Warp photos fetched on demand. */
class WarpPhotoTest {

    /**
     * A photo the server has on disk reaches the client whole when the page asks for it: a
     * photo of several hundred kilobytes decodes on the client, so the editor shows it.
     */
    @Test
    void aLargePhotoIsFetchedWholeOnDemand(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // alice gets grade 2 and reputation 800 so she can open and edit the warp.
        profile(world, "alice", 2, 800);
        Files.createDirectories(world.resolve("ranks/warps"));
        String id = "00000000-0000-0000-0000-0000000000aa";
        Files.writeString(world.resolve("ranks/warps.json"),
                "[" + warp(id, ALICE, "Panorama", "minecraft:overworld", 1000, 0, false, true, List.of()) + "]");
        BufferedImage img = new BufferedImage(768, 432, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        // Only the top 280 of 432 rows get random colours; random pixels barely compress, which
        // keeps the PNG large.
        for (int y = 0; y < 280; y++) for (int x = 0; x < 768; x++) img.setRGB(x, y, r.nextInt(0x1000000));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Guards that the generated file really is large, since the image library decides the
        // final size.
        assertTrue(png.size() > 500_000 && png.size() < 921_600, "photo size " + png.size());
        Files.write(world.resolve("ranks/warps/" + id + ".png"), png.toByteArray());

        String out = HostRun.run(world,
                "join alice", "key key.ranks.open", "tick", "click Warps", "tick", "screen",
                "click ✎", "screen", "stop");

        // Everything from the editor heading on; if the heading is missing, indexOf gives -1 and
        // substring throws.
        String editor = out.substring(out.indexOf("MODIFIER LE WARP"));
        assertTrue(editor.contains("📷 Changer la photo"), out);
        assertFalse(editor.contains("Aucune photo"), out);
        assertFalse(out.contains("Exception"), out);
    }
}
