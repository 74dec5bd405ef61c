// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class SpinAttackEffectLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
    /**
     * The model set is ignored in this stub, while Minecraft's layer builds its spin-effect model
     * from it.
     */
    public SpinAttackEffectLayer(RenderLayerParent<T, PlayerModel<T>> parent, EntityModelSet models) {
        super(parent);
    }
}
