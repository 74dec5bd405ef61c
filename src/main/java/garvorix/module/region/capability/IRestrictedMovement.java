/*
 * Stores one previously seen position and persists it as NBT; implementors supply only the getter
 * and setter, and the default methods build update, the threshold and serialization on top of
 * them.
 */
package garvorix.module.region.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;

public interface IRestrictedMovement extends INBTSerializable<CompoundTag> {

    ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "restricted_movement");

    String PREV_POS = "PrevPos";
    String X = "x";
    String Y = "y";
    String Z = "z";

    void setPrevPos(Vec3 prevPos);

    Vec3 getPrevPos();

    default boolean hasPrevPos() {
        return getPrevPos() != null;
    }

    /**
     * The first call always records the position; later calls replace it only when m_82557_
     * between the new and stored position exceeds getUpdateDistanceSq(), so smaller moves keep the
     * older point.
     */
    default void update(Vec3 position) {
        if (null == getPrevPos()) {
            setPrevPos(position);
            return;
        }
        if (position.m_82557_(getPrevPos()) > getUpdateDistanceSq())
            setPrevPos(position);
    }

    default double getUpdateDistanceSq() {
        return 4.d;
    }

    @Override
    default CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        Vec3 vec = getPrevPos();
        // With no stored position the tag is left empty, and deserializeNBT then leaves the
        // position unchanged.
        if (null != vec) {
            CompoundTag prevPosTag = new CompoundTag();
            prevPosTag.m_128347_(X, vec.m_7096_());
            prevPosTag.m_128347_(Y, vec.m_7098_());
            prevPosTag.m_128347_(Z, vec.m_7094_());
            tag.m_128365_(PREV_POS, prevPosTag);
        }
        return tag;
    }

    @Override
    default void deserializeNBT(CompoundTag tag) {
        if (tag.m_128441_(PREV_POS)) {
            CompoundTag prevPosTag = tag.m_128469_(PREV_POS);
            double x = prevPosTag.m_128459_(X);
            double y = prevPosTag.m_128459_(Y);
            double z = prevPosTag.m_128459_(Z);
            setPrevPos(new Vec3(x, y, z));
        }
    }
}
