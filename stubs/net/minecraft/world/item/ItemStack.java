// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack extends CapabilityProvider<ItemStack> {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;
    @Nullable
    private CompoundTag capNBT;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this(item, count, null); }

    public ItemStack(Item item, int count, @Nullable CompoundTag capNBT) {
        super(ItemStack.class);
        this.item = item == null || item == Items.AIR ? null : item;
        this.count = count;
        this.capNBT = capNBT;
        forgeInit();
    }

    private ItemStack(CompoundTag saved) {
        super(ItemStack.class);
        Item found = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        this.item = found == Items.AIR ? null : found;
        this.count = saved.m_128445_("Count");
        if (saved.m_128425_("tag", 10)) this.tag = saved.m_128469_("tag").m_6426_();
        this.capNBT = saved.m_128425_("ForgeCaps", 10) ? saved.m_128469_("ForgeCaps") : null;
        forgeInit();
    }

    private void forgeInit() {
        if (item == null) return;
        gatherCapabilities(item.initCapabilities(this, capNBT));
        if (capNBT != null) deserializeCaps(capNBT);
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        try {
            return new ItemStack(saved);
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null && !caps.m_128431_().isEmpty()) out.m_128365_("ForgeCaps", caps);
        return out;
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }

    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public boolean m_204117_(TagKey<Item> key) {
        var tags = ForgeRegistries.ITEMS.tags();
        return tags != null && tags.getTag(key).contains(m_41720_());
    }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void m_41764_(int count) { this.count = count; }

    public void m_41769_(int amount) { m_41764_(count + amount); }

    public void m_41774_(int amount) { m_41769_(-amount); }

    public int m_41741_() { return m_41720_().m_41459_(); }

    public boolean isStackable() { return m_41741_() > 1 && (!m_41763_() || getDamageValue() == 0); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count, serializeCaps());
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_41777_();
        part.m_41764_(taken);
        m_41774_(taken);
        return part;
    }

    /**
     * Capabilities are not compared here, while Forge's version also requires the two stacks'
     * capabilities to be compatible.
     */
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag); }

    public static boolean m_41746_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128431_().isEmpty(); }

    @Nullable
    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }

    private CompoundTag display() {
        CompoundTag t = m_41784_();
        if (!t.m_128425_("display", 10)) t.m_128365_("display", new CompoundTag());
        return t.m_128469_("display");
    }

    /**
     * A null name also strips an emptied display tag and then an empty tag, as vanilla's
     * resetHoverName does; vanilla's setHoverName(null) only removes Name.
     */
    public ItemStack m_41714_(@Nullable Component name) {
        CompoundTag display = display();
        if (name != null) {
            display.m_128359_("Name", Component.Serializer.m_130703_(name));
        } else {
            display.m_128473_("Name");
            if (display.m_128431_().isEmpty()) tag.m_128473_("display");
            if (tag.m_128431_().isEmpty()) tag = null;
        }
        return this;
    }

    public Component m_41786_() {
        if (tag != null && tag.m_128425_("display", 10)) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128425_("Name", 8)) {
                try {
                    Component name = Component.Serializer.m_130701_(display.m_128461_("Name"));
                    if (name != null) return name;
                } catch (RuntimeException e) {
                    display.m_128473_("Name");
                }
            }
        }
        return m_41720_().getName(this);
    }

    /**
     * Plain brackets only: vanilla also italicises a custom name, colours the text by rarity and
     * adds a hover event.
     */
    public Component m_41611_() {
        TextComponent text = new TextComponent("[");
        text.m_7360_().add(m_41786_());
        text.m_7360_().add(new TextComponent("]"));
        return text;
    }

    public String m_41778_() { return m_41720_().getDescriptionId(this); }

    /**
     * Only the name and the item's own lines; vanilla also adds enchantment and attribute lines
     * and, with an advanced flag, the id and durability.
     */
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.f_19853_, lines, flag);
        return lines;
    }

    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag t = m_41784_();
        ListTag list = t.m_128423_("Enchantments") instanceof ListTag l ? l : new ListTag();
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", enchantment.getId().toString());
        entry.m_128405_("lvl", level);
        list.add(entry);
        t.m_128365_("Enchantments", list);
    }

    public ListTag getEnchantmentTags() { return tag != null && tag.m_128423_("Enchantments") instanceof ListTag l ? l : new ListTag(); }

    public boolean isEnchanted() { return getEnchantmentTags().size() > 0; }

    public boolean m_41763_() { return !m_41619_() && item.getMaxDamage() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }

    public int getDamageValue() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    public void setDamageValue(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    /**
     * Every point of amount is taken; vanilla lets the item adjust amount first and lets
     * Unbreaking skip points.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (!m_41763_() || entity.f_19853_.m_5776_() || entity instanceof Player player && player.m_7500_()) return;
        int damage = getDamageValue() + amount;
        if (damage >= item.getMaxDamage()) {
            onBroken.accept(entity);
            m_41774_(1);
            setDamageValue(0);
        } else {
            setDamageValue(damage);
        }
    }

    public boolean canEquip(EquipmentSlot slot, Entity entity) { return m_41720_().canEquip(this, slot, entity); }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
