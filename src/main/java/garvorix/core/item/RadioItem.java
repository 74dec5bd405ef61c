/*
 * Radio item that opens the radio menu for police and admin players on use, and adds a usage hint
 * to its tooltip. Stacks whose class is exactly RadioItem get the same wallet capability provider
 * that WalletItem uses; subclasses fall back to the base provider.
 */
package garvorix.core.item;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.module.civilian.capability.WalletCapability;
import garvorix.module.police.PoliceModule;
import garvorix.util.MessageUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

import org.jetbrains.annotations.Nullable;

public class RadioItem extends Item {

    public RadioItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);
        // Three conditions must all hold before anything opens: a server-side player, membership
        // in the configured admin or police group, and a present police capability.
        if (player instanceof ServerPlayer serverPlayer
                && LuckPermsHandler.hasAnyGroup(player.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get()))
            serverPlayer.getCapability(PoliceModule.POLICE_CAPABILITY).ifPresent((policeCap) -> DBRegistry.MenuReg.openRadioMenu(serverPlayer));
        // The held stack is returned unchanged in every case, whether or not a menu was opened.
        return InteractionResultHolder.m_19090_(itemStack);
    }

    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // The exact class comparison means a subclass does not inherit the wallet provider and
        // must supply its own.
        if (getClass() == RadioItem.class)
            return new WalletCapability.Provider(stack);
        else
            return super.initCapabilities(stack, nbt);
    }

    @Override
    public void m_7373_(ItemStack itemStack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(itemStack, level, tooltip, flag);
        // The hint text is looked up under the item's description id with ".tooltip.use_to_open"
        // appended.
        tooltip.add(MessageUtils.component(m_5524_() + ".tooltip.use_to_open")
                .m_130944_(ChatFormatting.DARK_BLUE, ChatFormatting.ITALIC));
    }
}
