// Stand-in for the host (Minecraft/Forge), not the real class.
package com.mojang.math;

import net.minecraft.world.phys.Vec3;

public class Vector3f {
    private final float x, y, z;

    public Vector3f(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public Vector3f(Vec3 v) { this((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_); }

    public float x() { return x; }

    public float y() { return y; }

    public float z() { return z; }
}
