// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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

    /** The first player to join the integrated server becomes the client's player (PlayerList calls this before the login event). */
    public void playerJoined(ServerPlayer player) {
        if (f_91074_ != null) return;
        server = player.m_20194_();
        f_91073_ = new ClientLevel(player.f_19853_.m_46472_(), player.f_19853_);
        f_91074_ = new LocalPlayer(f_91073_, player.getGameProfile());
        link(player);
        syncFromServer();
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
        if (!f_91073_.m_46472_().equals(player.f_19853_.m_46472_())) f_91073_ = new ClientLevel(player.f_19853_.m_46472_(), player.f_19853_);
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
            syncFromServer();
            f_91073_.tick();
            f_91073_.setGameTime(f_91074_.serverPlayer.f_19853_.m_46467_());
            f_91073_.setDayTime(f_91074_.serverPlayer.f_19853_.getDayTime());
        }
        if (screen != null) screen.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * The client takes what the server has sent it so far: its player (a respawn makes a new one), its
     * dimension, position, health, game mode and inventory, the open menu's slots and carried stack,
     * and the other entities of its level as client copies under the server's numbers. The host runs
     * it each client tick and before a client-bound message or menu is handled, as the game's packets
     * arrive in order.
     */
    public void syncFromServer() {
        if (f_91074_ == null) return;
        ServerPlayer sp = server.m_6846_().m_11259_(f_91074_.m_142081_());
        if (sp == null) return;
        if (sp != f_91074_.serverPlayer || !f_91073_.m_46472_().equals(sp.f_19853_.m_46472_())) link(sp);
        LocalPlayer p = f_91074_;
        follow(p, sp);
        p.setGameMode(sp.getGameMode());
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = sp.m_150109_().m_8020_(i);
            if (!ItemStack.m_41746_(inv.m_8020_(i), stack)) inv.m_6836_(i, stack.m_41777_());
        }
        inv.f_35977_ = sp.m_150109_().f_35977_;
        syncEntities(sp.f_19853_);
        AbstractContainerMenu menu = p.f_36096_, serverMenu = sp.f_36096_;
        if (menu.containerId != serverMenu.containerId || menu.f_38839_.size() != serverMenu.f_38839_.size()) return;
        for (int i = 0; i < menu.f_38839_.size(); i++) {
            ItemStack stack = serverMenu.m_38853_(i).m_7993_();
            if (!ItemStack.m_41746_(menu.m_38853_(i).m_7993_(), stack)) menu.m_38853_(i).m_5852_(stack.m_41777_());
        }
        if (!ItemStack.m_41746_(menu.m_142621_(), serverMenu.m_142621_())) menu.setCarried(serverMenu.m_142621_().m_41777_());
    }

    /** Each other entity of the server level gets a client copy (spawned from its saved data without Forge's part); copies of gone entities go. */
    private void syncEntities(Level serverLevel) {
        Set<Integer> seen = new HashSet<>();
        for (Entity e : serverLevel.getAllEntities()) {
            if (e.m_142049_() == f_91074_.m_142049_()) continue;
            seen.add(e.m_142049_());
            Entity copy = f_91073_.m_6815_(e.m_142049_());
            if (copy == null) {
                copy = e instanceof Player player ? new RemotePlayer(f_91073_, player.getGameProfile()) : e.m_6095_().create(f_91073_);
                if (copy == null) continue;
                CompoundTag data = e.saveWithoutId(new CompoundTag());
                data.m_128473_("ForgeCaps");
                data.m_128473_("ForgeData");
                copy.load(data);
                copy.setId(e.m_142049_());
                f_91073_.m_7967_(copy);
            }
            follow(copy, e);
        }
        for (Entity copy : f_91073_.getAllEntities()) if (copy != f_91074_ && !seen.contains(copy.m_142049_())) f_91073_.removeEntity(copy);
    }

    /** Position, rotation, entity data and health as the server's entity has them. */
    private static void follow(Entity copy, Entity e) {
        copy.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
        copy.m_146922_(e.m_146908_());
        copy.m_146926_(e.m_146909_());
        copy.m_20088_().assignValues(e.m_20088_());
        if (copy instanceof LivingEntity living && e instanceof LivingEntity source) living.m_21153_(source.m_21223_());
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
            Class<?> type = w.getClass();
            while (type.isAnonymousClass()) type = type.getSuperclass();
            String line = "  " + i + ": " + type.getSimpleName() + (label.isEmpty() ? "" : " \"" + label + "\"");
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
        if (screen != null) screen.mouseReleased(x, y, 0);
        return taken;
    }

    /** Turns the mouse wheel over widget n of the open screen. False when nothing took it. */
    public boolean scroll(int n, double delta) {
        AbstractWidget w = widget(n);
        return screen.m_6050_(w.f_93620_ + w.f_93618_ / 2.0, w.f_93621_ + w.f_93619_ / 2.0, delta);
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
        syncFromServer();
        return true;
    }

    private AbstractWidget widget(int n) {
        if (screen == null) throw new IllegalStateException("no screen open");
        if (n < 0 || n >= screen.children().size()) throw new IllegalArgumentException("no widget " + n + " on " + screen.getTitle().getString());
        return screen.children().get(n);
    }
}
