// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
