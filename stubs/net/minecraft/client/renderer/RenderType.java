// Stand-in for net.minecraft.client.renderer.RenderType, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexFormat;

/** A named render type: format, mode, buffer size and its state pieces are kept, nothing is drawn. */
public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private CompositeState state;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Setup and clear do nothing here, and the composite state is only stored; in Minecraft
        // the render type's setup and clear run those of each piece of that state.
        RenderType type = new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
        type.state = state;
        return type;
    }

    /** The set of state pieces a render type is made of. */
    public static final class CompositeState {
        private final List<RenderStateShard> states;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = Collections.unmodifiableList(states);
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }
    }

    public static final class CompositeStateBuilder {
        private final List<RenderStateShard> states = new ArrayList<>();

        /**
         * Each setter appends, so a kind set twice keeps both; Minecraft's builder keeps the later
         * one.
         */
        private CompositeStateBuilder add(RenderStateShard s) {
            states.add(s);
            return this;
        }

        public CompositeStateBuilder setShaderState(ShaderStateShard s) { return add(s); }

        public CompositeStateBuilder setTextureState(TextureStateShard s) { return add(s); }

        public CompositeStateBuilder setTransparencyState(TransparencyStateShard s) { return add(s); }

        public CompositeStateBuilder setDepthTestState(DepthTestStateShard s) { return add(s); }

        public CompositeStateBuilder setCullState(CullStateShard s) { return add(s); }

        public CompositeStateBuilder setLightmapState(LightmapStateShard s) { return add(s); }

        public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard s) { return add(s); }

        public CompositeState createCompositeState(boolean outline) {
            return new CompositeState(new ArrayList<>(states), outline);
        }
    }
}
