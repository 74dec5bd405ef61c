// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;
    private final int maxDamage;
    @Nullable
    private final CreativeModeTab category;
    @Nullable
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.category = properties.category;
    }

    public int m_41459_() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    public ItemStack m_7968_() { return new ItemStack(this); }

    public String m_5524_() {
        if (descriptionId != null) return descriptionId;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        if (id == null) return "item.unregistered";
        return descriptionId = "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) { return m_5524_(); }

    public Component getName(ItemStack stack) { return new TranslatableComponent(getDescriptionId(stack)); }

    public boolean m_5812_(ItemStack stack) { return stack.isEnchanted(); }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    /**
     * This always passes. The game's item starts eating here when it has food properties.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

    /** The item used on a clicked block (the game's useOn); PASS when it does nothing there. */
    public InteractionResult useOn(Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }

    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) { return false; }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.m_41746_(oldStack, newStack);
    }

    @Nullable
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) { return null; }

    @Nullable
    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }

    /**
     * Here getEquipmentSlot gives null, so this is false for every real slot. Forge's default asks
     * Mob.getEquipmentSlotForItem instead, which gives the main hand for a plain item.
     */
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) { return getEquipmentSlot(stack) == slot; }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        @Nullable
        CreativeModeTab category;

        public Properties m_41491_(CreativeModeTab tab) {
            this.category = tab;
            return this;
        }

        /**
         * This stub accepts any size. The game throws when a durability was already set, since a
         * damageable item cannot stack.
         */
        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
