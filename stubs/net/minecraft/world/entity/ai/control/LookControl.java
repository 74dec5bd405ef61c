// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

// Turning the head is not simulated.
public class LookControl {
    protected final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24964_(Vec3 pos) {}

    public void m_148051_(Entity entity) { m_24964_(entity.m_146892_()); }
}
