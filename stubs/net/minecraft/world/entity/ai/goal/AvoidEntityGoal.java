// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    private final Predicate<LivingEntity> avoidPredicate, predicateOnAvoidEntity;
    private final float maxDist;
    private final double walkSpeed, sprintSpeed;
    @Nullable protected T toAvoid;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate, float maxDist, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.avoidPredicate = avoidPredicate;
        this.maxDist = maxDist;
        this.walkSpeed = walkSpeed;
        this.sprintSpeed = sprintSpeed;
        this.predicateOnAvoidEntity = predicateOnAvoidEntity;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // The box grows by maxDist vertically too, where Minecraft searches only 3 blocks up and
        // down.
        toAvoid = mob.f_19853_.getEntities(mob, mob.m_142469_().m_82400_(maxDist), avoidClass::isInstance).stream()
                .map(avoidClass::cast)
                .filter(e -> e.m_6084_() && avoidPredicate.test(e) && predicateOnAvoidEntity.test(e) && e.m_20280_(mob) <= maxDist * maxDist)
                .min(Comparator.comparingDouble(e -> e.m_20280_(mob))).orElse(null);
        if (toAvoid == null) return false;
        double dx = mob.m_20185_() - toAvoid.m_20185_(), dz = mob.m_20189_() - toAvoid.m_20189_();
        double len = Math.max(1e-6, Math.sqrt(dx * dx + dz * dz));
        // Heads straight 16 blocks away from the threat on the flat; Minecraft picks a random
        // walkable spot farther from the threat and fails when it finds none.
        return mob.m_21573_().moveTo(mob.m_20185_() + dx / len * 16, mob.m_20186_(), mob.m_20189_() + dz / len * 16, walkSpeed);
    }

    @Override
    public boolean m_8045_() { return !mob.m_21573_().isDone(); }

    @Override
    public void m_8041_() { toAvoid = null; }

    @Override
    public void m_8037_() {
        if (toAvoid != null) mob.m_21573_().setSpeedModifier(mob.m_20280_(toAvoid) < 49 ? sprintSpeed : walkSpeed);
    }
}
