/*
 * Client-side Forge handlers that enforce the stunned and handcuffed effects on the local player
 * through the checks in MobEffectEvents. While either effect is active, the inventory screen
 * cannot open, mouse scrolling is cancelled and clicks do not swing the hand. Handcuffs also hide
 * the first-person hand and pin the field of view. Stun draws a faint white overlay that fades
 * over its final 20 ticks and spawns particles around the stunned player on each tick event.
 */
package garvorix.core.mob_effect;

import garvorix.DBRegistry;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.FOVModifierEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ScreenOpenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MobEffectClientEvents
{
    @SubscribeEvent
    public static void onOpenScreen(ScreenOpenEvent event)
    {
        Minecraft mc = Minecraft.m_91087_();
        // Only the player inventory screen is blocked; other screen types still open.
        if (MobEffectEvents.isStunnedOrHandcuffed(mc.f_91074_) && event.getScreen() instanceof InventoryScreen)
        {
            event.setCanceled(true);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @SubscribeEvent
    public static void onRenderScreen(RenderGameOverlayEvent.Post event)
    {
        Minecraft mc = Minecraft.m_91087_();
        if (null == mc.f_91074_) { return; }
        MobEffectInstance stunnedEffect;
        if
        (
                (stunnedEffect = mc.f_91074_.m_21124_(DBRegistry.MobEffectReg.STUNNED.get())) != null
                && (int)stunnedEffect.m_19557_() > 0
        )
        {
            float fadeTime = 20;
            // Remaining ticks plus the value from mc.m_91296_(), held between 0 and fadeTime, so
            // the overlay stays at full strength and starts to fade only in the last 20 ticks.
            float duration = (float)Mth.m_14008_((int)stunnedEffect.m_19557_() + mc.m_91296_(), 0, fadeTime);
            int width = mc.m_91268_().m_85441_();
            int height = mc.m_91268_().m_85442_();

            // Alpha peaks at 15 out of 255, so the flash is always faint: 10 remaining ticks plus
            // 0.5 gives 10.5 * 15 / 20 = 7.875, rounded up to 8 and shifted into the top byte.
            int alpha = (Mth.m_14167_(duration * 15 / fadeTime) << 24) & 0xFF_000000;
            int color = 0xFF_FF_FF | alpha;
            // Paints the rectangle from (0, 0) to width by height in white with that alpha.
            AbstractContainerScreen.m_93172_(event.getMatrixStack(), 0, 0, width, height, color);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event)
    {
        Minecraft mc = Minecraft.m_91087_();
        if (null == mc.f_91074_) { return; }
        if (MobEffectEvents.isHandcuffed(mc.f_91074_)) { event.setCanceled(true); }
    }

    @SuppressWarnings("ConstantConditions")
    @SubscribeEvent
    public static void onClickInput(InputEvent.ClickInputEvent event)
    {
        Minecraft mc = Minecraft.m_91087_();
        if ((event.isAttack() || event.isUseItem()) && MobEffectEvents.isStunnedOrHandcuffed(mc.f_91074_))
        {
            // Only the swing animation is stopped; the attack or use itself is not cancelled here.
            event.setSwingHand(false);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollEvent event)
    {
        Minecraft mc = Minecraft.m_91087_();
        if (MobEffectEvents.isStunnedOrHandcuffed(mc.f_91074_)) { event.setCanceled(true); }
    }

    /**
     * LOW priority runs after handlers at normal and higher priority, so the fixed value of 1
     * overrides their changes.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFOV(FOVModifierEvent event)
    {
        // Force FOV to be 1 while under handcuffed effects.
        if (MobEffectEvents.isHandcuffed(event.getEntity())) { event.setNewfov(1F); }
    }

    @SuppressWarnings("ConstantConditions")
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Each stunned tick event spawns one particle at a random point: x and z within plus or
        // minus m_20205_() of the position, and y up to m_20206_() above it. For example, a value
        // of 0.6 spreads x over -0.6 to 0.6.
        if (MobEffectEvents.isStunned(event.player))
        {
            Vec3 pos = event.player.m_20182_();
            Random random = event.player.m_21187_();
            event.player.f_19853_.m_7106_
            (
                    ParticleTypes.f_175830_,
                    pos.m_7096_() + (random.nextDouble() - 0.5) * 2 * event.player.m_20205_(),
                    pos.m_7098_() + random.nextDouble() * event.player.m_20206_(),
                    pos.m_7094_() + (random.nextDouble() - 0.5) * 2 * event.player.m_20205_(),
                    0, 0, 0
            );
        }
    }
}
