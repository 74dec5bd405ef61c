/*
 * Base for an invite sent from one player (source) to another (target), holding their UUIDs and
 * display names, the invite name, timestamps and an InviteStatus. Subclasses supply the lifespan,
 * the accept action, the clickable prompt options and a type id. The base handles deny, timeout,
 * renewal, expiry and NBT. Deny and timeout message both online parties, set the final status and
 * flag DBInviteData so the change is saved.
 */
package garvorix.module.civilian.invite;

import garvorix.module.civilian.saveddata.DBInviteData;
import garvorix.util.MessageUtils;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.INBTSerializable;

public abstract class Invite implements INBTSerializable<CompoundTag> {

    protected UUID source;
    protected Component sourceDisplayName;
    protected UUID target;
    protected Component targetDisplayName;
    protected Component inviteDisplayName;
    protected long createdTime;
    protected long respondedTime;
    protected InviteStatus status;

    private static final String KEY_SOURCE_ID = "SourceId";
    private static final String KEY_SOURCE = "Source";
    private static final String KEY_TARGET_ID = "TargetId";
    private static final String KEY_TARGET = "Target";
    private static final String KEY_INVITE_NAME = "Name";
    private static final String KEY_CREATED = "Created";
    private static final String KEY_RESPONDED = "Responded";
    private static final String KEY_STATUS = "Status";

    public Invite(UUID source, Component sourceDisplayName, UUID target, Component targetDisplayName, Component inviteDisplayName, long createdTime) {
        this.source = source;
        this.sourceDisplayName = sourceDisplayName;
        this.target = target;
        this.targetDisplayName = targetDisplayName;
        this.inviteDisplayName = inviteDisplayName;
        this.createdTime = createdTime;
        // -1 marks an invite with no response time recorded; deny and timeout leave it unchanged.
        this.respondedTime = -1L;
        this.status = InviteStatus.CREATED;
    }

    public Invite(CompoundTag tag) {
        // deserializeNBT is overridable, so a subclass override runs here, before the subclass's
        // own constructor body and field initializers.
        this.deserializeNBT(tag);
    }

    public Component createPrompt(ServerPlayer player) {
        Component prompt = MessageUtils.component("message.invite.prompt", this.sourceDisplayName, this.inviteDisplayName);
        // The options are appended onto this same component, so the prompt text must exist before
        // createPromptOptions runs.
        this.createPromptOptions(player, prompt);
        return prompt;
    }

    protected static void sendFeedback(MinecraftServer server, UUID uuid, Component message) {
        // A player who is not online resolves to null and gets no message; nothing is queued for
        // later.
        ServerPlayer targetPlayer = server.m_6846_().m_11259_(uuid);
        if (targetPlayer != null) {
            targetPlayer.m_5661_(message, false);
        }
    }

    public void deny(@Nullable ServerPlayer player, ServerLevel level, DBInviteData data) {
        Invite.sendFeedback(level.m_142572_(), this.source, MessageUtils.component("message.invite.feedback.deny", this.inviteDisplayName));
        Invite.sendFeedback(level.m_142572_(), this.target, MessageUtils.component("message.invite.feedback.deny.success", this.sourceDisplayName, this.inviteDisplayName));
        this.setStatus(InviteStatus.DENIED);
        // Flags the saved invite data as changed so the new status is written.
        data.m_77762_();
    }

    public void timeout(MinecraftServer server, DBInviteData data) {
        Invite.sendFeedback(server, this.source, MessageUtils.component("message.invite.feedback.timeout", this.inviteDisplayName));
        Invite.sendFeedback(server, this.target, MessageUtils.component("message.invite.feedback.timeout.success", this.sourceDisplayName, this.inviteDisplayName));
        this.setStatus(InviteStatus.REMOVED);
        // Timeout ends in REMOVED rather than DENIED, which keeps an expired invite distinct from
        // a refused one.
        data.m_77762_();
    }

    /**
     * Resets the clock as well as the status, so isExpired measures from the renewal.
     */
    public void renew(long gameTime) {
        this.setStatus(InviteStatus.PENDING);
        this.createdTime = gameTime;
    }

    public boolean isExpired(long gameTime) {
        // The comparison is strict. With createdTime 1000 and a lifespan of 600, the invite is
        // still live at tick 1600 and expired at 1601.
        return gameTime - createdTime > getLifespan();
    }

    public abstract long getLifespan();

    public abstract void accept(@Nullable ServerPlayer player, ServerLevel level, DBInviteData data);

    public abstract void createPromptOptions(ServerPlayer player, Component prompt);

    public abstract ResourceLocation getType();

    public UUID getSource() {
        return this.source;
    }

    public Component getSourceDisplayName() {
        return this.sourceDisplayName;
    }

    public UUID getTarget() {
        return this.target;
    }

    public Component getTargetDisplayName() {
        return this.targetDisplayName;
    }

    public Component getInviteDisplayName() {
        return this.inviteDisplayName;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public long getRespondedTime() {
        return this.respondedTime;
    }

    public InviteStatus getStatus() {
        return this.status;
    }

    public void setRespondedTime(long respondedTime) {
        this.respondedTime = respondedTime;
    }

    public void setStatus(InviteStatus status) {
        this.status = status;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // UUIDs are stored with their own tag type and components as JSON strings; deserializeNBT
        // reads the same keys back.
        tag.m_128362_(KEY_SOURCE_ID, source);
        tag.m_128359_(KEY_SOURCE, Component.Serializer.m_130703_(this.sourceDisplayName));
        tag.m_128362_(KEY_TARGET_ID, target);
        tag.m_128359_(KEY_TARGET, Component.Serializer.m_130703_(this.targetDisplayName));
        tag.m_128359_(KEY_INVITE_NAME, Component.Serializer.m_130703_(this.inviteDisplayName));
        tag.m_128356_(KEY_CREATED, this.createdTime);
        tag.m_128356_(KEY_RESPONDED, this.respondedTime);
        tag.m_128359_(KEY_STATUS, this.status.m_7912_());
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.source = tag.m_128342_(KEY_SOURCE_ID);
        this.sourceDisplayName = Component.Serializer.m_130701_(tag.m_128461_(KEY_SOURCE));
        this.target = tag.m_128342_(KEY_TARGET_ID);
        this.targetDisplayName = Component.Serializer.m_130701_(tag.m_128461_(KEY_TARGET));
        this.inviteDisplayName = Component.Serializer.m_130701_(tag.m_128461_(KEY_INVITE_NAME));
        this.createdTime = tag.m_128454_(KEY_CREATED);
        this.respondedTime = tag.m_128454_(KEY_RESPONDED);
        // An unknown or missing status name falls back to REMOVED.
        this.status = InviteStatus.getByName(tag.m_128461_(KEY_STATUS));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Invite invite)) {
            return false;
        }
        // Status, timestamps and subclass fields are not compared. A renewed invite therefore
        // equals its earlier form, and two plot invites between the same players with the same
        // name are equal. hashCode uses the same three fields to stay consistent.
        return source.equals(invite.source) && target.equals(invite.target) && inviteDisplayName.equals(invite.inviteDisplayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target, inviteDisplayName);
    }
}
