// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private static final double STEP = 0.05;

    private ProjectileUtil() {}

    // What the entity hits along this tick's motion: the first non-air block or, before it, the
    // nearest entity accepted by the filter whose box the path crosses.
    public static HitResult m_37294_(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.m_20182_(), motion = projectile.m_20184_();
        double length = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82480_ * motion.f_82480_ + motion.f_82481_ * motion.f_82481_);
        Direction face = Direction.fromYaw(projectile.m_146908_()).m_122424_();
        AABB sweep = projectile.m_142469_().m_82400_(length + 1);
        var candidates = projectile.f_19853_.getEntities(projectile, sweep, filter);
        // The path is sampled every 0.05 blocks, and any non-air block stops it. The game clips
        // against block collision shapes, so blocks without a collider do not stop a shot there.
        for (double d = 0; d <= length; d += STEP) {
            double t = length == 0 ? 0 : d / length;
            Vec3 at = from.m_82520_(motion.f_82479_ * t, motion.f_82480_ * t, motion.f_82481_ * t);
            for (Entity e : candidates) {
                if (e.m_142469_().m_82400_(0.3).contains(at.f_82479_, at.f_82480_, at.f_82481_)) return new EntityHitResult(e, at);
            }
            BlockPos pos = new BlockPos(at);
            if (!projectile.f_19853_.m_8055_(pos).m_60795_()) return new BlockHitResult(at, face, pos, false);
        }
        Vec3 to = from.m_82520_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        return BlockHitResult.miss(to, face, new BlockPos(to));
    }
}
