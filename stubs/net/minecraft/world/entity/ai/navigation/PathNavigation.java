// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// Pathfinding is not simulated: no path is ever found, so a navigation is always done.
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        speedModifier = speed;
        return false;
    }

    public boolean m_5624_(Entity entity, double speed) { return moveTo(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed); }

    public void setSpeedModifier(double speed) { speedModifier = speed; }

    public boolean isDone() { return true; }

    public void m_26573_() {}

    public void tick() {}
}
