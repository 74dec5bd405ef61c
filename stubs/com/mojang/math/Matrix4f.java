// Stand-in for the host (Minecraft/Forge), not the real class.
package com.mojang.math;

public class Matrix4f {
    final float[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public Matrix4f() {}

    public Matrix4f(Matrix4f other) { System.arraycopy(other.m, 0, m, 0, 16); }
}
