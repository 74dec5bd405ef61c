// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ClientRegistry;
import net.minecraftforge.client.event.FOVModifierEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ScreenOpenEvent;
import net.minecraftforge.client.gui.ForgeIngameGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The client: its player and level, font, window, the open screen and the HUD. Made once by the host in client dist. */
public class Minecraft {
    private static Minecraft instance;
    @Nullable public LocalPlayer f_91074_;
    @Nullable public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final Camera camera = new Camera();
    public final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(f_91066_, camera);
    public final ForgeIngameGui gui = new ForgeIngameGui(this);
    private final Window window = new Window(480, 270);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    @Nullable public Screen screen;
    public float frameTime;
    // The integrated server the client's player plays on (none before the first player joins).
    @Nullable private MinecraftServer server;
    // What the last frame's world part worked out: the field-of-view modifier and the first-person hands drawn.
    public float fovModifier = 1.0f;
    public final List<InteractionHand> handsDrawn = new ArrayList<>();

    public Minecraft() { instance = this; }

    public static Minecraft m_91087_() { return instance; }

    public ItemRenderer m_91291_() { return itemRenderer; }

    public Window m_91268_() { return window; }

    public float m_91296_() { return frameTime; }

    /** Posts ScreenOpenEvent; unless cancelled, the old screen is removed and the new one (possibly replaced by a listener) is initialised. */
    public void setScreen(@Nullable Screen next) {
        ScreenOpenEvent event = new ScreenOpenEvent(next);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        next = event.getScreen();
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.m_6575_(this, window.m_85441_(), window.m_85442_());
    }

    /** Runs one frame: the world (field of view, first-person hands), the HUD, then the open screen. Returns the text the frame drew. */
    public List<String> render(int mouseX, int mouseY) {
        f_91062_.drawnText.clear();
        PoseStack poseStack = new PoseStack();
        if (f_91074_ != null) renderWorld(poseStack);
        gui.render(poseStack, frameTime);
        if (screen != null) screen.m_6305_(poseStack, mouseX, mouseY, frameTime);
        return List.copyOf(f_91062_.drawnText);
    }

    private void renderWorld(PoseStack poseStack) {
        FOVModifierEvent fov = new FOVModifierEvent(f_91074_, 1.0f);
        MinecraftForge.EVENT_BUS.post(fov);
        fovModifier = fov.getNewfov();
        handsDrawn.clear();
        for (InteractionHand hand : InteractionHand.values()) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, frameTime, f_91074_.m_21120_(hand)))) handsDrawn.add(hand);
        }
    }

    // The session with the integrated server.

    @Nullable
    public MinecraftServer getSingleplayerServer() { return server; }

    /** The first player to join the integrated server becomes the client's player (PlayerList calls this before the login event). */
    public void playerJoined(ServerPlayer player) {
        if (f_91074_ != null) return;
        server = player.m_20194_();
        f_91073_ = new ClientLevel(player.f_19853_.m_46472_());
        f_91074_ = new LocalPlayer(f_91073_, player.getGameProfile());
        link(player);
        followServer();
    }

    /** The client leaves the server: its screen closes, its player and level go. */
    public void clearLevel() {
        if (screen != null) setScreen(null);
        f_91074_ = null;
        f_91073_ = null;
        server = null;
    }

    /** The client's player stands for this server player: same entity number, in a client level of the same dimension. */
    private void link(ServerPlayer player) {
        f_91073_.removeEntity(f_91074_);
        if (!f_91073_.m_46472_().equals(player.f_19853_.m_46472_())) f_91073_ = new ClientLevel(player.f_19853_.m_46472_());
        f_91074_.serverPlayer = player;
        f_91074_.setId(player.m_142049_());
        f_91073_.m_7967_(f_91074_);
    }

    /**
     * One client tick (the integrated server runs it after each of its ticks): ClientTickEvent START;
     * the client takes what the server sends it; its level, and so its player, ticks; the open screen
     * ticks; ClientTickEvent END, where the mod reads its key mappings.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) {
            followServer();
            f_91073_.tick();
            f_91073_.setGameTime(f_91074_.serverPlayer.f_19853_.m_46467_());
            f_91073_.setDayTime(f_91074_.serverPlayer.f_19853_.getDayTime());
        }
        if (screen != null) screen.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** What the server keeps its client told of: the player (a respawn makes a new one), its dimension, position, health, game mode, inventory, and the open menu's slots and carried stack. */
    private void followServer() {
        ServerPlayer sp = server.m_6846_().m_11259_(f_91074_.m_142081_());
        if (sp == null) return;
        if (sp != f_91074_.serverPlayer || !f_91073_.m_46472_().equals(sp.f_19853_.m_46472_())) link(sp);
        LocalPlayer p = f_91074_;
        p.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        p.m_146922_(sp.m_146908_());
        p.m_146926_(sp.m_146909_());
        p.m_21153_(sp.m_21223_());
        p.setGameMode(sp.getGameMode());
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = sp.m_150109_().m_8020_(i);
            if (!ItemStack.m_41746_(inv.m_8020_(i), stack)) inv.m_6836_(i, stack.m_41777_());
        }
        inv.f_35977_ = sp.m_150109_().f_35977_;
        AbstractContainerMenu menu = p.f_36096_, serverMenu = sp.f_36096_;
        if (menu.containerId != serverMenu.containerId || menu.f_38839_.size() != serverMenu.f_38839_.size()) return;
        for (int i = 0; i < menu.f_38839_.size(); i++) {
            ItemStack stack = serverMenu.m_38853_(i).m_7993_();
            if (!ItemStack.m_41746_(menu.m_38853_(i).m_7993_(), stack)) menu.m_38853_(i).m_5852_(stack.m_41777_());
        }
        if (!ItemStack.m_41746_(menu.m_142621_(), serverMenu.m_142621_())) menu.setCarried(serverMenu.m_142621_().m_41777_());
    }

    // Input in the world.

    /** A mouse button pressed in the world (0 attack, 1 use item, 2 pick block); the caller acts unless the returned event is cancelled, and swings the hand if it says so. */
    public InputEvent.ClickInputEvent clickInput(int button) {
        InputEvent.ClickInputEvent event = new InputEvent.ClickInputEvent(button, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** The mouse wheel turned in the world: unless a listener cancels it, the hotbar selection moves one slot against the turn (and the server is told). */
    public boolean scrollInput(double delta) {
        if (delta == 0 || MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollEvent(delta, 0, 0))) return false;
        Inventory inv = f_91074_.m_150109_();
        inv.f_35977_ = Math.floorMod(inv.f_35977_ - (int) Math.signum(delta), 9);
        f_91074_.serverPlayer.m_150109_().f_35977_ = inv.f_35977_;
        return true;
    }

    // The client verbs of the console host: what the client's user sees and does.

    /** The open screen: its title, its widgets numbered from 0 with their labels, then the text of one rendered frame. */
    public List<String> screenText() {
        if (screen == null) return List.of("no screen open");
        List<String> lines = new ArrayList<>();
        lines.add("screen " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        List<AbstractWidget> widgets = screen.children();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            String label = w.m_6035_().getString();
            String line = "  " + i + ": " + w.getClass().getSimpleName() + (label.isEmpty() ? "" : " \"" + label + "\"");
            if (w instanceof EditBox box) line += " = \"" + box.m_94155_() + "\"";
            if (!w.f_93624_) line += " (hidden)";
            else if (!w.f_93623_) line += " (inactive)";
            lines.add(line);
        }
        lines.add("frame:");
        for (String text : render(-1, -1)) lines.add("  " + text);
        return lines;
    }

    /** The text of one rendered frame of the HUD overlays. */
    public List<String> hudText() {
        f_91062_.drawnText.clear();
        gui.render(new PoseStack(), frameTime);
        return List.copyOf(f_91062_.drawnText);
    }

    /** Presses widget n of the open screen: the left button goes down and up at its centre. False when no widget took the click. */
    public boolean press(int n) {
        AbstractWidget w = widget(n);
        double x = w.f_93620_ + w.f_93618_ / 2.0, y = w.f_93621_ + w.f_93619_ / 2.0;
        boolean taken = screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
        return taken;
    }

    /** Clicks edit box n of the open screen, then types text into the focused widget one character at a time. */
    public void type(int n, String text) {
        if (!(widget(n) instanceof EditBox)) throw new IllegalArgumentException("widget " + n + " is no edit box");
        press(n);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    /** Presses the key mapping (by name or key code), then runs a client tick so the mod reads it. False when no mapping has that name. */
    public boolean key(String name) {
        KeyMapping key = ClientRegistry.getKeyBinding(name);
        if (key == null) return false;
        key.click();
        tick();
        return true;
    }

    /** Clicks a slot of the open container screen (slot -999 is outside it); the client then takes the server's slots. False when no container screen is open. */
    public boolean clickSlot(int slotId, int button, ClickType clickType) {
        if (!(screen instanceof AbstractContainerScreen<?> containerScreen)) return false;
        containerScreen.clickSlot(slotId, button, clickType);
        if (f_91074_ != null) followServer();
        return true;
    }

    private AbstractWidget widget(int n) {
        if (screen == null) throw new IllegalStateException("no screen open");
        if (n < 0 || n >= screen.children().size()) throw new IllegalArgumentException("no widget " + n + " on " + screen.getTitle().getString());
        return screen.children().get(n);
    }
}
