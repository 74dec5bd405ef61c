// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

public final class EntitySelector {
    // Entities that are not creative or spectator players.
    public static final Predicate<Entity> f_20406_ = e -> !(e instanceof Player p) || !p.m_7500_() && !p.m_5833_();

    private EntitySelector() {}
}
