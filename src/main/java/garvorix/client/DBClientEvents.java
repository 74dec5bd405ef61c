/*
 * Wires the mod's client side into the game's event buses. register adds the setup and renderer
 * listeners to the mod bus and the tick listener to the Forge bus. Setup then pairs each menu type
 * with its screen, adds the two HUD overlays and registers the two key mappings declared here.
 * Each client tick after that turns buffered presses of those keys into server packets and lets
 * the player's region visualizer add its particles.
 */
package garvorix.client;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.client.entity.NpcRenderer;
import garvorix.client.entity.TaserProjectileRenderer;
import garvorix.client.menu.AtmPinScreen;
import garvorix.client.menu.AtmScreen;
import garvorix.client.menu.CashRegisterEditScreen;
import garvorix.client.menu.CashRegisterScreen;
import garvorix.client.menu.CofferScreen;
import garvorix.client.menu.EvidencePouchScreen;
import garvorix.client.menu.NearbyZoneOverlay;
import garvorix.client.menu.NpcScreen;
import garvorix.client.menu.PocketScreen;
import garvorix.client.menu.PoliceSearchScreen;
import garvorix.client.menu.RadioScreen;
import garvorix.client.menu.ReportOverlay;
import garvorix.client.menu.ShopScreen;
import garvorix.client.menu.WalletScreen;
import garvorix.core.network.DBNetwork;
import garvorix.core.network.ServerBoundOpenEvidencePouchPacket;
import garvorix.core.network.ServerBoundOpenPocketPacket;
import garvorix.module.region.RegionModule;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.ClientRegistry;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.gui.OverlayRegistry;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Joins the client parts to the game: screens for the mod's menus, entity renderers, HUD overlays
 * and the key mappings. Registered in the client dist only.
 */
public final class DBClientEvents
{
    /** Skins of NPCs with slim arms, picked by the NPC's texture id. */
    public static final List<ResourceLocation> NPC_SLIM_TEXTURES = List.of(
            new ResourceLocation(GarvoRix.MODID, "textures/entity/npc/slim_0.png"),
            new ResourceLocation(GarvoRix.MODID, "textures/entity/npc/slim_1.png"));
    /** Skins of NPCs with default arms, picked by the NPC's texture id. */
    public static final List<ResourceLocation> NPC_DEFAULT_TEXTURES = List.of(
            new ResourceLocation(GarvoRix.MODID, "textures/entity/npc/default_0.png"),
            new ResourceLocation(GarvoRix.MODID, "textures/entity/npc/default_1.png"));

    /**
     * The number is the default key code, and the last argument groups both mappings under one
     * category in the controls list; presses are only tracked once onClientSetup has registered
     * the mapping.
     */
    public static final KeyMapping OPEN_POCKET = new KeyMapping("key.garvorix.pocket", 80, "key.categories.garvorix");
    public static final KeyMapping OPEN_EVIDENCE_POUCH = new KeyMapping("key.garvorix.evidence_pouch", 85, "key.categories.garvorix");

    /**
     * Holds only static members, so it is never instantiated.
     */
    private DBClientEvents()
    {
    }

    public static void register()
    {
        // Setup and renderer registration are mod lifecycle events and fire on the mod bus, while
        // client ticks fire on the global Forge bus, so two buses are needed.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(DBClientEvents::onClientSetup);
        modBus.addListener(DBClientEvents::onRegisterRenderers);
        MinecraftForge.EVENT_BUS.addListener(DBClientEvents::onClientTick);
    }

    private static void onClientSetup(FMLClientSetupEvent event)
    {
        // enqueueWork defers the menu-screen pairings so they run on the main thread rather than
        // on the parallel setup worker.
        event.enqueueWork(() -> {
            MenuScreens.register(DBRegistry.MenuReg.POCKET.get(), PocketScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.POLICE_SEARCH.get(), PoliceSearchScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.EVIDENCE_POUCH.get(), EvidencePouchScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.SHOP_MENU.get(), ShopScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.WALLET.get(), WalletScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.NPC.get(), NpcScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.CASH_REGISTER_EDIT.get(), CashRegisterEditScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.CASH_REGISTER.get(), CashRegisterScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.ATM.get(), AtmScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.ATM_PIN.get(), AtmPinScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.RADIO.get(), RadioScreen::new);
            MenuScreens.register(DBRegistry.MenuReg.COFFER.get(), CofferScreen::new);
        });
        // Both overlays are placed on top of the existing HUD layers; the strings name them in the
        // overlay registry.
        OverlayRegistry.registerOverlayTop("Report HUD", new ReportOverlay());
        OverlayRegistry.registerOverlayTop("Nearby Zones", new NearbyZoneOverlay());
        ClientRegistry.registerKeyBinding(OPEN_POCKET);
        ClientRegistry.registerKeyBinding(OPEN_EVIDENCE_POUCH);
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        event.registerEntityRenderer(DBRegistry.EntityReg.NPC.get(), NpcRenderer::new);
        event.registerEntityRenderer(DBRegistry.EntityReg.TASER_BULLET.get(), TaserProjectileRenderer::new);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event)
    {
        // The tick event fires in both the START and END phases; acting in only one of them keeps
        // each press from being handled twice.
        if (event.phase != TickEvent.Phase.END)
            return;
        // consumeClick returns true once per buffered press, so the loop drains every press made
        // since the last tick and sends one packet for each; an if would leave extra presses
        // queued for later ticks.
        while (OPEN_POCKET.consumeClick())
            DBNetwork.CHANNEL.sendToServer(new ServerBoundOpenPocketPacket());
        while (OPEN_EVIDENCE_POUCH.consumeClick())
            DBNetwork.CHANNEL.sendToServer(new ServerBoundOpenEvidencePouchPacket());
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // There may be no player yet, so the visualizer capability is only looked up when one
        // exists; ifPresent then skips a player without it.
        if (player != null)
            player.getCapability(RegionModule.VISUALIZER_CAP).ifPresent(visualizer -> visualizer.addParticles(player));
    }
}
