// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** One combination of property values of a block; shared, so states compare by identity. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; }

    public Block m_60734_() { return owner; }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean m_204336_(TagKey<Block> tag) { return ForgeRegistries.BLOCKS.tags().getTag(tag).contains(owner); }
    public boolean m_60795_() { return owner.isAir(); }
    public Material m_60767_() { return owner.material(); }
    public SoundType m_60827_() { return owner.soundType(); }
    public FluidState getFluidState() { return owner.m_5888_(this); }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.m_49965_().state(next);
    }

    /**
     * The shape comes from the collision flag, so blocks made with noCollission have an empty
     * outline here; vanilla's default outline is a full cube whatever the collision.
     */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.m_5940_(this, level, pos, CollisionContext.empty()); }

    /** Whether the face is a full solid face; here: the block's shape fills the whole cube. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // The face argument is ignored: vanilla tests that one face's support shape, so a block
        // can be sturdy on some faces and not others, where here the whole shape must fill the
        // cube.
        VoxelShape s = getShape(level, pos);
        return !s.isEmpty() && s.bounds().minX <= 0 && s.bounds().minY <= 0 && s.bounds().minZ <= 0 && s.bounds().maxX >= 1 && s.bounds().maxY >= 1 && s.bounds().maxZ >= 1;
    }

    /** Whether placing a block here may replace this state. */
    public boolean m_60629_(BlockPlaceContext context) { return owner.material().m_76336_(); }

    public boolean isBed(BlockGetter level, BlockPos pos, @Nullable LivingEntity sleeper) { return owner instanceof BedBlock; }

    @Override public String toString() {
        String s = "Block{" + (owner.getRegistryName() == null ? owner.getClass().getSimpleName() : owner.getRegistryName()) + "}";
        return values.isEmpty() ? s : s + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue())).collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
}
