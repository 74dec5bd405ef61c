/*
 * Draws NPC entities with a player-shaped model and picks, per entity, either a slim-armed or a
 * default-armed model and texture. The constructor builds both models and adds the usual humanoid
 * layers. Each render call swaps the active model before the superclass draws. The texture lookup
 * reads the same slim flag and indexes into the matching client-side texture list.
 */
package garvorix.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.DBClientEvents;
import garvorix.core.entity.NpcEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ArrowLayer;
import net.minecraft.client.renderer.entity.layers.BeeStingerLayer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.SpinAttackEffectLayer;
import net.minecraft.resources.ResourceLocation;

public class NpcRenderer extends MobRenderer<NpcEntity, PlayerModel<NpcEntity>> {

    /**
     * Returned when either texture list is empty, so the lookup below never takes a remainder by
     * zero.
     */
    private static final ResourceLocation FALLBACK = new ResourceLocation("null");

    /**
     * Both models are built once and reused; the render override assigns one of them to the active
     * model field on every call, so the model given to the superclass is only a starting value.
     */
    private final PlayerModel<NpcEntity> slimModel;
    private final PlayerModel<NpcEntity> defaultModel;

    public NpcRenderer(EntityRendererProvider.Context context) {
        // The initial model uses the same layer and slim flag as defaultModel; 0.5F is the shadow
        // radius.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.slimModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
        this.defaultModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false);
        this.m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)), new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_))));
        this.m_115326_(new ItemInHandLayer<>(this));
        this.m_115326_(new ArrowLayer<>(context, this));
        this.m_115326_(new CustomHeadLayer<>(this, context.m_174027_()));
        this.m_115326_(new ElytraLayer<>(this, context.m_174027_()));
        this.m_115326_(new SpinAttackEffectLayer<>(this, context.m_174027_()));
        this.m_115326_(new BeeStingerLayer<>(this));
    }

    @Override
    public void m_7392_(NpcEntity entity, float offsetX, float partialTick, PoseStack matrixStack, MultiBufferSource bufferSource, int packedLight) {
        // One renderer instance draws every NPC, so slim and default NPCs can share a frame; the
        // model must be chosen on each call and before super, which draws with whatever model is
        // current.
        if (entity.isSlim()) {
            this.f_115290_ = slimModel;
        } else {
            this.f_115290_ = defaultModel;
        }
        super.m_7392_(entity, offsetX, partialTick, matrixStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(NpcEntity entity) {
        // Both lists are checked even though only one is used, so every NPC falls back when either
        // list is empty.
        if (DBClientEvents.NPC_SLIM_TEXTURES.isEmpty() || DBClientEvents.NPC_DEFAULT_TEXTURES.isEmpty()) return FALLBACK;
        if (entity.isSlim()) {
            // The texture id is reduced modulo the list size, so a large id still lands in range:
            // id 7 with 3 slim textures picks index 1.
            return DBClientEvents.NPC_SLIM_TEXTURES.get(entity.getTextureId() % DBClientEvents.NPC_SLIM_TEXTURES.size());
        } else {
            return DBClientEvents.NPC_DEFAULT_TEXTURES.get(entity.getTextureId() % DBClientEvents.NPC_DEFAULT_TEXTURES.size());
        }
    }
}
