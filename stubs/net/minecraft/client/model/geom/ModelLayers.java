// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only player layers; Minecraft's class defines many more.
 */
public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = create("player", "main");
    public static final ModelLayerLocation f_171166_ = create("player_slim", "main");
    public static final ModelLayerLocation f_171164_ = create("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = create("player", "outer_armor");

    private static ModelLayerLocation create(String model, String layer) { return new ModelLayerLocation(new ResourceLocation(model), layer); }
}
