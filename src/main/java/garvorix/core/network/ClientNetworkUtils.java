/*
 * Gives packet handlers the client's world or player, each wrapped in Optional. Both methods
 * return empty when the context was received on the server side, and also when the client field
 * they read is null, so a caller only needs an isEmpty check.
 */
package garvorix.core.network;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public final class ClientNetworkUtils {

    public static Optional<Level> getClientWorld(NetworkEvent.Context context) {
        if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
            return Optional.ofNullable(Minecraft.m_91087_().f_91073_);
        }
        else {
            return Optional.empty();
        }
    }

    public static Optional<Player> getClientPlayer(NetworkEvent.Context context) {
        if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
            return Optional.ofNullable(Minecraft.m_91087_().f_91074_);
        }
        else {
            return Optional.empty();
        }
    }
}
