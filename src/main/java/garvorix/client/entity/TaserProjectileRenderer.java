/*
 * Draws a line from a taser projectile back to the hand of the player who fired it. Each frame it
 * works out an anchor near the shooter's hand. From body yaw it uses a fixed offset for other
 * players or a non-first-person view, and for the local player in first person it uses a point on
 * the camera's near plane. It interpolates both ends by the partial tick and emits 17 points of a
 * sagging line strip through stringVertex, with both ends relative to the projectile's position.
 */
package garvorix.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import garvorix.DBRegistry;
import garvorix.core.entity.TaserProjectile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class TaserProjectileRenderer extends EntityRenderer<TaserProjectile> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("null");
    private static final double VIEW_BOBBING_SCALE = 960.0;

    public TaserProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(TaserProjectile entity, float renderOffsetX, float partial, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Projectiles whose owner is not a player draw nothing, not even the superclass part at
        // the end.
        if (!(entity.m_37282_() instanceof Player player)) return;
        poseStack.m_85836_();
        // side is +1 for a right main arm and -1 otherwise; it flips when the main-hand stack is
        // not the taser, so the line attaches to the other hand.
        int side = player.m_5737_() == HumanoidArm.RIGHT ? 1 : -1;
        ItemStack itemstack = player.m_21205_();
        if (!itemstack.m_150930_(DBRegistry.ItemReg.TASER.get())) {
            side = -side;
        }

        // Body yaw is interpolated between the previous and current tick and converted from
        // degrees to radians.
        float bodyAngle = Mth.m_14179_(partial, player.f_20884_, player.f_20883_) * ((float)Math.PI / 180F);
        double sin = Mth.m_14031_(bodyAngle);
        double cos = Mth.m_14089_(bodyAngle);
        double sideOffset = side * 0.35D;
        double lineYOffset = -0.15F;
        double anchorX;
        double anchorY;
        double anchorZ;
        float anchorYOffset;
        // The world-space path runs when the options exist and the camera is not first person, or
        // when the player is not the local player; otherwise the anchor comes from the camera.
        if (!(this.f_114476_.f_114360_ == null || this.f_114476_.f_114360_.m_92176_().m_90612_()) || player != Minecraft.m_91087_().f_91074_) {
            // With yaw converted this way, (-sin, cos) points ahead of the body, so the anchor
            // sits 0.8 forward and 0.35 to the chosen side, at eye height minus 0.45, and
            // crouching lowers it 0.1875 more.
            anchorX = Mth.m_14139_(partial, player.f_19854_, player.m_20185_()) - cos * sideOffset - sin * 0.8D;
            anchorY = player.f_19855_ + player.m_20192_() + (player.m_20186_() - player.f_19855_) * partial - 0.45D;
            anchorZ = Mth.m_14139_(partial, player.f_19856_, player.m_20189_()) - sin * sideOffset + cos * 0.8D;
            anchorYOffset = player.m_6047_() ? -0.1875F : 0.0F;
        } else {
            // The near-plane offset is tiny, so it is scaled up by 960 over the field of view: at
            // a field of view of 70 that is about 13.7.
            double fovScale = 960.0D / this.f_114476_.f_114360_.f_92068_;
            Vec3 handOffset = this.f_114476_.f_114358_.m_167684_().m_167695_(side * 0.525F, -0.1F);
            handOffset = handOffset.m_82490_(fovScale);

            anchorX = Mth.m_14139_(partial, player.f_19854_, player.m_20185_()) + handOffset.f_82479_;
            anchorY = Mth.m_14139_(partial, player.f_19855_, player.m_20186_()) + handOffset.f_82480_;
            anchorZ = Mth.m_14139_(partial, player.f_19856_, player.m_20189_()) + handOffset.f_82481_;
            // anchorY above starts from the feet position, so eye height is added to bring the
            // anchor up to the camera.
            anchorYOffset = player.m_20192_();
        }

        double shotX = Mth.m_14139_(partial, entity.f_19854_, entity.m_20185_());
        // The projectile end is raised 0.25 before the difference is taken.
        double shotY = Mth.m_14139_(partial, entity.f_19855_, entity.m_20186_()) + 0.25D;
        double shotZ = Mth.m_14139_(partial, entity.f_19856_, entity.m_20189_());
        float dx = (float)(anchorX - shotX);
        // dx, dy, dz point from the projectile to the anchor; the pose stack is not translated, so
        // vertices are relative to the projectile's render origin.
        float dy = (float)(anchorY - shotY) + anchorYOffset + (float)lineYOffset;
        float dz = (float)(anchorZ - shotZ);
        VertexConsumer vertexconsumer = bufferSource.m_6299_(RenderType.m_173247_());
        PoseStack.Pose pose = poseStack.m_85850_();

        // j runs 0 to 16, so 17 points at t = 0, 1/16, ..., 1 form 16 segments; the end fraction
        // only shapes each point's normal.
        for(int j = 0; j <= 16; ++j) {
            stringVertex(dx, dy, dz, vertexconsumer, pose, j / 16.0F, (j + 1) / 16.0F);
        }

        // The pose is popped before super so the superclass sees the stack as it was passed in.
        poseStack.m_85849_();
        super.m_7392_(entity, renderOffsetX, partial, poseStack, bufferSource, packedLight);

    }

    /**
     * Emits one line point at fraction startPercent. x and z grow linearly, while y follows
     * y*(t*t+t)/2, which reaches full y at t = 1 but only 0.375*y at t = 0.5, so the line sags
     * below straight. With dy = 2 and t = 0.5 the point sits at 1.0 instead of 1.25 (both
     * including the 0.25 lift). The normal is the unit direction to the point at endPercent, and
     * the 0.25 lift cancels out of it.
     */
    public static void stringVertex(float x, float y, float z, VertexConsumer consumer, PoseStack.Pose pose, float startPercent, float endPercent) {
        float x1 = x * startPercent;
        float y1 = y * (startPercent * startPercent + startPercent) * 0.5F + 0.25F;
        float z1 = z * startPercent;
        float x2 = x * endPercent - x1;
        float y2 = y * (endPercent * endPercent + endPercent) * 0.5F + 0.25F - y1;
        float z2 = z * endPercent - z1;
        float length = Mth.m_14116_(x2 * x2 + y2 * y2 + z2 * z2);
        x2 /= length;
        y2 /= length;
        z2 /= length;
        consumer.m_85982_(pose.m_85861_(), x1, y1, z1).m_6122_(255, 255, 255, 255).m_85977_(pose.m_85864_(), x2, y2, z2).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(TaserProjectile entity) {
        // The line drawing above picks its render type directly and does not read this location.
        return TEXTURE;
    }
}
