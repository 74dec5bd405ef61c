/*
 * Lets the sending player rob the cash register at a given block position, with that position as
 * the packet's only payload. toBytes writes the position and fromBytes reads it back in the same
 * order. handlePacket defers the work to the server thread and checks the block entity and the
 * player's steal cooldown. It then files a report and moves a share of the register's stored cash
 * into the player's inventory as items.
 */
package garvorix.core.network;

import garvorix.GarvoRix;
import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.core.integration.EconomyHandler;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.StealCooldownCapability;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.util.MessageUtils;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public class ServerBoundCashRegisterRobberyPacket {

    /**
     * Position of the targeted register; the handler looks up the block entity here and also uses
     * it as the report location and the sound origin.
     */
    private BlockPos pos;

    public ServerBoundCashRegisterRobberyPacket(BlockPos pos) {
        this.pos = pos;
    }

    public static ServerBoundCashRegisterRobberyPacket fromBytes(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        return new ServerBoundCashRegisterRobberyPacket(pos);
    }

    public static void toBytes(ServerBoundCashRegisterRobberyPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
    }

    public static void handlePacket(ServerBoundCashRegisterRobberyPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Work is queued only when the packet arrived on the server side with a sending player;
        // any other packet is still marked handled at the end.
        if(context.getDirection().getReceptionSide() == LogicalSide.SERVER && context.getSender() != null) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                BlockEntity entity = player.f_19853_.m_7702_(message.pos);
                if(!(entity instanceof CashRegisterBlockEntity blockEntity)) {
                    return;
                }
                // Creative registers cannot be robbed, and neither can one that fails the m_6542_
                // check for this player; both cases return with nothing changed.
                if(blockEntity.isCreative()) {
                    return;
                }
                if(!blockEntity.m_6542_(player)) {
                    return;
                }
                // A player without the steal cooldown capability gets nothing, because ifPresent
                // skips the whole body.
                player.getCapability(PoliceModule.STEAL_COOLDOWN_CAPABILITY).ifPresent(capability -> {
                    StealCooldownCapability c = (StealCooldownCapability) capability;
                    if(!c.isExpired(player.f_19853_.m_46467_())) {
                        return;
                    }
                    // The report and the new cooldown timestamp are recorded before the payout is
                    // worked out, so even a register holding too little to pay still files a
                    // report and restarts the cooldown.
                    DBReportData data = DBReportData.get(player.m_20194_());
                    data.addAndBroadcastReport(player.m_20194_(), Report.createCashRegisterReport(message.pos, player));
                    c.setTimestamp(player.f_19853_.m_46467_());

                    // The share taken is the configured earnings value used as a percentage of
                    // stored cash: with 250 stored and a setting of 40, 250 * 40 / 100 gives 100.
                    int amount = Mth.m_14107_(blockEntity.getStoredCash() * (double) GarvoRix.CONFIG.CASH_REGISTER_ROBBERY_EARNINGS.get() / 100d);
                    if(amount < 1) {
                        return;
                    }
                    // The register is debited before any items are handed out; a stack the
                    // inventory's m_36054_ refuses is passed to m_36176_ instead.
                    blockEntity.addStoredCash(-amount);
                    List<ItemStack> items = EconomyHandler.convertToItems(amount);
                    for(ItemStack itemStack : items) {
                        if(itemStack.m_41619_()) {
                            continue;
                        }
                        if(!player.m_150109_().m_36054_(itemStack)) {
                            player.m_36176_(itemStack, false);
                        }
                    }
                    player.m_6915_();
                    player.f_19853_.m_5594_(player, message.pos, SoundEvents.f_11669_, SoundSource.PLAYERS, 2f, 1f);
                    player.m_5661_(MessageUtils.component("message.cash_register.robbery.success", amount), false);
                });
            });
        }
        context.setPacketHandled(true);
    }
}
