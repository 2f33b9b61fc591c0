/*
 * Defines the render states that FX geometry is drawn with. The three POSITION_COLOR types are
 * built once when the class loads, while POSITION_TEX_COLOR types are built the first time a
 * texture is asked for and then cached, in one map per blend mode. The vertex format of the chosen
 * type must match the vertices emitted into it: FxGeom's flat helpers emit position and colour,
 * and its Tex helpers add UVs. Every type turns face culling off, so quads show from both sides,
 * and none of them uses the lightmap.
 */
package com.solvinix.client.fx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The FX render types: ADDITIVE (POSITION_COLOR, glowy — overlapping quads brighten), ADDITIVE_XRAY
 * (additive without depth test) and TRANSLUCENT (POSITION_COLOR, normal alpha blend), plus cached
 * textured variants. None of them write depth.
 */
public class FxRenderTypes extends RenderType {

    /**
     * A subclass must declare a constructor that calls RenderType's constructor. Keeping it
     * private means the types are only made through the inherited static create.
     */
    private FxRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                          boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /** FX textures under assets/ranks/textures/fx. */
    private static ResourceLocation tex(String name) { return ResourceLocation.fromNamespaceAndPath("ranks", "textures/fx/" + name + ".png"); }
    /**
     * Each constant resolves to namespace "ranks" and path "textures/fx/<name>.png". For example,
     * TEX_FIRE becomes ranks:textures/fx/fire.png.
     */
    public static final ResourceLocation TEX_FIRE = tex("fire");
    public static final ResourceLocation TEX_LIGHTNING = tex("lightning");
    public static final ResourceLocation TEX_FROST = tex("frost");
    public static final ResourceLocation TEX_CLOTH = tex("cloth");
    public static final ResourceLocation TEX_SMOKE = tex("smoke");
    public static final ResourceLocation TEX_STAR = tex("star");
    public static final ResourceLocation TEX_FEATHER = tex("feather");

    /**
     * LIGHTNING_TRANSPARENCY blends additively, so overlapping quads brighten instead of covering
     * each other. The fourth argument is the buffer size; this type gets the largest of the three
     * fixed types.
     */
    public static final RenderType ADDITIVE = create("ranks_fx_additive",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, true,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setLightmapState(NO_LIGHTMAP)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    // Additive with depth testing disabled, so it draws through other geometry.
    public static final RenderType ADDITIVE_XRAY = create("ranks_fx_additive_xray",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1024, false, true,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setLightmapState(NO_LIGHTMAP)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Uses TRANSLUCENT_TRANSPARENCY, ordinary alpha blending, with the same depth test and write
     * mask as ADDITIVE. Only the blend differs between the two types.
     */
    public static final RenderType TRANSLUCENT = create("ranks_fx_translucent",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 2048, false, true,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setLightmapState(NO_LIGHTMAP)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Wraps a method reference, so the shader is fetched from GameRenderer when the state is
     * applied, not when this field is initialised.
     */
    private static final RenderStateShard.ShaderStateShard POSITION_TEX_COLOR_SHADER_SHARD =
            new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader);

    /** Cached textured-additive render types, one per texture. */
    private static final Map<ResourceLocation, RenderType> TEXTURED = new HashMap<>();

    /** Cached textured-translucent render types, one per texture. */
    private static final Map<ResourceLocation, RenderType> TEXTURED_SOFT = new HashMap<>();

    /** The TRANSLUCENT (normal alpha-blend, depth-tested) textured type for one texture (cached). */
    public static RenderType translucentTex(ResourceLocation texture) {
        // A texture at textures/fx/fire.png yields the name ranks_fx_soft_textures_fx_fire_png,
        // because slashes and dots become underscores. Later calls with an equal ResourceLocation
        // return the same cached instance. The two false flags of TextureStateShard turn off blur
        // and mipmapping.
        return TEXTURED_SOFT.computeIfAbsent(texture, t -> create(
                "ranks_fx_soft_" + t.getPath().replace('/', '_').replace('.', '_'),
                DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 2048, false, true,
                CompositeState.builder()
                        .setShaderState(POSITION_TEX_COLOR_SHADER_SHARD)
                        .setTextureState(new RenderStateShard.TextureStateShard(t, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(LEQUAL_DEPTH_TEST)
                        .setCullState(NO_CULL)
                        .setLightmapState(NO_LIGHTMAP)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false)));
    }

    /** The ADDITIVE (depth-tested) textured type for one texture (cached). */
    public static RenderType additiveTex(ResourceLocation texture) {
        // This map is separate from TEXTURED_SOFT, so one texture can have both an additive and a
        // translucent type. The "tex" and "soft" name prefixes keep those two types' names
        // distinct.
        return TEXTURED.computeIfAbsent(texture, t -> create(
                "ranks_fx_tex_" + t.getPath().replace('/', '_').replace('.', '_'),
                DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 2048, false, true,
                CompositeState.builder()
                        .setShaderState(POSITION_TEX_COLOR_SHADER_SHARD)
                        .setTextureState(new RenderStateShard.TextureStateShard(t, false, false))
                        .setTransparencyState(LIGHTNING_TRANSPARENCY)
                        .setDepthTestState(LEQUAL_DEPTH_TEST)
                        .setCullState(NO_CULL)
                        .setLightmapState(NO_LIGHTMAP)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false)));
    }
}
