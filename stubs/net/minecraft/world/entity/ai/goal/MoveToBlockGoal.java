// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.LevelReader;

public abstract class MoveToBlockGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    private final int searchRange, verticalSearchRange;
    protected BlockPos f_25602_ = BlockPos.f_121853_;
    private int nextStartTick;
    private boolean reachedTarget;

    public MoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange, int verticalSearchRange) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.searchRange = searchRange;
        this.verticalSearchRange = verticalSearchRange;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        if (nextStartTick > 0) {
            nextStartTick--;
            return false;
        }
        nextStartTick = 200 + mob.m_21187_().nextInt(200);
        return findNearestBlock();
    }

    /**
     * There is no give-up timer here; Minecraft also stops after 1200 ticks of trying to reach the
     * target.
     */
    @Override
    public boolean m_8045_() { return m_6465_(mob.f_19853_, f_25602_); }

    @Override
    public void m_8056_() {
        reachedTarget = false;
        mob.m_21573_().moveTo(f_25602_.m_123341_() + 0.5, f_25602_.m_123342_() + 1, f_25602_.m_123343_() + 0.5, speedModifier);
    }

    @Override
    public boolean m_183429_() { return true; }

    public double m_8052_() { return 1.0; }

    @Override
    public void m_8037_() {
        double d = m_8052_();
        reachedTarget = mob.m_20275_(f_25602_.m_123341_() + 0.5, f_25602_.m_123342_() + 1, f_25602_.m_123343_() + 0.5) <= d * d;
        if (!reachedTarget) mob.m_21573_().moveTo(f_25602_.m_123341_() + 0.5, f_25602_.m_123342_() + 1, f_25602_.m_123343_() + 0.5, speedModifier);
    }

    protected boolean m_25625_() { return reachedTarget; }

    protected boolean findNearestBlock() {
        BlockPos origin = mob.m_142538_(), best = null;
        double bestDist = Double.MAX_VALUE;
        // Takes the valid block with the smallest squared offset, unlike Minecraft's ring-by-ring
        // scan, which also skips blocks outside the mob's home restriction.
        for (int dy = -verticalSearchRange; dy <= verticalSearchRange; dy++)
            for (int dx = -searchRange; dx <= searchRange; dx++)
                for (int dz = -searchRange; dz <= searchRange; dz++) {
                    BlockPos pos = origin.m_142082_(dx, dy, dz);
                    double dist = (double) dx * dx + dy * dy + dz * dz;
                    if (dist < bestDist && m_6465_(mob.f_19853_, pos)) {
                        best = pos;
                        bestDist = dist;
                    }
                }
        if (best == null) return false;
        f_25602_ = best;
        return true;
    }

    protected abstract boolean m_6465_(LevelReader level, BlockPos pos);
}
