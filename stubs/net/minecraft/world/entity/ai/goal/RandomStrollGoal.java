// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final int interval;
    @Nullable private Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // A mob with passengers, or one idle for 100 ticks, can still start strolling here, unlike
        // Minecraft.
        if (mob.m_21187_().nextInt(interval) != 0) return false;
        wanted = m_7037_();
        return wanted != null;
    }

    @Override
    public boolean m_8045_() { return !mob.m_21573_().isDone(); }

    @Override
    public void m_8056_() {
        if (wanted != null) mob.m_21573_().moveTo(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_, speedModifier);
    }

    @Override
    public void m_8041_() { mob.m_21573_().m_26573_(); }

    // A random spot up to 10 blocks across and 7 up or down from the mob.
    @Nullable
    protected Vec3 m_7037_() {
        var r = mob.m_21187_();
        return Vec3.m_82539_(mob.m_142538_().m_142082_(r.nextInt(21) - 10, r.nextInt(15) - 7, r.nextInt(21) - 10));
    }
}
