// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraftforge.client.event.ScreenOpenEvent;
import net.minecraftforge.client.gui.ForgeIngameGui;
import net.minecraftforge.common.MinecraftForge;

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

    /** Runs one frame: the HUD, then the open screen. Returns the text the frame drew. */
    public List<String> render(int mouseX, int mouseY) {
        f_91062_.drawnText.clear();
        PoseStack poseStack = new PoseStack();
        gui.render(poseStack, frameTime);
        if (screen != null) screen.m_6305_(poseStack, mouseX, mouseY, frameTime);
        return List.copyOf(f_91062_.drawnText);
    }
}
