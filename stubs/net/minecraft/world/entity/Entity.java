// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.ITeleporter;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    public Level f_19853_;
    public double f_19854_, f_19855_, f_19856_;
    public int f_19797_;
    public boolean f_19864_;
    protected final Random f_19796_ = new Random();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean removed, shiftKeyDown;
    @Nullable private Entity vehicle;
    @Nullable private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.f_19853_ = level;
        this.entityData = new SynchedEntityData(this);
        this.m_8097_();
        this.gatherCapabilities();
    }

    protected void m_8097_() {}

    public void m_7350_(EntityDataAccessor<?> key) {}

    public SynchedEntityData m_20088_() { return entityData; }

    public EntityType<?> m_6095_() { return type; }

    public int m_142049_() { return id; }

    // The client's copy of an entity takes the server's number for it.
    public void setId(int id) { this.id = id; }

    public UUID m_142081_() { return uuid; }

    public Component m_7755_() { return new TranslatableComponent(type.getDescriptionId()); }

    public Component m_5446_() { return m_7755_(); }

    public Level m_183503_() { return f_19853_; }

    @Nullable
    public MinecraftServer m_20194_() { return f_19853_.m_142572_(); }

    /**
     * Only stores the previous position and counts ticks, while the game's base tick also handles
     * fire, fluids, portals and air.
     */
    public void m_8119_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19797_++;
    }

    public Vec3 m_20182_() { return position; }

    public BlockPos m_142538_() { return new BlockPos(position); }

    public double m_20185_() { return position.f_82479_; }

    public double m_20186_() { return position.f_82480_; }

    public double m_20189_() { return position.f_82481_; }

    public float m_20192_() { return type.height() * 0.85f; }

    public double m_20188_() { return m_20186_() + m_20192_(); }

    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    public float m_20205_() { return type.width(); }

    public float m_20206_() { return type.height(); }

    public AABB m_142469_() { return type.m_20585_(m_20185_(), m_20186_(), m_20189_()); }

    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    public void m_6027_(double x, double y, double z) { m_6021_(x, y, z); }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { deltaMovement = motion; }

    public void m_5834_() { f_19864_ = true; }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()); }

    public boolean m_6084_() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void m_146870_() {
        removed = true;
        invalidateCaps();
    }

    public boolean m_6144_() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean m_6047_() { return m_6144_(); }

    public boolean m_20159_() { return vehicle != null; }

    public void m_6038_() { vehicle = null; }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public void m_7334_(Entity other) {}

    public boolean m_6052_() { return true; }

    public boolean m_6673_(DamageSource source) { return false; }

    /**
     * The game's base version returns false even for a hit it accepts, but this one returns true
     * unless the entity is immune.
     */
    public boolean m_6469_(DamageSource source, float amount) { return !m_6673_(source); }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {}

    /**
     * Steps along the look ray in 0.05-block increments and stops at the first non-air block as if
     * it were a full cube, ignoring partialTicks and fluids, while the game traces block shapes
     * exactly.
     */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        Vec3 from = m_146892_(), dir = lookAngle();
        for (double d = 0; d <= distance; d += 0.05) {
            Vec3 at = from.m_82520_(dir.f_82479_ * d, dir.f_82480_ * d, dir.f_82481_ * d);
            BlockPos pos = new BlockPos(at);
            if (!f_19853_.m_8055_(pos).m_60795_()) return new BlockHitResult(at, Direction.fromYaw(yRot).m_122424_(), pos, false);
        }
        Vec3 to = from.m_82520_(dir.f_82479_ * distance, dir.f_82480_ * distance, dir.f_82481_ * distance);
        return BlockHitResult.miss(to, Direction.fromYaw(yRot).m_122424_(), new BlockPos(to));
    }

    public Vec3 lookAngle() {
        double y = Math.toRadians(-yRot) - Math.PI, x = Math.toRadians(-xRot);
        double c = -Math.cos(x);
        return new Vec3(Math.sin(y) * c, Math.sin(x), Math.cos(y) * c);
    }

    public Packet<?> m_5654_() { return null; }

    @Nullable
    public Entity changeDimension(ServerLevel level, ITeleporter teleporter) {
        // Only swaps the level and keeps this object, while the game copies the entity into the
        // new level and removes this one.
        f_19853_ = level;
        return this;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    protected void m_7380_(CompoundTag tag) {}

    protected void m_7378_(CompoundTag tag) {}

    /**
     * Writes separate X, Y, Z, YRot and XRot keys where the game saves Pos and Rotation lists, and
     * leaves out motion and most flags.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", m_20185_());
        tag.m_128347_("Y", m_20186_());
        tag.m_128347_("Z", m_20189_());
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.m_128441_("UUID")) uuid = tag.m_128342_("UUID");
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        yRot = tag.m_128457_("YRot");
        xRot = tag.m_128457_("XRot");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }
}
