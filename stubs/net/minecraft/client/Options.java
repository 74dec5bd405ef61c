// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.client;

public class Options {
    public boolean f_92125_;
    public double f_92068_ = 70;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType m_92176_() { return cameraType; }
}
