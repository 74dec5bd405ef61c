// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour {
    /** Every state made so far, by its numeric id. */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        stateDefinition = builder.create(Block::newState);
        m_49959_(stateDefinition.m_61090_());
    }

    private static BlockState newState(Block block, Map<Property<?>, Comparable<?>> values) {
        BlockState s = new BlockState(block, values);
        synchronized (STATE_IDS) { STATE_IDS.add(s); }
        return s;
    }

    /** Box in pixels (0 to 16) of one block. */
    public static VoxelShape m_49796_(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new VoxelShape(new AABB(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16));
    }

    public static int m_49956_(@Nullable BlockState state) {
        if (state == null) return 0;
        // Ids follow the order in which states were created in this run, not vanilla's registry
        // numbering; a state not found gives 0, as in vanilla.
        synchronized (STATE_IDS) { int i = STATE_IDS.indexOf(state); return Math.max(i, 0); }
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    public StateDefinition<Block, BlockState> m_49965_() { return stateDefinition; }
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    /** Called before a player breaks the block at pos. */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    /** Called after the block at pos was broken (state is the broken one). */
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state) {}

    /** Called after a player not in creative broke the block at pos: drops its loot with tool. */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Vanilla also awards the mined stat and adds food exhaustion before dropping.
        m_49881_(state, level, pos, blockEntity, player, tool);
    }

    /** "block.<ns>.<path>" (the lang key of its name). */
    public String m_7705_() {
        ResourceLocation id = getRegistryName();
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public boolean isAir() { return false; }

    @Nullable public ResourceLocation getRegistryName() { return ForgeRegistries.BLOCKS.getKey(this); }

    /** The loot table of the block's drops: <ns>:blocks/<path>. */
    @Nullable public ResourceLocation getLootTable() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
    }

    /** The items the block's loot table gives when it is broken with tool. */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        Block block = state.m_60734_();
        if (block.properties.noDrops() || block.getLootTable() == null) return new ArrayList<>();
        // The entity and blockEntity arguments go into no loot parameter, while vanilla passes
        // both as optional ones.
        LootContext.Builder b = new LootContext.Builder(level).m_78977_(level.m_5822_())
                .m_78972_(LootContextParams.f_81461_, state).m_78972_(LootContextParams.f_81460_, Vec3.m_82512_(pos)).m_78972_(LootContextParams.f_81463_, tool);
        return level.m_142572_().m_129898_().m_79217_(block.getLootTable()).m_79129_(b.m_78975_(LootContextParamSets.f_81421_));
    }

    /** Spawns the block's drops at pos as item entities (server side only). */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        // Vanilla also skips drops when doTileDrops is off and calls spawnAfterBreak for
        // experience; neither happens here.
        if (level instanceof ServerLevel server) {
            for (ItemStack stack : m_49874_(state, server, pos, blockEntity, entity, tool))
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack);
        }
    }

    @Override public String toString() { return "Block{" + (getRegistryName() == null ? getClass().getSimpleName() : getRegistryName()) + "}"; }
}
