// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

// Swimming up in water is physics, which the stand-in does not simulate.
public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) { m_7021_(EnumSet.of(Flag.JUMP)); }

    @Override
    public boolean m_8036_() { return false; }
}
