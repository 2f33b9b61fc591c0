/*
 * Goes through the public fields of FxRenderTypes and loads each ResourceLocation value as a
 * classpath image under /assets/namespace/path. Each image must exist and decode. The three sheets
 * that are sampled by quarters must be exactly four times as wide as they are tall.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Set;

import javax.imageio.ImageIO;

import com.solvinix.client.fx.FxRenderTypes;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Every texture the fx code names is shipped; the sheets it samples by quarters have four square cells across. */
class FxTextureTest {

    @Test
    void everyFxTextureIsShippedInItsCellLayout() throws Exception {
        Set<String> quarters = Set.of("textures/fx/star.png", "textures/fx/smoke.png", "textures/fx/frost.png");
        int found = 0;
        for (Field f : FxRenderTypes.class.getFields()) {
            // Fields holding anything other than a ResourceLocation are skipped and not counted.
            if (!(f.get(null) instanceof ResourceLocation tex)) continue;
            found++;
            String path = "/assets/" + tex.getNamespace() + "/" + tex.getPath();
            try (InputStream in = FxRenderTypes.class.getResourceAsStream(path)) {
                assertNotNull(in, path);
                BufferedImage img = ImageIO.read(in);
                assertNotNull(img, path);
                // For example, a sheet 16 pixels high must be 64 wide to hold four square cells.
                if (quarters.contains(tex.getPath())) assertEquals(4 * img.getHeight(), img.getWidth(), path);
            }
        }
        // Adding or removing a texture field changes this count of seven.
        assertEquals(7, found);
    }
}
