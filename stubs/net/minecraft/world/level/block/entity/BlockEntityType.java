// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<SignBlockEntity> SIGN = register("sign", Builder.m_155273_(SignBlockEntity::new, net.minecraft.world.level.block.Blocks.OAK_SIGN).m_58966_(null));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType<T> type) {
        ForgeRegistries.BLOCK_ENTITIES.register(new ResourceLocation(name), type);
        return type;
    }

    public boolean isValid(BlockState state) { return validBlocks.contains(state.m_60734_()); }

    /** A new block entity at pos, or null when the state's block is not one of this type's blocks. */
    @Nullable
    public T m_155264_(BlockPos pos, BlockState state) { return isValid(state) ? factory.create(pos, state) : null; }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }

        /**
         * Set.of throws IllegalArgumentException when the same block is passed twice, whereas
         * vanilla copies the blocks into an immutable set that drops duplicates.
         */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, Set.of(blocks)); }

        /** The type; dataFixerType is not used here. */
        public BlockEntityType<T> m_58966_(@Nullable Object dataFixerType) { return new BlockEntityType<>(factory, validBlocks); }
    }
}
