// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.block;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mod names; each is registered under minecraft:<name>. */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_60939_(Material.AIR).noCollission().m_60993_()) {
        @Override public boolean isAir() { return true; }
    });
    public static final Block f_49990_ = register("water", new Block(BlockBehaviour.Properties.m_60939_(Material.WATER).noCollission().m_60913_(100, 100).m_60993_()) {
        @Override public FluidState m_5888_(BlockState state) { return Fluids.f_76193_.m_76068_(false); }
    });
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE).m_60913_(1.5F, 6.0F)));
    public static final Block COAL_ORE = register("coal_ore", new Block(BlockBehaviour.Properties.m_60939_(Material.STONE).m_60913_(3.0F, 3.0F)));
    public static final Block LEVER = register("lever", new Block(BlockBehaviour.Properties.m_60939_(Material.DECORATION).noCollission().m_60913_(0.5F, 0.5F)));
    /**
     * A plain block that never grows, unlike vanilla wheat, which is a crop that grows on random
     * ticks.
     */
    public static final Block WHEAT = register("wheat", new Block(BlockBehaviour.Properties.m_60939_(Material.PLANT).noCollission()));
    /**
     * Vanilla's oak sign has wood sounds and rotation and waterlogged properties; here it keeps
     * the default stone sound and has no properties.
     */
    public static final Block OAK_SIGN = register("oak_sign", new SignBlock(BlockBehaviour.Properties.m_60939_(Material.WOOD).noCollission().m_60913_(1, 1)));

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(name), block);
        return block;
    }

    /** A sign: its block entity holds four lines of text. */
    public static class SignBlock extends Block implements EntityBlock {
        public SignBlock(BlockBehaviour.Properties properties) { super(properties); }
        @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }

        /**
         * A player's right click (server side) runs the RUN_COMMAND click events of the four lines
         * as that player, at the sign's centre, with permission level 2 and no feedback.
         */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // The hand and held item are ignored, so a dye or glow ink sac does nothing here,
            // unlike vanilla, where they recolour or light the text.
            if (!(level instanceof ServerLevel server) || !(level.m_7702_(pos) instanceof SignBlockEntity sign)) return InteractionResult.PASS;
            for (int i = 0; i < 4; i++) {
                ClickEvent click = sign.getMessage(i).getStyle().getClickEvent();
                if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND)
                    server.m_142572_().getCommands().performCommand(new CommandSourceStack(CommandSourceStack.NO_OUTPUT, Vec3.m_82512_(pos), server, 2,
                            player.m_7755_().getString(), player.m_5446_(), server.m_142572_(), player), click.getValue());
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** Loads this class, so the vanilla blocks are in the registry. */
    public static void bootstrap() {}
}
