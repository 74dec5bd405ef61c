// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.network;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class NetworkHooks {
    private static int containerCounter;
    // Where every menu a player opens is reported with its title (the console host prints it).
    public static BiConsumer<ServerPlayer, Component> menuSink = (player, title) -> {};

    /** Nothing travels over a network here; the host adds entities to levels itself. */
    public static Packet<?> getEntitySpawningPacket(Entity entity) {
        return null;
    }

    public static void openGui(ServerPlayer player, MenuProvider containerSupplier) {
        openGui(player, containerSupplier, buf -> {});
    }

    /**
     * Closes the player's open menu, makes the server menu and, in client dist, the client's menu
     * from its MenuType, reading the very buffer extraDataWriter filled, and shows its screen when
     * the player is the client's; then PlayerContainerEvent.Open is posted.
     */
    public static void openGui(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        player.m_6915_();
        containerCounter = containerCounter % 100 + 1;
        int windowId = containerCounter;
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = containerSupplier.createMenu(windowId, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        if (FMLEnvironment.dist.isClient()) openClientMenu(player, menu.getType(), windowId, extraData, containerSupplier.getDisplayName());
        menuSink.accept(player, containerSupplier.getDisplayName());
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
    }

    private static void openClientMenu(ServerPlayer player, MenuType<?> type, int windowId, FriendlyByteBuf extraData, Component title) {
        // What the server sent before this arrives first.
        Minecraft.m_91087_().syncFromServer();
        Player client = Minecraft.m_91087_().f_91074_;
        if (client == null || !client.m_142081_().equals(player.m_142081_())) return;
        AbstractContainerMenu menu = type.create(windowId, client.m_150109_(), extraData);
        client.f_36096_ = menu;
        MenuScreens.open(type, menu, title);
    }
}
