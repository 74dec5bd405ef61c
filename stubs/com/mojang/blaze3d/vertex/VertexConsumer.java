// Stand-in for blaze3d, not the real class.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix3f;
import com.mojang.math.Matrix4f;

public interface VertexConsumer {
    /**
     * Abstract in this stub; in the game this is a default method that applies the matrix itself.
     */
    VertexConsumer m_85982_(Matrix4f pose, float x, float y, float z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    VertexConsumer m_85977_(Matrix3f normal, float x, float y, float z);

    void m_5752_();
}
