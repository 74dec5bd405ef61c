package garvorix.client.menu;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraftforge.client.gui.ForgeIngameGui;
import net.minecraftforge.client.gui.IIngameOverlay;

/**
 * One line at the top centre of the HUD naming the zones nearest the player, as the server last
 * sent them.
 */
public class NearbyZoneOverlay implements IIngameOverlay
{
    private static Component text = TextComponent.f_131282_;

    public static void setText(Component text)
    {
        NearbyZoneOverlay.text = text;
    }

    public void render(ForgeIngameGui gui, PoseStack poseStack, float partialTick, int width, int height)
    {
        if (text.getString().isEmpty())
            return;
        Font font = Minecraft.m_91087_().f_91062_;
        font.m_92889_(poseStack, text, (width - font.m_92852_(text)) / 2.0f, 4, 0xFFFFFF);
    }
}
