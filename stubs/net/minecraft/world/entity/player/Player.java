// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public abstract class Player extends LivingEntity {
    // Where every message a player receives goes besides the player's own list (the console host prints them).
    public static BiConsumer<Player, Component> messageSink = (player, message) -> {};

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> messages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        m_146922_(yRot);
        this.f_36095_ = new InventoryMenu(inventory, !level.m_5776_(), this);
        this.f_36096_ = f_36095_;
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component m_7755_() { return new TextComponent(gameProfile.getName()); }

    public Inventory m_150109_() { return inventory; }

    public ItemCooldowns m_36335_() { return cooldowns; }

    public GameType getGameMode() { return gameMode; }

    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }

    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.m_20749_());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.m_20749_(), stack);
        }
    }

    // Messages.

    public void m_5661_(Component message, boolean actionBar) { receive(message); }

    public void m_6352_(Component message, UUID sender) { receive(message); }

    protected void receive(Component message) {
        messages.add(message);
        messageSink.accept(this, message);
    }

    public List<Component> getMessages() { return messages; }

    // Menus.

    public void m_6915_() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    // Throws the stack in front of the player; a cancelled ItemTossEvent keeps it out of the world.
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // includeThrowerName is ignored and the item spawns at rest; Minecraft throws it forward,
        // gives a 40-tick pickup delay and records the thrower when asked.
        ItemEntity item = new ItemEntity(f_19853_, m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        f_19853_.m_7967_(item);
        return item;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            CompoundTag slot = new CompoundTag();
            // Slots are saved as 0-40 here; Minecraft saves armour as 100-103 and the off hand as
            // 150, so the two layouts differ.
            slot.m_128344_("Slot", (byte) i);
            items.add(stack.m_41739_(slot));
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128359_("GameMode", gameMode.getName());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag slot = items.m_128728_(i);
            inventory.m_6836_(slot.m_128445_("Slot") & 255, ItemStack.m_41712_(slot));
        }
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        gameMode = GameType.byName(tag.m_128461_("GameMode"), GameType.SURVIVAL);
    }

    // What the player carries falls into the world where it died.
    @Override
    protected void dropAllDeathLoot(DamageSource source) {
        // The keepInventory game rule and the vanishing curse are ignored, and items land in place
        // instead of being scattered as Minecraft does.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8016_(i);
            if (!stack.m_41619_()) f_19853_.m_7967_(new ItemEntity(f_19853_, m_20185_(), m_20186_(), m_20189_(), stack));
        }
    }

    /**
     * Creative and spectator protection lives in this check here; Minecraft applies it when damage
     * is dealt and also skips drowning, fall, fire and freeze damage turned off by game rules.
     */
    @Override
    public boolean m_6673_(DamageSource source) { return source != DamageSource.f_19317_ && (m_7500_() || m_5833_()) || super.m_6673_(source); }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.tick();
        inventory.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
