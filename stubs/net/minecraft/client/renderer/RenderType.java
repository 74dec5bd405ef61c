// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINE_STRIP = new RenderType("line_strip");
    private final String name;

    public RenderType(String name) { this.name = name; }

    public static RenderType m_173247_() { return LINE_STRIP; }

    @Override
    public String toString() { return name; }
}
