/*
 * Projectile fired by the taser. It flies along a path bent by gravity for a limited number of
 * updates. When it strikes a living entity other than its thrower, it applies the stun effect, a
 * small amount of damage and a burst of particles. The thrower is kept as the base owner and, for
 * players only, as a UUID in synced entity data, so the client can resolve the same owner. The hit
 * and movement code read their values from the public getters for effects, particles, damage and
 * gravity, so subclasses can change them there.
 */
package garvorix.entity;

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
import net.minecraft.world.effect.MobEffect;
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
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaserProjectile extends Projectile {

    /**
     * Synced owner UUID. It is empty when the owner is not a player or no owner is set, and only
     * m_5602_ writes it, on the server.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(TaserProjectile.class, EntityDataSerializers.f_135041_);

    /**
     * Upper bound for f_19797_ before the projectile removes itself; the constructor sets it to
     * 60.
     */
    protected int lifespan;

    public TaserProjectile(EntityType<? extends TaserProjectile> entityType, Level level) {
        super(entityType, level);
        this.lifespan = 60;
    }

    /**
     * Places the projectile 0.1 below the thrower's m_20188_ height at the thrower's x and z. It
     * then aims it by the thrower's two rotation angles with speed 0.78 and spread 0.4.
     */
    public TaserProjectile(Level level, LivingEntity thrower) {
        this(DBRegistry.EntityReg.TASER_BULLET.get(), level);
        this.m_5602_(thrower);
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1D, thrower.m_20189_());
        this.m_37251_(thrower, thrower.m_146909_(), thrower.m_146908_(), 0.0F, 0.78F, 0.4F);
        this.m_5834_();
    }

    @Override protected void m_5790_(@NotNull EntityHitResult raytrace) {
        super.m_5790_(raytrace);
        Entity thrower = this.m_37282_();

        // The thrower is skipped, so a shot never affects the one who fired it; non-living
        // entities get nothing.
        if (!(raytrace.m_82443_() == thrower) && raytrace.m_82443_() instanceof LivingEntity livingEntity) {
            for (MobEffectInstance effect : this.getMobEffects(livingEntity)) {
                livingEntity.m_7292_(effect);
            }

            float damage = this.getImpactDamage(livingEntity);

            // Damage is dealt only when the thrower is a LivingEntity, since the damage source is
            // built from it. With the default of 0.1 this is a token hit, and the stun applied
            // above is the main effect.
            if (damage > 0 && thrower instanceof LivingEntity) {
                livingEntity.m_6469_(DamageSource.m_19340_(this, (LivingEntity) thrower), damage);
            }
            // On the server, particles are sent through m_8767_ with a count of 6 to 11 and a
            // spread of a quarter of m_20205_ on x and z. Otherwise addParticles spawns them
            // locally.
            if (this.f_19853_ instanceof ServerLevel serverLevel) {
                double width = this.m_20205_() / 4F;
                serverLevel.m_8767_(this.getImpactParticle(livingEntity), this.m_20185_(), this.m_20186_() + 0.1D + this.m_20206_() / 2F, this.m_20189_(), 6 + this.f_19796_.nextInt(6), width, 0.0D, width, 0.04D);
            } else {
                this.addParticles(this.getImpactParticle(livingEntity), 6 + this.f_19796_.nextInt(6));
            }
        }
    }

    @Override protected void m_6532_(@NotNull HitResult raytrace) {
        super.m_6532_(raytrace);
        // Any hit, on an entity or a block, ends the projectile. The alive check stops an already
        // removed projectile from being removed twice.
        if (this.m_6084_()) {
            this.m_146870_();
        }
    }

    @Override public void m_8119_() {
        Entity thrower = this.m_37282_();

        // A shot whose player owner is no longer alive is removed at once, before any hit check.
        if (thrower instanceof Player && !thrower.m_6084_()) {
            this.m_146870_();
        }
        else if (this.f_19797_ > this.lifespan) {
            this.m_146870_();
        }
        else {
            // Hits are only detected on the server. If the Forge impact event returns true, the
            // hit is cancelled and the projectile keeps flying.
            if (!this.f_19853_.m_5776_()) {
                HitResult raytraceresult = ProjectileUtil.m_37294_(this, this::m_5603_);
                if (raytraceresult.m_6662_() != HitResult.Type.MISS) {
                    if (!ForgeEventFactory.onProjectileImpact(this, raytraceresult)) {
                        this.m_6532_(raytraceresult);
                    }
                }
            }

            // The trail starts only once f_19797_ exceeds 2, so nothing is drawn at the launch
            // point.
            if (this.f_19797_ > 2) {
                this.addParticles(this.getTrailParticle(), 2);
            }

            // Gravity is applied before the move, lowering the vertical speed by 0.008 per update.
            // After 10 updates, a shot launched level is falling 0.08 per update.
            this.m_20256_(this.m_20184_().m_82520_(0, -this.getGravity(), 0));
            Vec3 motion = this.m_20184_();
            double d0 = this.m_20185_() + motion.f_82479_;
            double d1 = this.m_20186_() + motion.f_82480_;
            double d2 = this.m_20189_() + motion.f_82481_;
            // m_37283_ runs before the position change. The new position is the old one plus the
            // already updated motion.
            this.m_37283_();
            this.m_6034_(d0, d1, d2);
            super.m_8119_();
        }
    }

    @Override
    public @Nullable Entity changeDimension(@NotNull ServerLevel serverWorld, @NotNull ITeleporter iTeleporter) {
        Entity entity = this.m_37282_();
        // If the owner is in a different dimension from the destination, the owner is cleared
        // before the move, which also empties the synced UUID.
        if (entity != null && (entity.f_19853_.m_46472_() != serverWorld.m_46472_())) {
            this.m_5602_(null);
        }
        return super.changeDimension(serverWorld, iTeleporter);
    }

    @Override
    public @NotNull Packet<?> m_5654_() {
        // Uses Forge's spawning packet so that clients can create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_8097_() {
        this.m_20088_().m_135372_(OWNER, Optional.empty());
    }

    /**
     * Also writes OWNER, but only on the server and only with a player's UUID. When m_7350_ calls
     * this on the client, the owner is set without writing the data back.
     */
    @Override public void m_5602_(@Nullable Entity owner) {
        super.m_5602_(owner);
        if (!this.f_19853_.m_5776_()) {
            if (owner instanceof Player) {
                this.m_20088_().m_135381_(OWNER, Optional.of(owner.m_142081_()));
            } else {
                this.m_20088_().m_135381_(OWNER, Optional.empty());
            }
        }
    }

    @Override public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // On the client, a change to OWNER becomes a real owner by looking the player up in the
        // level. If no such player is found, the owner becomes null.
        if (key.equals(OWNER) && this.f_19853_.m_5776_()) {
            Optional<Player> owner = this.getOwnerPlayerByUUID();
            this.m_5602_(owner.orElse(null));
        }
    }

    /**
     * Empty when no UUID is stored or when no player with that UUID is in this level.
     */
    public Optional<Player> getOwnerPlayerByUUID() {
        Optional<UUID> uuid = this.m_20088_().m_135370_(OWNER);
        if (uuid.isEmpty())
            return Optional.empty();

        return Optional.ofNullable(this.f_19853_.m_46003_(uuid.get()));
    }

    /**
     * Returns a single stun effect at amplifier 0 for the configured duration, with all three
     * boolean flags off. The entity argument is unused here but is available to overrides.
     */
    public List<MobEffectInstance> getMobEffects(LivingEntity entity) {
        List<MobEffectInstance> list = new ArrayList<>();
        list.add(new MobEffectInstance((MobEffect) DBRegistry.MobEffectReg.STUNNED.get(), GarvoRix.CONFIG.STUNNED_DURATION.get(), 0, false, false, false));
        return list;
    }

    public ParticleOptions getImpactParticle(LivingEntity entity) {
        return ParticleTypes.f_175830_;
    }

    public ParticleOptions getTrailParticle() {
        return ParticleTypes.f_123808_;
    }

    public float getImpactDamage(LivingEntity entity) {
        return 0.1F;
    }

    public float getGravity() {
        return 0.008F;
    }

    /**
     * Spawns particles only on the client. Each particle lands within a quarter of m_20205_ either
     * side of x and z, so a value of 0.5 gives ±0.125. It sits at y plus 0.1 plus half of
     * m_20206_, with a random speed of up to 0.04 either way on each axis.
     */
    protected void addParticles(ParticleOptions type, int count) {
        if (this.f_19853_.m_5776_()) {
            double x = this.m_20185_(), y = this.m_20186_() + 0.1D, z = this.m_20189_(), motion = 0.08D;

            double width = this.m_20205_() / 2F, height = this.m_20206_() / 2F;
            for (int i = 0; i < count; i++) {
                this.f_19853_.m_7106_(type, x + (this.f_19853_.f_46441_.nextDouble() - 0.5D) * width, y + height, z + (this.f_19853_.f_46441_.nextDouble() - 0.5D) * width, (this.f_19853_.f_46441_.nextDouble() - 0.5D) * motion, (this.f_19853_.f_46441_.nextDouble() - 0.5D) * motion, (this.f_19853_.f_46441_.nextDouble() - 0.5D) * motion);
            }
        }
    }

}
