// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.PotionEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);
    private float health;
    private int deathTime;
    private boolean dead, sleeping;
    @Nullable private BlockPos sleepingPos;
    public int f_20916_;
    public float f_20883_, f_20884_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    @Nullable protected Player f_20888_;
    @Nullable private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = m_21233_();
    }

    public double m_21133_(Attribute attribute) { return attributes.value(attribute); }

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0, Math.min(health, m_21233_())); }

    public float m_21233_() { return (float) m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH); }

    public Random m_21187_() { return f_19796_; }

    @Override
    public boolean m_6084_() { return !isRemoved() && health > 0; }

    public boolean m_21224_() { return health <= 0; }

    /**
     * Fixed to the right arm in this stub.
     */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    public void m_21190_(InteractionHand hand) {}

    public void m_6858_(boolean sprinting) {}

    public boolean m_5803_() { return sleeping; }

    public Optional<BlockPos> m_21257_() { return Optional.ofNullable(sleepingPos); }

    public void m_5802_(BlockPos pos) {
        sleeping = true;
        sleepingPos = pos;
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
    }

    public void m_5796_() {
        sleeping = false;
        sleepingPos = null;
    }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }

    // Effects.

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        MinecraftForge.EVENT_BUS.post(new PotionEvent.PotionAddedEvent(this, old, instance));
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            instance.m_19544_().addAttributeModifiers(this, attributes, instance.m_19564_());
            return true;
        }
        // When an effect is upgraded, the game removes and re-adds its attribute modifiers, but
        // this stub keeps the modifier at the old amplifier.
        return old.update(instance);
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance instance = activeEffects.get(effect);
        if (instance == null || MinecraftForge.EVENT_BUS.post(new PotionEvent.PotionRemoveEvent(this, instance))) return false;
        activeEffects.remove(effect);
        effect.removeAttributeModifiers(this, attributes, instance.m_19564_());
        return true;
    }

    protected void tickEffects() {
        for (Iterator<MobEffectInstance> it = new ArrayList<>(activeEffects.values()).iterator(); it.hasNext(); ) {
            MobEffectInstance instance = it.next();
            if (!instance.tick(this)) {
                MinecraftForge.EVENT_BUS.post(new PotionEvent.PotionExpiryEvent(this, instance));
                activeEffects.remove(instance.m_19544_());
                instance.m_19544_().removeAttributeModifiers(this, attributes, instance.m_19564_());
            }
        }
    }

    // Ticking and damage.

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        if (f_20916_ > 0) f_20916_--;
        // The game ticks effects on the client too and only removes expired ones on the server,
        // but here the client skips them entirely.
        if (!f_19853_.m_5776_()) tickEffects();
        if (m_6084_()) m_8107_();
        else if (m_21224_() && !(this instanceof Player) && ++deathTime >= 20 && !f_19853_.m_5776_()) m_146870_();
    }

    public void m_8107_() { m_6138_(); }

    protected void m_6138_() {}

    @Nullable
    public LivingEntity m_142581_() { return lastHurtByMob; }

    @Nullable
    public LivingEntity m_21232_() { return f_20888_ != null ? f_20888_ : lastHurtByMob; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || f_19853_.m_5776_() || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            if (attacker instanceof Player player) f_20888_ = player;
        }
        // No armor, absorption, Forge hurt events or invulnerability after a hit: every accepted
        // hit removes the full amount, while the game rejects weaker repeat hits for a short time
        // and reduces damage by armor.
        f_20916_ = 10;
        m_6475_(source, amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        if (!m_6673_(source)) m_21153_(health - amount);
    }

    public void m_6667_(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        if (m_5803_()) m_5796_();
        if (!f_19853_.m_5776_()) dropAllDeathLoot(source);
    }

    protected void dropAllDeathLoot(DamageSource source) {}
}
