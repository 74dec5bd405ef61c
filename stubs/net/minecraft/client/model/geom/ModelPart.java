// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.model.geom;

/** A baked model part; nothing is drawn, so it only remembers the layer it was baked from. */
public class ModelPart {
    public final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) { this.layer = layer; }
}
