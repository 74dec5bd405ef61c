// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    // Damage from outside the world, which nothing resists.
    public static final DamageSource f_19317_ = new DamageSource("outOfWorld");

    private final String msgId;
    @Nullable private final Entity directEntity, entity;

    public DamageSource(String msgId) { this(msgId, null, null); }

    protected DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity entity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.entity = entity;
    }

    // Damage dealt through a projectile or other entity and credited to a living owner.
    public static DamageSource m_19340_(Entity direct, @Nullable LivingEntity owner) { return new DamageSource("mob", direct, owner); }

    public static DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }

    public String m_19385_() { return msgId; }

    @Nullable
    public Entity m_7639_() { return entity; }

    @Nullable
    public Entity m_7640_() { return directEntity; }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
