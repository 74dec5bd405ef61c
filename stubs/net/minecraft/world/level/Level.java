// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.core.Registry;
import net.minecraft.world.phys.AABB;

/**
 * A world: block states per position (air where none was set) kept in chunks, block entities,
 * entities by id, game time and time of day. Every chunk counts as loaded.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("the_end"));
    public static final int MIN_Y = -64, MAX_Y = 320;

    public final boolean f_46443_;
    public final Random f_46441_ = new Random();
    private final ResourceKey<Level> dimension;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime, dayTime;
    private int neighbourUpdateDepth;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public Random m_5822_() { return f_46441_; }
    /**
     * Always null in this class; a vanilla server-side level returns its server.
     */
    @Override @Nullable public MinecraftServer m_142572_() { return null; }
    @Override public int getMinBuildHeight() { return MIN_Y; }
    @Override public int m_151558_() { return MAX_Y; }

    // Time

    @Override public long m_46467_() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    /** Night is from time of day 13000 to 23000. */
    public boolean m_46462_() { long t = Math.floorMod(dayTime, 24000L); return t >= 13000 && t < 23000; }

    /** One game tick: time advances, then every entity ticks; removed entities leave the level. */
    public void tick() {
        gameTime++;
        // Day time advances even where vanilla's doDaylightCycle rule would stop it.
        dayTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.isRemoved() && e.f_19853_ == this) e.m_8119_();
            if (e.isRemoved() || e.f_19853_ != this) entities.remove(e.m_142049_());
        }
    }

    // Chunks and blocks

    public LevelChunk m_46865_(BlockPos pos) { return getChunk(new ChunkPos(pos)); }
    public LevelChunk getChunk(ChunkPos pos) { return chunks.computeIfAbsent(pos, p -> new LevelChunk(this, p)); }
    public Map<ChunkPos, LevelChunk> getChunks() { return chunks; }
    /** Every chunk counts as loaded. */
    public boolean m_46749_(BlockPos pos) { return true; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        LevelChunk c = chunks.get(new ChunkPos(pos));
        return c == null ? Blocks.f_50016_.m_49966_() : c.getBlockState(pos);
    }

    @Override @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk c = chunks.get(new ChunkPos(pos));
        return c == null ? null : c.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity be) { m_46865_(be.m_58899_()).setBlockEntity(be); }
    public void removeBlockEntity(BlockPos pos) { m_46865_(pos).removeBlockEntity(pos); }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151562_(pos.m_123342_())) return false;
        BlockState old = m_46865_(pos).setBlockState(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        // Shape updates need flag 2 here, where vanilla needs only flag 16 clear; flag 1 triggers
        // no neighbour block updates in this stub.
        if ((flags & 16) == 0 && (flags & 2) != 0 && neighbourUpdateDepth < 512) updateNeighbourShapes(pos, flags);
        return true;
    }

    /** Each neighbour re-checks its state against the changed position (updateShape). */
    private void updateNeighbourShapes(BlockPos pos, int flags) {
        neighbourUpdateDepth++;
        try {
            BlockState here = m_8055_(pos);
            for (Direction d : Direction.values()) {
                BlockPos np = pos.m_142300_(d);
                BlockState ns = m_8055_(np);
                if (ns.m_60795_()) continue;
                BlockState updated = ns.m_60734_().m_7417_(ns, d.m_122424_(), here, this, np, pos);
                if (updated != ns) {
                    if (updated.m_60795_()) m_46961_(np, (flags & 32) == 0);
                    else m_7731_(np, updated, flags & ~1);
                }
            }
        } finally {
            neighbourUpdateDepth--;
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Any source fluid becomes the block f_49990_ and any flowing fluid becomes air, where
        // vanilla places the fluid's own legacy block.
        return m_7731_(pos, m_6425_(pos).isSource() ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    /** Breaks the block at pos (its drops spawn when drop is true); false when it was air. */
    @Override
    public boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) Block.m_49881_(state, this, pos, m_7702_(pos), breaker, net.minecraft.world.item.ItemStack.f_41583_);
        return m_7731_(pos, m_6425_(pos).isSource() ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
    }

    // Entities

    /** Adds the entity to this level; false when an entity with its id is here already. */
    public boolean m_7967_(Entity entity) {
        if (entities.containsKey(entity.m_142049_())) return false;
        entity.f_19853_ = this;
        entities.put(entity.m_142049_(), entity);
        entitySink.accept(entity);
        return true;
    }

    // Where every entity added to a level is reported (the console host prints those the server spawns).
    public static Consumer<Entity> entitySink = entity -> {};

    public void removeEntity(Entity entity) { entities.remove(entity.m_142049_()); }
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    @Nullable public Entity m_6815_(int id) { return entities.get(id); }

    @Nullable
    public Entity getEntityByUUID(UUID uuid) {
        for (Entity e : entities.values()) if (e.m_142081_().equals(uuid)) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) list.add(p);
        return list;
    }

    @Nullable public Player m_46003_(UUID uuid) { return getEntityByUUID(uuid) instanceof Player p ? p : null; }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.isRemoved() && e.m_142469_().intersects(box) && filter.test(e)) list.add(e);
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : getEntities(null, box, type::isInstance)) if (filter.test(type.cast(e))) list.add(type.cast(e));
        return list;
    }

    /** The entity of the class in box nearest to (x, y, z) that the conditions accept for source. */
    @Nullable
    public <T extends LivingEntity> T m_45963_(Class<? extends T> type, TargetingConditions conditions, @Nullable LivingEntity source, double x, double y, double z, AABB box) {
        T best = null;
        double bestDist = Double.MAX_VALUE;
        for (T e : getEntitiesOfClass(type, box, e -> true)) {
            if (!conditions.test(source, e)) continue;
            double d = e.m_20275_(x, y, z);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    // Sounds, particles and client updates: nothing is drawn or played here.

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_7107_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_5898_(@Nullable Player player, int event, BlockPos pos, int data) {}
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    /**
     * No comparator is told of the change, unlike vanilla.
     */
    public void m_46717_(BlockPos pos, Block block) {}

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
