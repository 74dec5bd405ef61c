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
        // Nothing is drawn when the owner is not a Player, and the super call is skipped as well.
        if (!(entity.m_37282_() instanceof Player player)) return;
        // Pushed only after the early return, so every push here is matched by the pop below.
        poseStack.m_85836_();
        // Side sign: +1 for a RIGHT arm, -1 otherwise; it flips when the stack from m_21205_ is
        // not the taser.
        int i = player.m_5737_() == HumanoidArm.RIGHT ? 1 : -1;
        ItemStack itemstack = player.m_21205_();
        if (!itemstack.m_150930_(DBRegistry.ItemReg.TASER.get())) {
            i = -i;
        }

        float f3 = Mth.m_14179_(partial, player.f_20884_, player.f_20883_) * ((float)Math.PI / 180F);
        double d0 = Mth.m_14031_(f3);
        double d1 = Mth.m_14089_(f3);
        // Sideways offset of the line's anchor: plus or minus 0.35 depending on the side sign.
        double d3 = (double)i * 0.35D;
        double d5 = (double)-0.15F;
        double d6;
        double d7;
        double d8;
        float f4;
        if (!(this.f_114476_.f_114360_ == null || this.f_114476_.f_114360_.m_92176_().m_90612_()) || player != Minecraft.m_91087_().f_91074_) {
            d6 = Mth.m_14139_((double)partial, player.f_19854_, player.m_20185_()) - d1 * d3 - d0 * 0.8D;
            d7 = player.f_19855_ + (double)player.m_20192_() + (player.m_20186_() - player.f_19855_) * (double)partial - 0.45D;
            d8 = Mth.m_14139_((double)partial, player.f_19856_, player.m_20189_()) - d0 * d3 + d1 * 0.8D;
            f4 = player.m_6047_() ? -0.1875F : 0.0F;
        } else {
            // The offset is scaled by 960 divided by f_92068_; for a value of 70 that gives about
            // 13.7.
            double d9 = 960.0D / (double)this.f_114476_.f_114360_.f_92068_;
            Vec3 vec3 = this.f_114476_.f_114358_.m_167684_().m_167695_((float)i * 0.525F, -0.1F);
            vec3 = vec3.m_82490_(d9);

            d6 = Mth.m_14139_((double)partial, player.f_19854_, player.m_20185_()) + vec3.f_82479_;
            d7 = Mth.m_14139_((double)partial, player.f_19855_, player.m_20186_()) + vec3.f_82480_;
            d8 = Mth.m_14139_((double)partial, player.f_19856_, player.m_20189_()) + vec3.f_82481_;
            f4 = player.m_20192_();
        }

        // The projectile end is lifted by 0.25 in y.
        double d10 = Mth.m_14139_((double)partial, entity.f_19854_, entity.m_20185_());
        double d11 = Mth.m_14139_((double)partial, entity.f_19855_, entity.m_20186_()) + 0.25D;
        double d12 = Mth.m_14139_((double)partial, entity.f_19856_, entity.m_20189_());
        // The offsets run from the projectile to the anchor on the player, so the pose at the
        // projectile's position is the origin.
        float f6 = (float)(d6 - d10);
        float f7 = (float)(d7 - d11) + f4 + (float)d5;
        float f8 = (float)(d8 - d12);
        VertexConsumer vertexconsumer = bufferSource.m_6299_(RenderType.m_173247_());
        PoseStack.Pose posestack$pose = poseStack.m_85850_();

        // j runs to 16 inclusive so the last vertex lands exactly on the anchor (t = 1); its
        // normal then uses the step to 17/16.
        for(int j = 0; j <= 16; ++j) {
            stringVertex(f6, f7, f8, vertexconsumer, posestack$pose, (float)j / 16.0F, (float)(j + 1) / 16.0F);
        }

        poseStack.m_85849_();
        super.m_7392_(entity, renderOffsetX, partial, poseStack, bufferSource, packedLight);

    }

    /**
     * Emits one vertex at fraction startPercent of the way to (x, y, z), with a unit normal
     * pointing towards the point at endPercent.
     */
    public static void stringVertex(float x, float y, float z, VertexConsumer consumer, PoseStack.Pose pose, float startPercent, float endPercent) {
        float x1 = x * startPercent;
        // y follows (t² + t) / 2, which is 0 at t = 0 and 1 at t = 1 but only 0.375 at t = 0.5, so
        // the line sags below a straight path.
        float y1 = y * (startPercent * startPercent + startPercent) * 0.5F + 0.25F;
        float z1 = z * startPercent;
        float x2 = x * endPercent - x1;
        // The +0.25 is added to both points, so it cancels out of the direction.
        float y2 = y * (endPercent * endPercent + endPercent) * 0.5F + 0.25F - y1;
        float z2 = z * endPercent - z1;
        float f = Mth.m_14116_(x2 * x2 + y2 * y2 + z2 * z2);
        x2 /= f;
        y2 /= f;
        z2 /= f;
        consumer.m_85982_(pose.m_85861_(), x1, y1, z1).m_6122_(255, 255, 255, 255).m_85977_(pose.m_85864_(), x2, y2, z2).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(TaserProjectile entity) {
        return TEXTURE;
    }
}
