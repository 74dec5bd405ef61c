// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.BlockHitResult;

/** A spawn egg whose entity type is looked up only when needed. */
public class ForgeSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;
    private final int backgroundColor;
    private final int highlightColor;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(props);
        this.typeSupplier = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public EntityType<? extends Mob> getType() {
        return typeSupplier.get();
    }

    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    /**
     * Used on a block, the egg spawns its mob in the clicked block when that can be replaced, else
     * on the clicked face; the mob's spawn setup runs (SPAWN_EGG) and one egg is used up outside
     * creative.
     */
    @Override
    public InteractionResult useOn(Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(player.f_19853_ instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = hit.m_82425_();
        BlockPos at = level.m_8055_(pos).m_60629_(null) ? pos : pos.relative(hit.getDirection(), 1);
        Mob mob = getType().create(level);
        if (mob == null) return InteractionResult.FAIL;
        mob.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        mob.m_6518_(level, new DifficultyInstance(1), MobSpawnType.SPAWN_EGG, null, null);
        if (!level.m_7967_(mob)) return InteractionResult.FAIL;
        if (!player.m_7500_()) player.m_21120_(hand).m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
