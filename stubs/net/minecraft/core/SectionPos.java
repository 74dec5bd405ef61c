// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.core;

public class SectionPos {
    /** Block coordinate to section (chunk) coordinate. */
    public static int m_123171_(int block) { return block >> 4; }
    /** Section (chunk) coordinate to its first block coordinate. */
    public static int m_123223_(int section) { return section << 4; }
}
