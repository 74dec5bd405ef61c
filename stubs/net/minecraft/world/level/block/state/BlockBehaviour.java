// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The per-state behaviour a block can override; the level calls these hooks. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Material material() { return properties.material; }
    public SoundType soundType() { return properties.soundType; }
    public float destroyTime() { return properties.destroyTime; }
    public float explosionResistance() { return properties.explosionResistance; }

    /** Called after the state is placed at pos (old is what was there). */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean isMoving) {}

    /** Called when the state at pos is replaced by newState; drops the block entity when the block changes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.hasBlockEntity() && !state.m_60713_(newState.m_60734_())) level.removeBlockEntity(pos);
    }

    /** The state to keep at pos after the neighbour in direction changed to neighbour. */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) { return state; }

    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.defaultState(); }

    public PushReaction m_5537_(BlockState state) { return properties.material.pushReaction(); }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    /** A player uses (right-clicks) the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }

    public boolean m_7278_(BlockState state) { return false; }

    public int m_6782_(BlockState state, Level level, BlockPos pos) { return 0; }

    public static class Properties {
        Material material;
        SoundType soundType = SoundType.STONE;
        boolean hasCollision = true, canOcclude = true, noDrops;
        float destroyTime, explosionResistance;

        private Properties(Material material) { this.material = material; this.hasCollision = material.solid(); }

        public static Properties m_60939_(Material material) { return new Properties(material); }

        public Properties m_60918_(SoundType soundType) { this.soundType = soundType; return this; }
        /** The block does not hide the faces of its neighbours. */
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60913_(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; this.explosionResistance = Math.max(0, explosionResistance); return this; }
        /** The block drops nothing when broken. */
        public Properties m_60993_() { noDrops = true; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        public boolean noDrops() { return noDrops; }
    }
}
