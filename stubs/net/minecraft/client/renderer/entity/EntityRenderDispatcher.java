// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Options;
import net.minecraft.world.entity.EntityType;

/** Keeps each entity type's registered renderer provider; holds the options and camera renderers read. */
public class EntityRenderDispatcher {
    public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    public final Options f_114360_;
    public final Camera f_114358_;

    public EntityRenderDispatcher(Options options, Camera camera) {
        this.f_114360_ = options;
        this.f_114358_ = camera;
    }
}
