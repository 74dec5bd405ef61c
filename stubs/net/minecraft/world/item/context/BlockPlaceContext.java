// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Where a held block item is placed: the level, the position it goes to and the placer's facing. */
public class BlockPlaceContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final ItemStack itemStack;
    private final BlockPos clickedPos;
    private final Direction horizontalDirection;

    public BlockPlaceContext(Level level, @Nullable Player player, ItemStack itemStack, BlockPos clickedPos, Direction horizontalDirection) {
        this.level = level;
        this.player = player;
        this.itemStack = itemStack;
        this.clickedPos = clickedPos;
        this.horizontalDirection = horizontalDirection;
    }

    public Level m_43725_() { return level; }

    public BlockPos m_8083_() { return clickedPos; }

    public Direction m_8125_() { return horizontalDirection; }

    @Nullable
    public Player getPlayer() { return player; }

    public ItemStack getItemInHand() { return itemStack; }
}
