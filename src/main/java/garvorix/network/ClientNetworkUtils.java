/*
 * Returns the client's current level for a packet received on the client, or empty when it arrived
 * on the server or no level is loaded.
 */
package garvorix.network;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

public final class ClientNetworkUtils {

    public static Optional<Level> getClientWorld(NetworkEvent.Context context) {
        if (context.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
            return Optional.ofNullable(Minecraft.m_91087_().f_91073_);
        }
        return Optional.empty();
    }

}
