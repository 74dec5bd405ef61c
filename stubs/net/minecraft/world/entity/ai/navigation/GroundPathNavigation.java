// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    // Door options of the path finder, which the stand-in does not run.
    public void m_26477_(boolean value) {}

    public void m_148214_(boolean value) {}
}
