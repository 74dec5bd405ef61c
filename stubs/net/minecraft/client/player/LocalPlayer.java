// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

/**
 * The client's player. serverPlayer is the integrated server's player it stands for: menu clicks and
 * container closes reach it as the game's packets would.
 */
public class LocalPlayer extends Player {
    @Nullable public Player serverPlayer;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, BlockPos.f_121853_, 0, profile); }

    /** Clicks the client menu, then the server player's open menu. */
    public void handleInventoryMouseClick(int slotId, int button, ClickType clickType) {
        f_36096_.m_150399_(slotId, button, clickType, this);
        if (serverPlayer != null) serverPlayer.f_36096_.m_150399_(slotId, button, clickType, serverPlayer);
    }

    @Override
    public void m_6915_() {
        if (serverPlayer != null) serverPlayer.m_6915_();
        clientSideCloseContainer();
    }

    /** Closes the client menu and its screen; the server's close of the same container ends here. */
    public void clientSideCloseContainer() {
        super.m_6915_();
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.screen != null) mc.setScreen(null);
    }
}
