// Stand-in for blaze3d, not the real class.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Every method here is empty; blaze3d's would change the render state.
 */
public final class RenderSystem {
    private RenderSystem() {}

    public static void m_157456_(int slot, ResourceLocation texture) {}

    public static void m_157427_(Supplier<ShaderInstance> shader) {}

    public static void m_157429_(float r, float g, float b, float a) {}

    public static void m_69482_() {}
}
