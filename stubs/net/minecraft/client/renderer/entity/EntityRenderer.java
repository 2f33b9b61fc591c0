// Stand-in for net.minecraft.client.renderer.entity.EntityRenderer, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

/** Base of entity renderers. The base draws nothing; drawing calls are dropped. */
public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    /**
     * Minecraft's base render draws the name tag when shouldShowName holds; here nothing is drawn.
     */
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {}

    protected boolean shouldShowName(T entity) {
        return entity.hasCustomName();
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public Font getFont() { return font; }
}
