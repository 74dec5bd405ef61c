// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20704_(null, MobCategory.MISC).m_20699_(0.6F, 1.8F));
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item", Builder.<net.minecraft.world.entity.item.ItemEntity>m_20704_(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(id);
        ForgeRegistries.ENTITIES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    @Nullable private final EntityFactory<T> factory;
    private final float width, height;
    private final String id;

    private EntityType(@Nullable EntityFactory<T> factory, float width, float height, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public float width() { return width; }

    public float height() { return height; }

    public AABB m_20585_(double x, double y, double z) {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return ForgeRegistries.ENTITIES.tags().getTag(tag).contains(this); }

    /**
     * Unlike the game, which gives an unregistered type a placeholder id and turns slashes in the
     * path into dots, this stub gives an unregistered type "entity.minecraft." plus its id, and
     * keeps any slash in a registered path.
     */
    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.ENTITIES.getKey(this);
        return key == null ? "entity.minecraft." + id : "entity." + key.toString().replace(':', '.');
    }

    @Override
    public String toString() { return getDescriptionId(); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        // The category only steers natural spawning, which the stand-in does not do.
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        // Flags and tracking settings that only the network and spawning of the real game read.
        public Builder<T> m_20716_() { return this; }

        public Builder<T> m_20698_() { return this; }

        public Builder<T> m_20702_(int range) { return this; }

        public Builder<T> m_20717_(int interval) { return this; }

        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, width, height, id); }
    }
}
