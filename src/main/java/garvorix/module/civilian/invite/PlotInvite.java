/*
 * An invite that, when accepted, adds the target as a friend on one plot of one region, identified
 * by the stored region and plot UUIDs. accept re-checks the plot against current region data
 * before changing it. Each failure only notifies the target and marks the invite REMOVED. The
 * prompt options are clickable accept and deny chat commands that name the source.
 */
package garvorix.module.civilian.invite;

import garvorix.GarvoRix;
import garvorix.module.civilian.saveddata.DBInviteData;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.region.DBRegion;
import garvorix.module.region.saveddata.DBRegionData;
import garvorix.util.MessageUtils;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlotInvite extends Invite {

    public static final ResourceLocation TYPE = new ResourceLocation("garvorix", "plot");

    /**
     * These fields have no initializers, so the values set by deserializeNBT while the Invite
     * constructor runs are kept; adding an initializer would overwrite them after loading.
     */
    protected UUID region;
    protected UUID plot;

    private static final String KEY_REGION = "Region";
    private static final String KEY_PLOT = "Plot";

    public PlotInvite(UUID region, UUID plot, UUID source, Component sourceDisplayName, UUID target, Component targetDisplayName, Component inviteDisplayName, long createdTime) {
        super(source, sourceDisplayName, target, targetDisplayName, inviteDisplayName, createdTime);
        this.region = region;
        this.plot = plot;
    }

    public PlotInvite(CompoundTag tag) {
        super(tag);
    }

    @Override
    public long getLifespan() {
        // The lifespan is read from config on each call, so a config change also applies to
        // invites already stored.
        return GarvoRix.CONFIG.getPlotInviteTimeoutTicks();
    }

    @Override
    public void accept(@Nullable ServerPlayer player, ServerLevel level, DBInviteData data) {
        DBRegionData regionData = DBRegionData.get(level);
        Optional<DBRegion> oRegion = regionData.getRegion(this.region);
        // The region or plot may have been deleted since the invite was sent, so both are looked
        // up again.
        if (oRegion.isEmpty()) {
            Invite.sendFeedback(level.m_142572_(), this.target, MessageUtils.component("message.invite.accept.failure.no_region"));
            this.setStatus(InviteStatus.REMOVED);
            data.m_77762_();
            return;
        }
        Optional<DBPlot> oPlot = oRegion.get().getPlot(this.plot);
        if (oPlot.isEmpty()) {
            Invite.sendFeedback(level.m_142572_(), this.target, MessageUtils.component("message.invite.accept.failure.no_plot"));
            this.setStatus(InviteStatus.REMOVED);
            data.m_77762_();
            return;
        }
        DBPlot dbPlot = oPlot.get();
        // The invite is rejected when the source is no longer a tenant, the target is already a
        // friend, or the list is full. For example, with a maximum of 5 and 5 friends, 5 >= 5
        // refuses it.
        if (!dbPlot.isTenant(this.source) || dbPlot.getFriends().contains(this.target) || dbPlot.getFriends().size() >= (Integer) GarvoRix.CONFIG.MAX_FRIEND_COUNT.get()) {
            Invite.sendFeedback(level.m_142572_(), this.target, MessageUtils.component("message.invite.accept.failure.invalid_friend", this.targetDisplayName, dbPlot.getName()));
            this.setStatus(InviteStatus.REMOVED);
            data.m_77762_();
            return;
        }
        // The region data is flagged on its own because the friend list lives there, not in the
        // invite data.
        dbPlot.getFriends().add(this.target);
        regionData.m_77762_();
        Invite.sendFeedback(level.m_142572_(), this.source, MessageUtils.component("message.invite.feedback.accept", this.inviteDisplayName));
        Invite.sendFeedback(level.m_142572_(), this.target, MessageUtils.component("message.invite.feedback.accept.success", this.sourceDisplayName, this.inviteDisplayName));
        // respondedTime is not set on this path either.
        this.setStatus(InviteStatus.ACCEPTED);
        data.m_77762_();
    }

    @Override
    public void createPromptOptions(ServerPlayer player, Component prompt) {
        // The commands carry the source's display name as plain text, which is the argument a
        // click runs with.
        final String commandAccept = "/dirtbag invite accept " + this.sourceDisplayName.getString();
        final String commandDeny = "/dirtbag invite deny " + this.sourceDisplayName.getString();
        // Spaces separate the prompt text from the two options; each option shows its command on
        // hover and runs it on click.
        prompt.m_7360_().add(new TextComponent(" "));
        prompt.m_7360_().add(MessageUtils.component("message.invite.accept").m_130940_(ChatFormatting.GREEN).m_130938_(style -> style
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(commandAccept)))
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, commandAccept))
        ));
        prompt.m_7360_().add(new TextComponent(" "));
        prompt.m_7360_().add(MessageUtils.component("message.invite.deny").m_130940_(ChatFormatting.RED).m_130938_(style -> style
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(commandDeny)))
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, commandDeny))
        ));
    }

    @Override
    public ResourceLocation getType() {
        return TYPE;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = super.serializeNBT();
        // The region and plot UUIDs go on the base tag, and deserializeNBT reads the base keys
        // first, then these.
        tag.m_128362_(KEY_REGION, this.region);
        tag.m_128362_(KEY_PLOT, this.plot);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        super.deserializeNBT(tag);
        this.region = tag.m_128342_(KEY_REGION);
        this.plot = tag.m_128342_(KEY_PLOT);
    }
}
