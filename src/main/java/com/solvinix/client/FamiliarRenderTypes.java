package com.solvinix.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * The render type of the procedural familiar and event-creature models: SOLID (POSITION_COLOR,
 * opaque, depth-tested and depth-writing), built like those of
 * {@link com.solvinix.client.fx.FxRenderTypes}.
 */
public class FamiliarRenderTypes extends RenderType {

    /**
     * This class is never instantiated; extending RenderType only gives access to its protected
     * state constants and create. Opaque quads need no upload sorting. createCompositeState(false)
     * means the type has no outline pass.
     */
    private FamiliarRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /** Faces are drawn from both sides, since the procedural parts do not share one winding. */
    public static final RenderType SOLID = create("ranks_familiar_solid",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, false,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setLightmapState(NO_LIGHTMAP)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .createCompositeState(false));
}
