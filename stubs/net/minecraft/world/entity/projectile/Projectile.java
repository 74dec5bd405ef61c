// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(@Nullable Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.m_142081_();
    }

    @Nullable
    public Entity m_37282_() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && f_19853_ instanceof ServerLevel level) cachedOwner = level.m_8791_(ownerUUID);
        return cachedOwner;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        Vec3 motion = new Vec3(x / len + f_19796_.nextGaussian() * 0.0075 * inaccuracy,
                y / len + f_19796_.nextGaussian() * 0.0075 * inaccuracy,
                z / len + f_19796_.nextGaussian() * 0.0075 * inaccuracy);
        m_20256_(new Vec3(motion.f_82479_ * velocity, motion.f_82480_ * velocity, motion.f_82481_ * velocity));
        m_37283_();
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double x = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double y = -Math.sin(Math.toRadians(xRot + roll));
        double z = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 own = shooter.m_20184_();
        // Here the shooter's whole motion is added. The game leaves out the shooter's vertical
        // motion while the shooter is on the ground.
        m_20256_(m_20184_().m_82520_(own.f_82479_, own.f_82480_, own.f_82481_));
    }

    // Turns the projectile to face the way it moves.
    protected void m_37283_() {
        Vec3 m = m_20184_();
        double horizontal = Math.sqrt(m.f_82479_ * m.f_82479_ + m.f_82481_ * m.f_82481_);
        m_146922_((float) Math.toDegrees(Math.atan2(m.f_82479_, m.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(m.f_82480_, horizontal)));
    }

    // A shot does not hit the one who fired it (it starts inside the shooter).
    protected boolean m_5603_(Entity target) {
        // Here the owner is excluded for the whole flight. The game lets a shot hit its owner once
        // it has left the owner's box.
        return target != this && target != m_37282_() && target.m_6084_() && !(target instanceof Player p && p.m_5833_());
    }

    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) result);
    }

    protected void m_5790_(EntityHitResult result) {}

    /**
     * This is empty here. The game passes a block hit on to the struck block's state.
     */
    protected void onHitBlock(BlockHitResult result) {}

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Owner")) ownerUUID = tag.m_128342_("Owner");
    }
}
