// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.common.capabilities;

/** One per capability type, found by CapabilityManager.get; usable once RegisterCapabilitiesEvent registered its class. */
public class Capability<T> {
    private final String name;
    boolean registered;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
