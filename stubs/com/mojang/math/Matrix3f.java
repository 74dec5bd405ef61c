// Stand-in for the host (Minecraft/Forge), not the real class.
package com.mojang.math;

public class Matrix3f {
    final float[] m = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public Matrix3f() {}

    public Matrix3f(Matrix3f other) { System.arraycopy(other.m, 0, m, 0, 9); }
}
