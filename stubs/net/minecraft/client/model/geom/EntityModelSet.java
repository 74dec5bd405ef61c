// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(layer); }
}
