// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws nothing; Minecraft's draws stuck arrows.
 */
public class ArrowLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {
    public ArrowLayer(EntityRendererProvider.Context context, LivingEntityRenderer<T, M> renderer) {
        super(renderer);
    }
}
