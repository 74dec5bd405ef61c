// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Options;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.entity.EntityType;

/** Makes each entity type's renderer from its registered provider when first asked; holds the options and camera renderers read. */
public class EntityRenderDispatcher {
    public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    public final Options f_114360_;
    public final Camera f_114358_;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public EntityRenderDispatcher(Options options, Camera camera) {
        this.f_114360_ = options;
        this.f_114358_ = camera;
    }

    @Nullable
    public EntityRenderer<?> getRenderer(EntityType<?> type) {
        return renderers.computeIfAbsent(type, t -> {
            EntityRendererProvider<?> provider = PROVIDERS.get(t);
            return provider == null ? null : provider.create(new EntityRendererProvider.Context(this, new EntityModelSet()));
        });
    }
}
