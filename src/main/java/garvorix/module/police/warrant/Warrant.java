/*
 * Records one warrant against a player: the target and issuer by UUID and name, the creation time
 * and description, and, once respond is called, the status, responder and response time. A new
 * warrant starts as CREATED with no responder and a response time of 0. serializeNBT and
 * deserializeNBT carry every field through a CompoundTag, storing the status as its lowercase
 * name, and the tag constructor rebuilds a warrant from such a tag.
 */
package garvorix.module.police.warrant;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Context of a past or ongoing warrant.
 */
public class Warrant implements INBTSerializable<CompoundTag> {
    private UUID player;
    private UUID createdBy;
    /**
     * Null until respond is given a player, and null again after respond with a null player; while
     * it is null, serializeNBT writes neither responder key.
     */
    @Nullable
    private UUID respondedBy;
    private String playerName;
    private String createdByName;
    private String respondedByName;
    /**
     * respondedTimestamp stays 0 until respond stores the game time it is given; createdTimestamp
     * is whatever the creator passed in.
     */
    private long createdTimestamp, respondedTimestamp;
    private WarrantStatus status;
    private String description;

    /**
     * Tag keys shared by serializeNBT and deserializeNBT; renaming one stops previously saved
     * warrants from loading that field.
     */
    private static final String KEY_PLAYER = "Player";
    private static final String KEY_PLAYER_NAME = "PlayerName";
    private static final String KEY_CREATED_BY = "CreatedBy";
    private static final String KEY_CREATED_BY_NAME = "CreatedByName";
    private static final String KEY_RESPONDED_BY = "RespondedBy";
    private static final String KEY_RESPONDED_BY_NAME = "RespondedByName";
    private static final String KEY_CREATED = "Created";
    private static final String KEY_RESPONDED = "Responded";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_DESCRIPTION = "Description";

    public Warrant(UUID player, String playerName,
                   UUID createdBy, String createdByName,
                   long createdTimestamp, String description) {
        this.player = player;
        this.playerName = playerName;
        this.createdBy = createdBy;
        this.createdByName = createdByName;
        this.respondedByName = "";
        this.createdTimestamp = createdTimestamp;
        this.status = WarrantStatus.CREATED;
        // description must not be null, since isEmpty is called on it; an empty text is stored as
        // "No Description" instead.
        this.description = description.isEmpty() ? "No Description" : description;
    }

    /**
     * Fields the tag lacks keep their Java defaults, so a tag without responder keys leaves
     * respondedBy and respondedByName null rather than the empty name the other constructor sets.
     */
    public Warrant(CompoundTag tag) {
        deserializeNBT(tag);
    }

    /**
     * Each call replaces any earlier response: status, responder and time are all overwritten.
     * With a null player the responder becomes a null UUID and an empty name, which serializeNBT
     * then leaves out of the tag.
     */
    public void respond(WarrantStatus status, @Nullable Player player, long gameTime) {
        setStatus(status);
        if (null != player)
            setRespondedBy(player.m_142081_(), player.m_5446_().getString());
        else
            setRespondedBy(null, "");
        this.respondedTimestamp = gameTime;
    }

    public UUID getPlayer() {
        return player;
    }

    /**
     * Returns who this is about in string format
     *
     * @return String of whom this warrant is about
     */
    public String getPlayerName() {
        return playerName;
    }

    public UUID getCreatedBy() {
        return createdBy;
    }

    /**
     * Returns who created this warrant in string format
     *
     * @return String of who created the warrant
     */
    public String getCreatedByName() {
        return createdByName;
    }

    @Nullable
    public UUID getRespondedBy() {
        return respondedBy;
    }

    /**
     * Returns who responded to this warrant in string format
     *
     * @return String of who responded to the warrant
     */
    public String getRespondedByName() {
        return respondedByName;
    }

    public void setRespondedBy(@Nullable UUID respondedBy, String respondedName) {
        this.respondedBy = respondedBy;
        this.respondedByName = respondedName;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public long getRespondedTimestamp() {
        return respondedTimestamp;
    }

    public WarrantStatus getStatus() {
        return status;
    }

    public void setStatus(WarrantStatus status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_(KEY_PLAYER, player);
        tag.m_128359_(KEY_PLAYER_NAME, playerName);
        tag.m_128362_(KEY_CREATED_BY, createdBy);
        tag.m_128359_(KEY_CREATED_BY_NAME, createdByName);
        // Both responder keys hang on the UUID, so a responder name set without a UUID is not
        // saved.
        if (null != respondedBy) {
            tag.m_128362_(KEY_RESPONDED_BY, respondedBy);
            tag.m_128359_(KEY_RESPONDED_BY_NAME, respondedByName);
        }
        tag.m_128356_(KEY_CREATED, createdTimestamp);
        tag.m_128356_(KEY_RESPONDED, respondedTimestamp);
        tag.m_128359_(KEY_STATUS, status.m_7912_());
        tag.m_128359_(KEY_DESCRIPTION, description);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.player = tag.m_128342_(KEY_PLAYER);
        this.playerName = tag.m_128461_(KEY_PLAYER_NAME);
        this.createdBy = tag.m_128342_(KEY_CREATED_BY);
        this.createdByName = tag.m_128461_(KEY_CREATED_BY_NAME);
        // Keyed on the UUID entry alone; when it is absent both responder fields keep their
        // current values.
        if (tag.m_128441_(KEY_RESPONDED_BY)) {
            this.respondedBy = tag.m_128342_(KEY_RESPONDED_BY);
            this.respondedByName = tag.m_128461_(KEY_RESPONDED_BY_NAME);
        }
        this.createdTimestamp = tag.m_128454_(KEY_CREATED);
        this.respondedTimestamp = tag.m_128454_(KEY_RESPONDED);
        // The stored lowercase name maps back through WarrantStatus.getByName, e.g. "approved" to
        // APPROVED; an unknown name comes back as REMOVED.
        this.status = WarrantStatus.getByName(tag.m_128461_(KEY_STATUS));
        this.description = tag.m_128461_(KEY_DESCRIPTION);
    }

    @Override
    public String toString() {
        // Shows names and status only; UUIDs, times and description are left out.
        return "Warrant{" +
                "player=" + playerName +
                ", createdBy=" + createdByName +
                ", status=" + status +
                '}';
    }
}
