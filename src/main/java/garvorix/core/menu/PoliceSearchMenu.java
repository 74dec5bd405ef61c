/*
 * Lets a searching player view and move items in a target player's inventory beside their own.
 * Opening, closing and every click are logged through MessageUtils, but only when m_5776_ is
 * false. Creation order fixes the menu indices: target main 0–26, target hotbar 27–35, armour
 * 36–39 and off hand 40, then the searcher's main 41–67 and hotbar 68–76. The click log's
 * fromTarget test depends on that order, and so does the shift-move split at the target inventory
 * size. The menu stays valid only while the searcher is within 8 blocks of the target.
 */
package garvorix.core.menu;

import com.mojang.datafixers.util.Pair;

import garvorix.DBRegistry;
import garvorix.util.MessageUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class PoliceSearchMenu extends AbstractContainerMenu
{
    private static final int PLAYER_INV_X = 8;
    private static final int PLAYER_INV_Y = 130;

    /**
     * Target main rows sit at y 40, 58 and 76, and the hotbar sits 58 below the first row, at y
     * 98.
     */
    private static final int TARGET_INV_Y = 40;
    private static final int TARGET_ARMOR_X = 8;
    private static final int TARGET_ARMOR_Y = 18;
    private static final int TARGET_OFFHAND_X = 98;
    private static final int TARGET_OFFHAND_Y = 18;

    public static final double MAX_DISTANCE = 8.0d;

    /**
     * ArmorSlot.m_7543_ indexes this array by its slot type's m_20749_ value, so it needs an entry
     * for each value that index takes.
     */
    static final ResourceLocation[] TEXTURE_EMPTY_SLOTS = new ResourceLocation[] {InventoryMenu.f_39696_, InventoryMenu.f_39695_, InventoryMenu.f_39694_, InventoryMenu.f_39693_};
    private final Inventory playerInv;
    private final Inventory targetInv;

    public PoliceSearchMenu(int id, Inventory playerInv, Inventory targetInv)
    {
        super(DBRegistry.MenuReg.POLICE_SEARCH.get(), id);

        this.playerInv = playerInv;
        this.targetInv = targetInv;

        // Both inventories get the searcher through m_5856_. The two m_5785_ calls in m_6877_
        // match these.
        this.playerInv.m_5856_(this.playerInv.f_35978_);
        this.targetInv.m_5856_(this.playerInv.f_35978_);

        // Log Open Search
        if (!this.playerInv.f_35978_.f_19853_.m_5776_())
        {
            // Logs the searcher's display name, then the target's.
            MessageUtils.logPoliceStartSearch(
                    playerInv.f_35978_.m_5446_().getString(),
                    targetInv.f_35978_.m_5446_().getString());
        }

        // Target Player's Inventory (2 sections)

        // Main Inventory
        for(int i = 0; i < 3; ++i)
            for(int j = 0; j < 9; ++j)
                this.m_38897_(new Slot(targetInv, j + i * 9 + 9, 8 + j * 18, TARGET_INV_Y + i * 18));

        // Hotbar
        for(int i = 0; i < 9; ++i)
            this.m_38897_(new Slot(targetInv, i, 8 + i * 18, TARGET_INV_Y + 58));

        // Target Player's Equipment

        // Armour
        for (int k = 0; k < 4; ++k)
        {
            // Armour piece k goes to target inventory index 36+k at x 8+k*18, so k=3 is index 39
            // at (62, 18). The EquipmentSlot from m_20744_ decides which items fit and which empty
            // icon shows.
            EquipmentSlot equipmentslot = EquipmentSlot.m_20744_(EquipmentSlot.Type.ARMOR, k);
            this.m_38897_(new ArmorSlot(targetInv, 36 + k, equipmentslot, 8 + k * 18, TARGET_ARMOR_Y));
        }

        // Off Hand
        this.m_38897_(new Slot(targetInv, 40, TARGET_OFFHAND_X, TARGET_OFFHAND_Y) {
            // Supplies the empty-slot icon pair for the off-hand slot at target index 40.
            public Pair<ResourceLocation, ResourceLocation> m_7543_() {
                return Pair.of(InventoryMenu.f_39692_, InventoryMenu.f_39697_);
            }
        });

        // Player's Inventory (2 sections)

        // Main Inventory
        for(int i = 0; i < 3; ++i)
            for(int j = 0; j < 9; ++j)
                this.m_38897_(new Slot(playerInv, j + i * 9 + 9, PLAYER_INV_X + j * 18, PLAYER_INV_Y + i * 18));

        // Hotbar
        for(int i = 0; i < 9; ++i)
            this.m_38897_(new Slot(playerInv, i, PLAYER_INV_X + i * 18, PLAYER_INV_Y + 58));
    }

    /**
     * Compares squared distance against 8*8 = 64, which avoids a square root. The test is strict,
     * so a target exactly 8 blocks away already fails.
     */
    @Override
    public boolean m_6875_(Player player)
    {
        // Must stay within 8 blocks of the target
        return player.m_20280_(this.targetInv.f_35978_) < 8.0d * 8.0d;
    }

    @Override
    public void m_6877_(Player player)
    {
        // Log Close Search
        if (!this.playerInv.f_35978_.f_19853_.m_5776_())
        {
            // The close is logged before the base close runs, then both inventories get m_5785_ to
            // end the pairing from the constructor.
            MessageUtils.logPoliceStopSearch(
                    playerInv.f_35978_.m_5446_().getString(),
                    targetInv.f_35978_.m_5446_().getString());
        }

        super.m_6877_(player);
        this.playerInv.m_5785_(player);
        this.targetInv.m_5785_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_())
        {
            ItemStack itemstack1 = slot.m_7993_();
            itemstack = itemstack1.m_41777_();

            // Indices below the target inventory size count as target slots and are moved into the
            // rest of the menu. All others are moved into the range 0 up to that size.
            if (index < this.targetInv.m_6643_())
            {
                if (!this.m_38903_(itemstack1, this.targetInv.m_6643_(), this.f_38839_.size(), false))
                {
                    return ItemStack.f_41583_;
                }
            }
            else if (!this.m_38903_(itemstack1, 0, this.targetInv.m_6643_(), false))
            {
                return ItemStack.f_41583_;
            }

            if (itemstack1.m_41619_())
            {
                slot.m_5852_(ItemStack.f_41583_);
            }
            else
            {
                slot.m_6654_();
            }
        }

        return itemstack;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player)
    {
        // Only slot ids other than -1 that m_207775_ accepts are logged. The base click handling
        // runs afterwards in every case, so the log records the slot and carried stack before the
        // click changes them.
        if (!player.f_19853_.m_5776_() && slotId != -1 && this.m_207775_(slotId))
        {
            String police = player.m_5446_().getString();
            String target = this.targetInv.f_35978_.m_5446_().getString();

            // Slots 0-40 belong to the target
            boolean fromTarget = (slotId <= 40);
            // Button 0 is logged as PRIMARY and any other button as SECONDARY.
            ClickAction action = (button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY);

            // Slot id -999 logs an empty stack instead of reading a slot. For SECONDARY, the
            // logged carried stack is m_41620_(1) taken from an m_41777_ of m_142621_, not from
            // the carried stack itself.
            ItemStack itemstack = (slotId == -999 ? ItemStack.f_41583_ : this.m_38853_(slotId).m_7993_());
            ItemStack itemstack1 = (action == ClickAction.PRIMARY ? m_142621_() : m_142621_().m_41777_().m_41620_(1));

            MessageUtils.logPoliceSearch(police, target, itemstack, itemstack1, fromTarget, clickType, action);
        }

        super.m_150399_(slotId, button, clickType, player);
    }


    /**
     * Keeps the target's Inventory so equip checks run against the target player, not the
     * searcher.
     */
    private static class ArmorSlot extends Slot {
        private final Inventory inventory;
        private final EquipmentSlot type;

        public ArmorSlot(Inventory inventory, int id, EquipmentSlot type, int x, int y) {
            super(inventory, id, x, y);
            this.inventory = inventory;
            this.type = type;
        }

        public int m_6641_() {
            return 1;
        }

        public boolean m_5857_(ItemStack itemStack) {
            // Uses canEquip with this slot's EquipmentSlot and the target player, so items the
            // target cannot wear there are refused.
            return itemStack.canEquip(this.type, inventory.f_35978_);
        }

        public boolean m_8010_(Player player) {
            ItemStack itemstack = this.m_7993_();
            // Returns false only when the slot holds a stack, the searcher's m_7500_ is false and
            // EnchantmentHelper.m_44920_ is true for the stack. In every other case the base Slot
            // decides.
            return !itemstack.m_41619_() && !player.m_7500_() && EnchantmentHelper.m_44920_(itemstack) ? false : super.m_8010_(player);
        }

        public Pair<ResourceLocation, ResourceLocation> m_7543_() {
            return Pair.of(InventoryMenu.f_39692_, PoliceSearchMenu.TEXTURE_EMPTY_SLOTS[this.type.m_20749_()]);
        }
    }
}
