// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.eventbus.api.Event;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getFluid() { return content; }

    /**
     * Used on the block the player looks at: FillBucketEvent first (cancelled: nothing happens; ALLOW:
     * its filled bucket is taken), then an empty bucket takes up water, a water bucket puts water
     * on the block (when replaceable) or next to the clicked face.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        HitResult hit = player.m_19907_(5.0D, 1.0F, content == Fluids.f_76191_);
        FillBucketEvent event = new FillBucketEvent(player, stack, level, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return new InteractionResultHolder<>(InteractionResult.FAIL, stack);
        if (event.getResult() == Event.Result.ALLOW) return new InteractionResultHolder<>(InteractionResult.SUCCESS, event.getFilledBucket());
        if (!(hit instanceof BlockHitResult block) || hit.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19090_(stack);
        BlockPos pos = block.m_82425_();
        if (content == Fluids.f_76191_) {
            if (!level.m_8055_(pos).m_60713_(Blocks.f_49990_)) return InteractionResultHolder.m_19090_(stack);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
            // Here the whole held stack becomes one water bucket. The game takes one empty bucket
            // and adds the filled one to the inventory, so the rest of a stack of buckets is kept.
            return new InteractionResultHolder<>(InteractionResult.SUCCESS, player.m_7500_() ? stack : new ItemStack(Items.WATER_BUCKET));
        }
        BlockPos at = level.m_8055_(pos).m_60629_(null) ? pos : pos.relative(block.getDirection(), 1);
        if (!level.m_8055_(at).m_60629_(null)) return new InteractionResultHolder<>(InteractionResult.FAIL, stack);
        // Water is placed whatever fluid the bucket holds. The game places the bucket's own fluid,
        // lava included.
        level.m_7731_(at, Blocks.f_49990_.m_49966_(), 11);
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, player.m_7500_() ? stack : new ItemStack(Items.BUCKET));
    }
}
