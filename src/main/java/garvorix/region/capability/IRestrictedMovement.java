/*
 * Keeps one stored previous position, which implementers hold through setPrevPos and getPrevPos,
 * and supplies default logic on top of that pair. update refreshes the stored position only on the
 * first call or after a large enough move. serializeNBT and deserializeNBT persist the position as
 * a nested tag of three doubles.
 */
package garvorix.region.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Defines behavior for a super class to be used for a capability for restricting player movement.
 * 
 */
public interface IRestrictedMovement extends INBTSerializable<CompoundTag> {
    
    public static final ResourceLocation REGISTRY_NAME = new ResourceLocation("garvorix", "restricted_movement");
    
    public static final String PREV_POS = "PrevPos";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String Z = "z";
    
    public abstract void setPrevPos(Vec3 prevPos);
    
    public abstract Vec3 getPrevPos();
    
    public default boolean hasPrevPos() {
        return getPrevPos() != null;
    }
    
    /**
     * With nothing stored, the first position is taken as it is. Later positions replace it only
     * when the m_82557_ value against the stored position is strictly greater than
     * getUpdateDistanceSq, so small movements leave the old position in place.
     */
    public default void update(Vec3 position) {
        if (null == this.getPrevPos()) {
            this.setPrevPos(position);
            return;
        }
        
        if (position.m_82557_(this.getPrevPos()) > this.getUpdateDistanceSq()) {
            this.setPrevPos(position);
        }
    }
    
    /**
     * Read as a squared distance, 4 means the stored position moves on only after more than 2
     * blocks of movement; implementers may override it.
     */
    public default double getUpdateDistanceSq() {
        return 4d;
    }
    
    @Override
    public default CompoundTag serializeNBT() {
        // With no stored position the result is an empty tag, and PrevPos is written only when a
        // position exists.
        CompoundTag tag = new CompoundTag();
        Vec3 vec = this.getPrevPos();
        
        if (vec != null) {
            CompoundTag prevPosTag = new CompoundTag();
            prevPosTag.m_128347_(X, vec.m_7096_());
            prevPosTag.m_128347_(Y, vec.m_7098_());
            prevPosTag.m_128347_(Z, vec.m_7094_());
            tag.m_128365_(PREV_POS, prevPosTag);
        }
        
        return tag;
    }
    
    @Override
    public default void deserializeNBT(CompoundTag tag) {
        // A tag without PrevPos leaves the current position untouched rather than clearing it.
        if (tag.m_128441_(PREV_POS)) {
            CompoundTag prevPosTag = tag.m_128469_(PREV_POS);
            double x = prevPosTag.m_128459_(X);
            double y = prevPosTag.m_128459_(Y);
            double z = prevPosTag.m_128459_(Z);
            this.setPrevPos(new Vec3(x, y, z));
        }
    }
    
}
