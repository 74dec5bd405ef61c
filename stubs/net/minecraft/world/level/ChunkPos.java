// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class ChunkPos {
    public final int f_45578_, f_45579_;

    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }
    public ChunkPos(BlockPos pos) { this(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_())); }

    /** The chunk's first block at y 0. */
    public BlockPos m_45615_() { return new BlockPos(SectionPos.m_123223_(f_45578_), 0, SectionPos.m_123223_(f_45579_)); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }
    /**
     * Hash values differ from vanilla ChunkPos, though equal positions still hash alike.
     */
    @Override public int hashCode() { return 31 * f_45578_ + f_45579_; }
    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
