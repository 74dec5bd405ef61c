// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * Base of entities, item stacks, block entities and chunks: gatherCapabilities posts
 * AttachCapabilitiesEvent for the base class and keeps the providers attached; getCapability asks
 * the parent (an item's own provider) first, then each attached provider in order.
 */
public abstract class CapabilityProvider<B extends CapabilityProvider<B>> implements ICapabilityProvider {
    private static final String PARENT = "Parent";

    private final Class<B> baseClass;
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();
    private ICapabilityProvider parent;
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) {
        this.baseClass = baseClass;
    }

    protected final void gatherCapabilities() {
        gatherCapabilities(null);
    }

    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities(@Nullable ICapabilityProvider parent) {
        this.parent = parent;
        caps.clear();
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps.putAll(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (!valid) return LazyOptional.empty();
        if (parent != null) {
            LazyOptional<T> found = parent.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        for (ICapabilityProvider provider : caps.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        // Unlike Forge, this stub never runs invalidation listeners when invalidateCaps is called,
        // because AttachCapabilitiesEvent here offers no way to add them.
        return LazyOptional.empty();
    }

    public void invalidateCaps() {
        valid = false;
    }

    public void reviveCaps() {
        valid = true;
    }

    /** Each serializable provider's data under its id (the parent's under "Parent"). */
    public final CompoundTag serializeCaps() {
        // An empty tag comes back even when nothing was attached, where Forge gives null because
        // it keeps no capability dispatcher then.
        CompoundTag tag = new CompoundTag();
        if (parent instanceof INBTSerializable<?> s) tag.m_128365_(PARENT, s.serializeNBT());
        caps.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> s) tag.m_128365_(id.toString(), s.serializeNBT());
        });
        return tag;
    }

    @SuppressWarnings("unchecked")
    public final void deserializeCaps(CompoundTag tag) {
        if (parent instanceof INBTSerializable<?> s && tag.m_128441_(PARENT)) ((INBTSerializable<Tag>) s).deserializeNBT(tag.m_128423_(PARENT));
        caps.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> s && tag.m_128441_(id.toString()))
                ((INBTSerializable<Tag>) s).deserializeNBT(tag.m_128423_(id.toString()));
        });
    }
}
