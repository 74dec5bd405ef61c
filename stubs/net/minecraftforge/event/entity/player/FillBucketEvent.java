// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.event.entity.player;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
@Event.HasResult
public class FillBucketEvent extends PlayerEvent {
    private final Level world;
    @Nullable
    private final HitResult target;
    private ItemStack result;

    public FillBucketEvent(Player player, ItemStack current, Level world, @Nullable HitResult target) {
        super(player);
        this.world = world;
        this.target = target;
    }

    public Level getWorld() { return world; }

    @Nullable
    public HitResult getTarget() { return target; }

    /**
     * Always null here, since unlike Forge the stub has no setFilledBucket.
     */
    public ItemStack getFilledBucket() { return result; }
}
