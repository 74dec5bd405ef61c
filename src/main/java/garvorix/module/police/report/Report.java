/*
 * Holds one police report (its type, who or what raised it, the level and block where it happened,
 * an optional target and a description) and turns it into chat components, network packets and
 * NBT. Factory methods build reports from a player, an NPC or a cash register block, and the
 * constructor then resolves a zone-based location name when a server is running. broadcast logs
 * the report and sends it to online admin and police players, and teleport moves an officer near
 * the spot. serializeNBT and deserializeNBT round-trip the fields, so a loaded report keeps its
 * stored location name. Reports order by creation time.
 */
package garvorix.module.police.report;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.core.entity.NpcEntity;
import garvorix.core.integration.LuckPermsHandler;
import garvorix.core.network.ClientBoundReportPacket;
import garvorix.core.network.DBNetwork;
import garvorix.module.civilian.capability.INearbyZones;
import garvorix.module.civilian.saveddata.DBZoneData;
import garvorix.module.civilian.zone.DBZone;
import garvorix.util.MessageUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;

public class Report implements INBTSerializable<CompoundTag>, Comparable<Report>
{
    private String type;
    private ReportSource source;
    private String sourceDisplayName;
    private ResourceKey<Level> levelKey;
    private BlockPos location;
    private String locationDisplayName;
    private String description;
    /**
     * Game time at creation, compared by isExpired against the timeout in ticks and used by
     * compareTo for ordering.
     */
    private long createdTimestamp;

    @Nullable
    private UUID target;
    /**
     * Empty when no target name was resolved; createLongDescription picks its template from this
     * emptiness, not from whether target is null.
     */
    private String targetDisplayName;

    /**
     * Null for block-sourced reports, whose source then renders with a plain-text tooltip instead
     * of an entity one.
     */
    @Nullable
    private UUID reporter;

    /**
     * Set only through setRemovedBy and written to NBT only when non-null.
     */
    @Nullable
    private UUID removedBy;

    /**
     * NBT keys shared by serializeNBT and deserializeNBT; renaming one leaves that field unread in
     * previously saved reports.
     */
    private static final String KEY_TYPE = "Type";
    private static final String KEY_SOURCE = "Source";
    private static final String KEY_SOURCE_NAME = "SourceName";
    private static final String KEY_LEVEL = "Level";
    private static final String KEY_LOCATION = "Location";
    private static final String KEY_LOCATION_NAME = "LocationName";
    private static final String KEY_CREATED = "Created";
    private static final String KEY_TARGET = "Target";
    private static final String KEY_TARGET_NAME = "TargetName";
    private static final String KEY_REPORTER = "Reporter";
    private static final String KEY_REMOVED_BY = "RemovedBy";
    private static final String KEY_DESCRIPTION = "Description";

    public Report(String type, ReportSource source, String sourceDisplayName, ResourceKey<Level> levelKey,
                  BlockPos location, @Nullable UUID target, String targetDisplayName, @Nullable UUID reporter, long createdTimestamp, String description)
    {
        this.type = type;
        this.source = source;
        this.sourceDisplayName = sourceDisplayName;
        this.levelKey = levelKey;
        this.location = location;
        // Fallback name built from the position itself, kept only when no server is running;
        // otherwise the zone-based name below replaces it.
        this.locationDisplayName = location.m_123344_();
        this.target = target;
        this.targetDisplayName = targetDisplayName;
        this.reporter = reporter;
        this.createdTimestamp = createdTimestamp;
        // An empty description becomes the translated no-description text, so reports built here
        // never hold an empty description; description must not be null.
        this.description = description.isEmpty() ? MessageUtils.component("report.no_description").getString() : description;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if(server != null)
            this.locationDisplayName = createLocationDisplayName(server.m_129880_(levelKey), location);
    }

    /**
     * Rebuilds a report from a tag written by serializeNBT; the location name comes from the tag
     * rather than being recomputed.
     */
    public Report(CompoundTag tag)
    {
        deserializeNBT(tag);
    }

    /**
     * Records the player as both source and reporter, at their own position and level time. The
     * target name is looked up in the player's level and stays empty when the UUID is null or no
     * entity with it is found, which later makes the long description leave the target out.
     */
    public static Report createPlayerReport(String type, ServerPlayer player,
                                            @Nullable UUID target, String description)
    {
        String targetName = "";
        if(target != null)
        {
            Entity entity = player.m_183503_().m_8791_(target);
            if(entity != null)
                targetName = entity.m_5446_().getString();
        }

        return new Report(type, ReportSource.PLAYER, player.m_5446_().getString(), player.f_19853_.m_46472_(),
                player.m_142538_(), target, targetName, player.m_142081_(), player.f_19853_.m_46467_(), description);
    }

    /**
     * Same as createPlayerReport but for an NPC: the source name gets an "[NPC] " prefix, and the
     * target is looked up only when the NPC is in a ServerLevel.
     */
    public static Report createNpcReport(String type, NpcEntity npc, @Nullable UUID target, String description)
    {
        String targetName = "";
        if(target != null)
        {
            if(npc.m_183503_() instanceof ServerLevel level)
            {
                Entity entity = level.m_8791_(target);
                if(entity != null)
                    targetName = entity.m_5446_().getString();
            }
        }

        return new Report(type, ReportSource.NPC, "[NPC] " + npc.m_7755_().getString(), npc.f_19853_.m_46472_(), npc.m_142538_(),
                target, targetName, npc.m_142081_(), npc.f_19853_.m_46467_(), description);
    }

    /**
     * A robbery raised by the register block at position. The player is recorded as the target,
     * not the reporter, so reporter is null, and the empty description is swapped for the
     * no-description text by the constructor.
     */
    public static Report createCashRegisterReport(BlockPos position, ServerPlayer player)
    {
        return new Report(ReportType.ROBBERY, ReportSource.BLOCK,
                MessageUtils.component(DBRegistry.BlockReg.CASH_REGISTER.get().m_7705_()).getString(),
                player.f_19853_.m_46472_(), position, player.m_142081_(),
                player.m_5446_().getString(), null, player.f_19853_.m_46467_(), "");
    }

    /**
     * Joins the formatted names of the nearest zones, asking for 2 within the configured maximum
     * query distance, with no separator between them; the result is empty when the formatted list
     * is empty.
     */
    public static String createLocationDisplayName(ServerLevel level, BlockPos pos)
    {
        DBZoneData data = DBZoneData.get(level);
        List<Map.Entry<UUID, DBZone>> zones = data.getNearestZones(pos, 2, GarvoRix.CONFIG.MAX_ZONE_QUERY_DISTANCE.get());
        List<String> names = INearbyZones.formatZoneNames(pos, zones);

        StringBuilder builder = new StringBuilder();
        names.forEach(builder::append);
        return builder.toString();
    }

    /**
     * Logs the report, then builds one packet carrying action (a ReportAction value), the id and
     * this report. That same packet goes to every online player in the admin or police permission
     * group, and other players receive nothing.
     */
    public void broadcast(MinecraftServer server, int reportId, byte action)
    {
        MessageUtils.log911Report(reportId, this);

        ClientBoundReportPacket packet = new ClientBoundReportPacket(action, reportId, this);
        server.m_6846_().m_11314_().forEach(p ->
        {
            if(LuckPermsHandler.hasAnyGroup(p.m_142081_(), GarvoRix.CONFIG.ADMIN_GROUP.get(), GarvoRix.CONFIG.POLICE_GROUP.get()))
            {
                DBNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
            }
        });
    }

    /**
     * Teleporting is allowed only within the report's own level, compared by level key.
     */
    public boolean canTeleport(ServerPlayer player)
    {
        return player.f_19853_.m_46472_().equals(levelKey);
    }

    /**
     * Returns false and leaves the player where they are when no spot is found; otherwise moves
     * them to the chosen block position.
     */
    public boolean teleport(ServerPlayer player)
    {
        Optional<BlockPos> pos = findTeleportLocation(player);
        if(pos.isEmpty())
            return false;

        Vec3 vec = Vec3.m_82539_(pos.get());
        player.m_6027_(vec.m_7096_(), vec.m_7098_(), vec.m_7094_());
        return true;
    }

    /**
     * The check is strictly greater than the timeout: with creation at 1000 and a 6000-tick
     * timeout, game time 7000 is not expired but 7001 is.
     */
    public boolean isExpired(long gameTime)
    {
        return gameTime - createdTimestamp > GarvoRix.CONFIG.getReportTimeoutTicks();
    }

    // Tries random points on the edge of a square around the report location, sized by the source's range
    private Optional<BlockPos> findTeleportLocation(ServerPlayer player)
    {
        int range = source.getTeleportRange();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for(int attempts = 40; attempts > 0; attempts--)
        {
            // x is pinned to one side of the square and z spans -range up to range - 1, so range
            // must be positive for nextInt. With range 10, x is 10 or -10 and z is -10 to 9.
            int x = player.m_21187_().nextBoolean() ? range : -range;
            int z = player.m_21187_().nextInt(range * 2) - range;

            // Swapping half the time moves the pinned coordinate onto z, so all four edges can be
            // picked; for example (10, -3) becomes (-3, 10).
            if(player.m_21187_().nextBoolean())
            {
                int temp = x;
                x = z;
                z = temp;
            }

            pos.m_122178_(location.m_123341_() + x, 4, location.m_123343_() + z);
            player.f_19853_.m_46865_(pos);

            // Scans five heights, from one below to three above the report's y, and returns the
            // first that passes both the block-state test and the level test. The Optional wraps
            // the mutable position itself, which is not changed after the return.
            for(int y = -1; y <= 3; y++)
            {
                pos.m_122178_(location.m_123341_() + x, location.m_123342_() + y, location.m_123343_() + z);
                BlockState state = player.f_19853_.m_8055_(pos);
                if(state.m_60795_() && player.f_19853_.m_45527_(pos))
                    return Optional.of(pos);
            }
        }

        // Reached only after all 40 attempts fail at every height.
        return Optional.empty();
    }

    public Component createShortDescription(int id, ChatFormatting primaryColor, ChatFormatting secondaryColor)
    {
        // Capitalises the first character; type must be non-empty or substring throws.
        String typeProper = type.substring(0, 1).toUpperCase(Locale.ENGLISH) + type.substring(1);

        Component message = new TextComponent("");
        message.m_7360_().add(new TextComponent(typeProper).m_130940_(primaryColor));
        message.m_7360_().add(new TextComponent(" " + getStringId(id)).m_130940_(secondaryColor));
        return message;
    }

    public Component createLongDescription(int id)
    {
        String typeProper = type.substring(0, 1).toUpperCase(Locale.ENGLISH) + type.substring(1);

        // The template is chosen by the target's display name, so a target UUID whose name could
        // not be resolved still gets the without-target form. When a target is shown, it is always
        // rendered as a player entity.
        if(getTargetDisplayName().isEmpty())
        {
            return MessageUtils.component("report.long_description.without_target",
                    createEntityComponent(source, reporter, sourceDisplayName),
                    typeProper, getLocationDisplayName(), getDescription());
        }
        else
        {
            return MessageUtils.component("report.long_description.with_target",
                    createEntityComponent(source, reporter, sourceDisplayName),
                    createEntityComponent(ReportSource.PLAYER, target, targetDisplayName),
                    typeProper, getLocationDisplayName(), getDescription());
        }
    }

    /**
     * Pads to at least three digits: 7 gives "#007", 42 gives "#042" and 1234 gives "#1234".
     */
    public static String getStringId(int id)
    {
        return String.format("#%03d", id);
    }
    
    /**
     * Builds an entity tooltip only when an id exists and the source is NPC or PLAYER, using the
     * NPC or the player entity type; otherwise the tooltip is the plain name. Clicking copies the
     * UUID when there is one, else the display name.
     */
    private static Component createEntityComponent(ReportSource source, @Nullable UUID entityId, String displayName)
    {
        HoverEvent hoverEvent;
        if(entityId != null && (source == ReportSource.NPC || source == ReportSource.PLAYER))
        {
            EntityType<?> entityType = source == ReportSource.NPC ? DBRegistry.EntityReg.NPC.get() : EntityType.f_20532_;
            hoverEvent = new HoverEvent(HoverEvent.Action.f_130833_,
                    new HoverEvent.EntityTooltipInfo(entityType, entityId, new TextComponent(displayName)));
        }
        else
        {
            hoverEvent = new HoverEvent(HoverEvent.Action.f_130831_, new TextComponent(displayName));
        }

        ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD,
                entityId != null ? entityId.toString() : displayName);
        return new TextComponent(displayName).m_130938_(style -> style.m_131144_(hoverEvent).m_131142_(clickEvent));
    }

    public String getType()
    {
        return type;
    }

    public ReportSource getSource()
    {
        return source;
    }

    public String getSourceDisplayName()
    {
        return sourceDisplayName;
    }

    public BlockPos getLocation()
    {
        return location;
    }

    public ResourceKey<Level> getLevelKey()
    {
        return levelKey;
    }

    public String getLocationDisplayName()
    {
        return locationDisplayName;
    }

    @Nullable
    public UUID getTarget()
    {
        return target;
    }

    public String getTargetDisplayName()
    {
        return targetDisplayName;
    }

    @Nullable
    public UUID getReporter()
    {
        return reporter;
    }

    @Nullable
    public UUID getRemovedBy()
    {
        return removedBy;
    }

    public void setRemovedBy(@Nullable UUID removedBy)
    {
        this.removedBy = removedBy;
    }

    public long getCreatedTimestamp()
    {
        return createdTimestamp;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public CompoundTag serializeNBT()
    {
        // Null UUIDs are left out of the tag, while targetDisplayName is always written, even when
        // empty.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(KEY_TYPE, type);
        tag.m_128359_(KEY_SOURCE, source.m_7912_());
        tag.m_128359_(KEY_SOURCE_NAME, sourceDisplayName);
        tag.m_128359_(KEY_LEVEL, levelKey.m_135782_().toString());
        tag.m_128365_(KEY_LOCATION, NbtUtils.m_129224_(location));
        tag.m_128359_(KEY_LOCATION_NAME, locationDisplayName);
        tag.m_128356_(KEY_CREATED, createdTimestamp);
        tag.m_128359_(KEY_DESCRIPTION, description);

        if(target != null)
            tag.m_128362_(KEY_TARGET, target);
        tag.m_128359_(KEY_TARGET_NAME, targetDisplayName);
        if(reporter != null)
            tag.m_128362_(KEY_REPORTER, reporter);
        if(removedBy != null)
            tag.m_128362_(KEY_REMOVED_BY, removedBy);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag)
    {
        // An unknown source name falls back to PLAYER through getByName. UUID fields are assigned
        // only when their key is present, so on a reused instance an absent key keeps the previous
        // value.
        type = tag.m_128461_(KEY_TYPE);
        source = ReportSource.getByName(tag.m_128461_(KEY_SOURCE));
        sourceDisplayName = tag.m_128461_(KEY_SOURCE_NAME);
        levelKey = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation(tag.m_128461_(KEY_LEVEL)));
        location = NbtUtils.m_129239_(tag.m_128469_(KEY_LOCATION));
        locationDisplayName = tag.m_128461_(KEY_LOCATION_NAME);
        createdTimestamp = tag.m_128454_(KEY_CREATED);
        description = tag.m_128461_(KEY_DESCRIPTION);

        if(tag.m_128441_(KEY_TARGET))
            target = tag.m_128342_(KEY_TARGET);
        targetDisplayName = tag.m_128461_(KEY_TARGET_NAME);
        if(tag.m_128441_(KEY_REPORTER))
            reporter = tag.m_128342_(KEY_REPORTER);
        if(tag.m_128441_(KEY_REMOVED_BY))
            removedBy = tag.m_128342_(KEY_REMOVED_BY);
    }

    @Override
    public int compareTo(@NotNull Report o)
    {
        // Oldest first. Different reports with equal timestamps compare as 0, so this ordering
        // does not agree with equals.
        return Long.compare(getCreatedTimestamp(), o.getCreatedTimestamp());
    }

    @Override
    public String toString()
    {
        return "Report{" +
                "type='" + type + '\'' +
                ", source=" + source +
                ", sourceDisplayName='" + sourceDisplayName + '\'' +
                ", locationDisplayName='" + locationDisplayName + '\'' +
                ", description='" + description + '\'' +
                ", reporter=" + reporter +
                '}';
    }
}
