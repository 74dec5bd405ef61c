/*
 * Holds one emergency call: where it happened, how urgent it is, an optional target player and
 * entity, and the text to show. Calls are normally made through Builder, which starts from MEDIUM
 * urgency and the generic message key and lets its setters override those. Builder's build turns
 * the key and parameters into a Component through MessageUtils. Urgency pairs each level with a
 * translation key and a chat colour.
 */
package garvorix.module.police;

import garvorix.util.MessageUtils;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;

public class Call911 {

    private final BlockPos position;

    private final Urgency urgency;

    @Nullable
    private final ServerPlayer target;

    @Nullable
    private final Entity entity;

    private final Component message;



    /**
     * target and entity may be null, and no field changes after construction.
     */
    public Call911(BlockPos position, Urgency urgency, @Nullable ServerPlayer target, @Nullable Entity entity, Component message) {
        this.position = position;
        this.urgency = urgency;
        this.target = target;
        this.entity = entity;
        this.message = message;
    }

    public static Builder builder(BlockPos pos) {
        return new Builder(pos);
    }

    public static final class Builder {

        public static final String KEY_GENERIC = "message.call911.generic";
        public static final String KEY_FROM_ENTITY = KEY_GENERIC + ".from_entity";

        private Urgency urgency = Urgency.MEDIUM;
        private ServerPlayer target;
        private Entity entity;
        private String message = KEY_GENERIC;
        /**
         * Stays null unless withMessage is called, and is passed to MessageUtils.component as it
         * is.
         */
        private Object[] messageParams;
        private BlockPos position;

        public Builder(BlockPos position) {
            this.position = position;
        }

        public Builder withUrgency(Urgency urgency) {
            this.urgency = urgency;
            return this;
        }

        public Builder withTarget(ServerPlayer target) {
            this.target = target;
            return this;
        }

        public Builder withEntity(Entity entity) {
            this.entity = entity;
            return this;
        }

        public Builder withEntityAndMessage(Entity entity) {
            // Uses the from_entity key with the string of the entity's m_7755_ component as its
            // only parameter. A later withMessage call replaces both.
            return withEntity(entity).withMessage(KEY_FROM_ENTITY, entity.m_7755_().getString());
        }

        /**
         * Each call replaces both the key and the parameters set by earlier calls.
         */
        public Builder withMessage(String key, Object... params) {
            this.message = key;
            this.messageParams = params;
            return this;
        }

        public Call911 build() {
            Call911 instance = new Call911(position, urgency, target, entity, MessageUtils.component(message, messageParams));
            return instance;
        }

    }

    public enum Urgency implements StringRepresentable {
        LOW("low", ChatFormatting.BLUE),
        MEDIUM("medium", ChatFormatting.YELLOW),
        HIGH("high", ChatFormatting.GOLD),
        VERY_HIGH("very_high", ChatFormatting.RED),;

        private final String name;
        private final String translationKey;
        private final ChatFormatting color;

        Urgency(String name, ChatFormatting color) {
            this.name = name;
            // The key is built from the name, so VERY_HIGH gives
            // message.call911.urgency.very_high.
            this.translationKey = "message.call911.urgency." + name;
            this.color = color;
        }

        public String getTranslationKey() {
            return this.translationKey;
        }

        public ChatFormatting getColor() {
            return this.color;
        }

        /**
         * Returns the short lowercase name given to each constant.
         */
        @Override
        public String m_7912_() {
            return this.name;
        }

    }

}
