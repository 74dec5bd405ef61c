/*
 * Reads and changes a player's balance through an external money capability, returning plain
 * values instead of a LazyOptional. A null player or a missing capability gives -1 from getBalance
 * and false from the other two methods. The simulate flag only reports whether the change would be
 * accepted.
 */
package garvorix.integration;

import fr.fifoube.main.capabilities.CapabilityMoney;
import fr.fifoube.main.capabilities.IMoney;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;

public final class EconomyHandler {

    public static double getBalance(Player player) {
        if (player != null) {
            LazyOptional<IMoney> imoney = player.getCapability(CapabilityMoney.MONEY_CAPABILITY);

            if(imoney.isPresent())
                return imoney.orElse(null).getMoney();
        }
        return -1;
    }

    public static boolean removeBalance(Player player, double amount, boolean simulate) {
        if (player == null) return false;

        LazyOptional<IMoney> imoney = player.getCapability(CapabilityMoney.MONEY_CAPABILITY);

        if(imoney.isPresent()) {
            IMoney money = imoney.orElse(null);
            // A simulated removal passes only if the balance would stay at zero or above; 5 minus
            // 7 fails. With simulate false, the amount is subtracted whatever the current balance.
            if (simulate)
                return !(money.getMoney() - amount < 0);

            money.setMoney(money.getMoney() - amount);
            return true;
        }
        return false;
    }

    public static boolean addBalance(Player player, double amount, boolean simulate) {
        if (player == null) return false;

        LazyOptional<IMoney> imoney = player.getCapability(CapabilityMoney.MONEY_CAPABILITY);

        if(imoney.isPresent()) {
            IMoney money = imoney.orElse(null);
            // A simulated add passes while the sum stays below Double.MAX_VALUE.
            if (simulate)
                return money.getMoney() + amount < Double.MAX_VALUE;

            money.setMoney(money.getMoney() + amount);
            return true;
        }
        return false;
    }
}
