// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = EntityType.ITEM;

    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(TYPE, level);
        m_6034_(x, y, z);
        this.item = item;
    }

    public ItemStack m_32055_() { return item; }

    public void m_32045_(ItemStack item) { this.item = item; }

    /**
     * Only the stack is saved; Minecraft also stores the item's health, age, pickup delay, thrower
     * and owner.
     */
    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new net.minecraft.nbt.CompoundTag())); }

    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { item = ItemStack.m_41712_(tag.m_128469_("Item")); }
}
