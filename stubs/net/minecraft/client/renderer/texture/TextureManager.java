// Stand-in for net.minecraft.client.renderer.texture.TextureManager, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Textures by id. Registering under a taken id closes and replaces the old texture. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public ResourceLocation register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
        return id;
    }
}
