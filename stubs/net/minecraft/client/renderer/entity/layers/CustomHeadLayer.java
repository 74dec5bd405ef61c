// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class CustomHeadLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * Ignores models; draws no head item, unlike Minecraft.
     */
    public CustomHeadLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
        super(parent);
    }
}
