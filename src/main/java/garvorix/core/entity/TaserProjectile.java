/*
 * Models a stun projectile fired from a living shooter that flies along its own velocity with
 * light gravity and is discarded once older than its lifespan. Each tick the server ray-traces
 * ahead and, unless a Forge impact event cancels it, resolves the hit, and any hit removes the
 * projectile. Hitting a living entity other than the shooter applies the stun effect, a small
 * thrown-damage hit and a burst of particles. The shooter's UUID is synced to clients only for
 * players, and clients turn it back into the owner. Effect, particle, damage and gravity values
 * come from overridable methods.
 */
package garvorix.core.entity;

import garvorix.DBRegistry;
import garvorix.GarvoRix;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class TaserProjectile extends Projectile
{
    /**
     * Synced copy of the shooter's UUID; stays empty for non-player shooters.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData
            .m_135353_(TaserProjectile.class, EntityDataSerializers.f_135041_);

    /**
     * Age limit in ticks; the projectile is discarded on the first tick its age exceeds this, so
     * at 61 with the default.
     */
    protected int lifespan = 60;

    public TaserProjectile(EntityType<? extends TaserProjectile> entityType, Level level)
    {
        super(entityType, level);
    }

    public TaserProjectile(Level level, LivingEntity shooter)
    {
        this(DBRegistry.EntityReg.TASER_BULLET.get(), level);
        this.m_5602_(shooter);
        // Starts just below the shooter's eye height and is launched along the shooter's facing
        // with speed 0.78 and spread 0.4.
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
        this.m_37251_(shooter, shooter.m_146909_(), shooter.m_146908_(), 0.0F, 0.78F, 0.4F);
        this.m_5834_();
    }

    protected void m_5790_(EntityHitResult raytrace) {
        super.m_5790_(raytrace);
        Entity shooter = this.m_37282_();
        // The shooter and non-living entities get nothing here, but the hit handler still removes
        // the projectile.
        if (raytrace.m_82443_() != shooter && raytrace.m_82443_() instanceof LivingEntity)
        {
            LivingEntity target = (LivingEntity)raytrace.m_82443_();

            for(MobEffectInstance effect : getMobEffects(target))
            {
                target.m_7292_(effect);
            }

            float damage = getImpactDamage(target);
            // Damage needs a living shooter to build the thrown damage source; with zero damage or
            // no living shooter only the effects apply.
            if(damage > 0 && shooter instanceof LivingEntity)
            {
                target.m_6469_(DamageSource.m_19340_(this, (LivingEntity) shooter), damage);
            }
            // Spawns 6 to 11 impact particles. Hits are only resolved on the server, so they are
            // sent from there to the players.
            if (this.f_19853_ instanceof ServerLevel serverLevel)
            {
                serverLevel.m_8767_(getImpactParticle(target), this.m_20185_(), this.m_20186_() + 0.1D + this.m_20206_() / 2.0f, this.m_20189_(),
                        6 + this.f_19796_.nextInt(6), this.m_20205_() / 4.0D, 0.0D, this.m_20205_() / 4.0D, 0.08D);
            }
        }
    }

    @Override
    protected void m_6532_(HitResult raytrace) {
        super.m_6532_(raytrace);
        // Any hit, entity or block, removes the projectile after the base handler has dispatched
        // it, so it never passes through.
        if (this.m_6084_())
        {
            this.m_146870_();
        }
    }

    public void m_8119_() {
        Entity thrower = this.m_37282_();
        // A projectile whose player shooter has died is removed before it moves.
        if (thrower instanceof Player && !thrower.m_6084_()) {
            this.m_146870_();
            return;
        }

        if(this.f_19797_ > lifespan)
        {
            this.m_146870_();
            return;
        }

        if (!this.f_19853_.m_5776_()) {
            HitResult raytraceresult = ProjectileUtil.m_37294_(this, (entity) -> this.m_5603_(entity));
            // A true result from the Forge event cancels the impact and the projectile flies on.
            if (raytraceresult.m_6662_() != HitResult.Type.MISS && !net.minecraftforge.event.ForgeEventFactory.onProjectileImpact(this, raytraceresult))
            {
                this.m_6532_(raytraceresult);
            }
        }

        // The trail starts after the second tick; addParticles draws only on the client.
        if(this.f_19797_ > 2)
        {
            addParticles(getTrailParticle(), 2);
        }

        // Gravity is applied by hand: vertical speed drops by 0.008 each tick, so after 10 ticks
        // it is 0.08 lower.
        this.m_20256_(this.m_20184_().m_82520_(0, -getGravity(), 0));
        Vec3 motion = this.m_20184_();

        double x = this.m_20185_() + motion.f_82479_;
        double y = this.m_20186_() + motion.f_82480_;
        double z = this.m_20189_() + motion.f_82481_;

        // Rotation is refreshed from the new velocity before the position advances by it.
        this.m_37283_();

        this.m_6034_(x, y, z);
        super.m_8119_();
    }

    public Entity changeDimension(ServerLevel serverWorld, ITeleporter iTeleporter) {
        Entity entity = this.m_37282_();
        // The owner is cleared when it is in a different dimension from the destination, so the
        // projectile arrives with no owner.
        if (entity != null && entity.f_19853_.m_46472_() != serverWorld.m_46472_())
        {
            this.m_5602_(null);
        }
        return super.changeDimension(serverWorld, iTeleporter);
    }

    public Packet<?> m_5654_() {
        // Forge builds the spawn packet so clients can create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    protected void m_8097_() {
        this.m_20088_().m_135372_(OWNER, Optional.empty());
    }

    public void m_5602_(@Nullable Entity entity) {
        super.m_5602_(entity);
        // Only the server writes the synced UUID, so the client-side call from the data-update
        // handler does not set it again and loop.
        if (!this.f_19853_.m_5776_()) {
            if (entity instanceof Player) {
                this.m_20088_().m_135381_(OWNER, Optional.of(entity.m_142081_()));
            } else {
                this.m_20088_().m_135381_(OWNER, Optional.empty());
            }
        }
    }

    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (key.equals(OWNER)) {
            // Clients rebuild the owner from the UUID; if that player is not loaded on the client,
            // the owner becomes null.
            if (this.f_19853_.m_5776_()) {
                Optional<Player> owner = getOwnerPlayerByUUID();
                m_5602_(owner.orElse(null));
            }
        }
    }

    public Optional<Player> getOwnerPlayerByUUID() {
        Optional<UUID> uuid = this.m_20088_().m_135370_(OWNER);
        if (uuid.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(this.f_19853_.m_46003_(uuid.get()));
        }
    }

    public List<MobEffectInstance> getMobEffects(LivingEntity target)
    {
        List<MobEffectInstance> list = new ArrayList<>();
        // One stun effect at amplifier 0, with ambient, visible and icon flags all off, lasting
        // the configured number of ticks.
        list.add(new MobEffectInstance(DBRegistry.MobEffectReg.STUNNED.get(), GarvoRix.CONFIG.STUNNED_DURATION.get(), 0, false, false, false));
        return list;
    }

    public ParticleOptions getImpactParticle(LivingEntity e)
    {
        return ParticleTypes.f_175830_;
    }

    public ParticleOptions getTrailParticle()
    {
        return ParticleTypes.f_123808_;
    }

    public float getImpactDamage(LivingEntity target)
    {
        return 0.1F;
    }

    public float getGravity()
    {
        return 0.008F;
    }

    /**
     * Client-only. Each particle appears half the box height above y + 0.1, offset horizontally by
     * up to a quarter of the box width either way, with each velocity component within plus or
     * minus 0.04.
     */
    protected void addParticles(ParticleOptions particle, int amount)
    {
        if(this.f_19853_.m_5776_())
        {
            double x = this.m_20185_();
            double y = this.m_20186_() + 0.1D;
            double z = this.m_20189_();

            double motion = 0.08D;
            double width = this.m_20205_() / 2.0f;
            double height = this.m_20206_() / 2.0f;

            for(int i = 0; i < amount; ++i)
            {
                this.f_19853_.m_7106_(particle, x + (f_19853_.f_46441_.nextDouble() - 0.5D) * width,
                        y + height,
                        z + (f_19853_.f_46441_.nextDouble() - 0.5D) * width,
                        (f_19853_.f_46441_.nextDouble() - 0.5D) * motion, (f_19853_.f_46441_.nextDouble() - 0.5D) * motion, (f_19853_.f_46441_.nextDouble() - 0.5D) * motion);
            }
        }
    }
}
