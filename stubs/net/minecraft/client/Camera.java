// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 forwards = new Vec3(0, 0, 1), left = new Vec3(1, 0, 0), up = new Vec3(0, 1, 0);

    public NearPlane m_167684_() { return new NearPlane(forwards, left, up); }

    public record NearPlane(Vec3 forwards, Vec3 left, Vec3 up) {
        /** The point x to the right and y up from the plane's centre. */
        public Vec3 m_167695_(float x, float y) {
            return new Vec3(forwards.f_82479_ + up.f_82479_ * y - left.f_82479_ * x,
                    forwards.f_82480_ + up.f_82480_ * y - left.f_82480_ * x,
                    forwards.f_82481_ + up.f_82481_ * y - left.f_82481_ * x);
        }
    }
}
