// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;

/** Makes the renderer of an entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {

    EntityRenderer<T> create(Context context);

    /** What a renderer is made with. */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.font = font;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

        public Font getFont() { return font; }
    }
}
