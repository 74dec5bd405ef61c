/*
 * Implements a pathfinding mob whose look (a slim flag, a texture number and an NPC number) is
 * held in three entity-data accessors and mirrored in plain fields. The values are picked at
 * random on spawn and written to and read back from a compound tag. The NPC number picks a config
 * from NpcModule's list, which drives the right-click menu (a random trade offer or a greeting),
 * the report filed when a player kills it, and whether it falls into stasis. Nested goal classes,
 * registered by priority in m_8099_, cover stasis, beds, covered ground, wandering, facing the
 * interacting player and gossiping with a nearby NPC, and the movement goals share the tag and
 * plot test in canPathfindTo. Two cooldown counters, counted down in m_8107_, hold off sleeping
 * and gossiping after a wake or a partner change.
 */
package garvorix.core.entity;

import garvorix.DBRegistry;
import garvorix.GarvoRix;
import garvorix.module.npc.NpcConfig;
import garvorix.module.npc.NpcModule;
import garvorix.module.npc.saveddata.DBNpcData;
import garvorix.module.police.report.Report;
import garvorix.module.police.saveddata.DBReportData;
import garvorix.module.region.plot.DBPlot;
import garvorix.module.region.plot.PlotType;
import garvorix.module.region.region.RegionPerms;
import garvorix.module.region.saveddata.DBRegionData;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class NpcEntity extends PathfinderMob {

    /**
     * Exclusive bound for nextInt on spawn, so spawned texture ids run from 0 to 1022.
     */
    private static final int MAX_TEXTURE_ID = 1023;
    /**
     * Also the exclusive bound for spawned NPC ids (0 to 1022), and the divisor that turns an id
     * into a percentile in doStasisAtNight.
     */
    private static final int MAX_NPC_ID = 1023;

    /**
     * Each accessor is paired with a field of the same meaning: the setters write both, and
     * m_7350_ copies accessor changes back into the field, so the getters read only fields.
     */
    private static final EntityDataAccessor<Boolean> SLIM = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> TEXTURE = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> NPC = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Whether this tag forbids blocks or is the only set allowed depends on
     * NPC_PATHFINDING_BLACKLIST, as tested in canPathfindTo.
     */
    private static final TagKey<Block> PATHFINDING_BLACKLIST =
            ForgeRegistries.BLOCKS.tags().createTagKey(new ResourceLocation("garvorix", "npc_pathfinding_blacklist"));

    /**
     * Set when a menu is opened in m_6071_. While non-null, further right-clicks fail,
     * StartSleepingGoal and GossipingGoal do not start, and InteractWithPlayerGoal keeps the NPC
     * still and facing this player.
     */
    @Nullable
    protected Player interactingPlayer;
    /**
     * Gossip partner. Pairs are linked on both sides, and breaking off always clears both sides,
     * so a one-sided link does not linger.
     */
    @Nullable
    protected NpcEntity gossipingNpc;

    protected boolean slim;
    protected int textureId;
    protected int npcId;
    /**
     * Minus one means no trade offer has been chosen yet; hasTradeItem and both getTradeItem
     * methods treat any negative value that way.
     */
    protected int tradeId = -1;

    /**
     * Set to 100 whenever the NPC wakes via m_5796_, and StartSleepingGoal starts only once it has
     * been counted down to zero, so a woken NPC does not head straight back to bed.
     */
    protected int sleepCooldown;
    /**
     * Set to 150 on every partner change in setGossipingNpc. GossipingGoal's target filter skips
     * NPCs whose count is still above zero.
     */
    protected int gossipCooldown;

    /**
     * Tag keys shared by m_7380_ and m_7378_, so the writer and the reader stay in step.
     */
    private static final String KEY_SLIM = "Slim";
    private static final String KEY_TEXTURE = "Texture";
    private static final String KEY_TRADE = "Trade";
    private static final String KEY_NPC = "Npc";
    private static final String KEY_HOME = "Home";

    public NpcEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Starts from the Mob attribute builder and overrides two attributes, f_22279_ with 0.4 and
     * f_22277_ with 48.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22279_, 0.4)
                .m_22268_(Attributes.f_22277_, 48);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starting values of false, 0 and 0 hold until m_6518_ on spawn or m_7378_ on load sets
        // real ones.
        this.m_20088_().m_135372_(SLIM, false);
        this.m_20088_().m_135372_(TEXTURE, 0);
        this.m_20088_().m_135372_(NPC, 0);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> entityDataAccessor) {
        // Whichever of the three accessors changed, its new value is copied into the matching
        // field, so the getters also reflect values that did not arrive through this class's
        // setters.
        super.m_7350_(entityDataAccessor);
        if (entityDataAccessor.equals(NpcEntity.SLIM)) {
            this.slim = this.m_20088_().m_135370_(NpcEntity.SLIM);
        }
        if (entityDataAccessor.equals(NpcEntity.TEXTURE)) {
            this.textureId = this.m_20088_().m_135370_(NpcEntity.TEXTURE);
        }
        if (entityDataAccessor.equals(NpcEntity.NPC)) {
            this.npcId = this.m_20088_().m_135370_(NpcEntity.NPC);
        }
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win. StasisGoal and InteractWithPlayerGoal share priority 1. The three
        // config switches are read each time m_8099_ runs, so they decide which optional goals
        // this entity gets.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        if (GarvoRix.CONFIG.NPC_STASIS_CHANCE.get() > 0d) {
            this.f_21345_.m_25352_(1, new StasisGoal(this));
        }
        this.f_21345_.m_25352_(1, new InteractWithPlayerGoal(this));
        this.f_21345_.m_25352_(2, new CheckSleepingGoal(this));
        // Flees from whichever living entity equals m_142581_ or f_20888_, within 8 blocks, at
        // speed factors 0.95 and 1, filtered by EntitySelector.f_20406_.
        this.f_21345_.m_25352_(3, new AvoidEntityGoal<>(this, LivingEntity.class, e -> e == this.m_142581_() || e == this.f_20888_, 8f, 0.95, 1, EntitySelector.f_20406_::test));
        if (GarvoRix.CONFIG.NPC_SEEK_SHELTER_AT_NIGHT.get()) {
            // Speed 1. The 250 is a one-in-N chance per start check, so a roll of nextInt(250)
            // must come up 0.
            this.f_21345_.m_25352_(4, new SeekShelterGoal(this, 1, 250));
        }
        if (GarvoRix.CONFIG.NPC_SLEEP_IN_BED.get()) {
            this.f_21345_.m_25352_(5, new StartSleepingGoal(this, 0.9d, 100));
        }
        // Walks at 0.7 to a partner found within 4 blocks, starts on a one-in-110 roll, and ends
        // after about 440 calls of its per-tick method.
        this.f_21345_.m_25352_(6, new GossipingGoal(this, 0.7d, 4f, 110, 440));
        this.f_21345_.m_25352_(7, new NpcWanderGoal(this, 0.7d, 90));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 6f));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Both counters drop by one per call and stop at zero, so a cooldown of 100 lasts 100
        // calls.
        if (this.sleepCooldown > 0) {
            this.sleepCooldown--;
        }
        if (this.gossipCooldown > 0) {
            this.gossipCooldown--;
        }
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor serverLevel, DifficultyInstance difficulty, MobSpawnType mobSpawnType, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData groupData = super.m_6518_(serverLevel, difficulty, mobSpawnType, data, tag);

        // Look, NPC id and trade state are rolled here, on spawn only. Loaded entities get theirs
        // from m_7378_ instead.
        this.setSlim(serverLevel.m_5822_().nextBoolean());
        this.setTextureId(serverLevel.m_5822_().nextInt(MAX_TEXTURE_ID));
        this.setNpcId(serverLevel.m_5822_().nextInt(MAX_NPC_ID));
        this.setTradeId(-1);

        // Anchors the NPC at the block it spawned on, with radius NPC_WANDER_DISTANCE. m_7378_
        // repeats this call with the saved home position.
        this.m_21446_(new BlockPos(this.m_20182_()), GarvoRix.CONFIG.NPC_WANDER_DISTANCE.get());

        return groupData;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        GroundPathNavigation navigation = new GroundPathNavigation(this, level);
        navigation.m_26477_(true);
        navigation.m_148214_(true);
        return navigation;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Handled here only when m_41619_ holds for the stack in the used hand, at least one
        // config is loaded, and the NPC is not in stasis. Every other case falls through to the
        // super handler.
        if (player.m_21120_(hand).m_41619_() && !NpcModule.NPC_CONFIG_LIST.isEmpty() && !this.isInStasis()) {
            // When the level's m_5776_ holds, success is returned at once. The state changes and
            // the ServerPlayer casts below run only on the other side.
            if (this.f_19853_.m_5776_()) {
                return InteractionResult.SUCCESS;
            }
            // Talking to a sleeping NPC wakes it, which through the override of m_5796_ also
            // starts the 100-call sleep cooldown.
            if (this.m_5803_()) {
                this.m_5796_();
            }
            // Breaks off any gossip on both sides. Because the partner changes, setGossipingNpc
            // restarts both NPCs' gossip cooldowns at 150.
            if (this.getGossipingNpc() != null) {
                this.getGossipingNpc().setGossipingNpc(null);
                this.setGossipingNpc(null);
            }
            // Only one player may hold the NPC's menu at a time.
            if (this.getInteractingPlayer() != null) {
                return InteractionResult.FAIL;
            }
            Optional<NpcConfig> oConfig = this.getConfig();
            if (oConfig.isEmpty()) {
                return InteractionResult.FAIL;
            }
            NpcConfig config = oConfig.get();
            // The trade branch needs both trades and requested drugs in the config, and a roll
            // where NPC_BUY_DRUG_CHANCE is a percentage. For example, a setting of 25 passes when
            // nextDouble times 100 falls below 25. A trade id that is already set is kept, so
            // later clicks offer the same item.
            if (!config.getTrades().isEmpty() && !config.getRequestDrugs().isEmpty() && this.m_21187_().nextDouble() * 100d < GarvoRix.CONFIG.NPC_BUY_DRUG_CHANCE.get()) {
                if (!this.hasTradeItem()) {
                    this.randomizeTradeId();
                }
                Optional<Map.Entry<Item, Integer>> tradeItem = this.getTradeItem();
                if (tradeItem.isPresent()) {
                    this.setInteractingPlayer(player);
                    // The menu gets the raw trade id together with getTradeMax, which is derived
                    // from the trade and NPC ids.
                    DBRegistry.MenuReg.openNpcMenu((ServerPlayer) player, this, this.getTradeId(), this.getTradeMax());
                    return InteractionResult.SUCCESS;
                }
            }
            // Reached when the trade roll fails or yields no item. The greeting menu gets trade id
            // -1 and a max of 0.
            if (!config.getGreetings().isEmpty()) {
                this.setInteractingPlayer(player);
                DBRegistry.MenuReg.openNpcMenu((ServerPlayer) player, this, -1, 0);
                return InteractionResult.SUCCESS;
            }
        }
        return super.m_6071_(player, hand);
    }

    @Override
    public void m_7334_(Entity entity) {
        // In stasis this call is ignored entirely. Otherwise the super handling runs first, and
        // then a sleeping NPC is woken.
        if (this.isInStasis()) {
            return;
        }
        super.m_7334_(entity);
        if (this.m_5803_()) {
            this.m_5796_();
        }
    }

    @Override
    protected void m_6138_() {
        // In stasis the super behaviour is skipped, so the NPC stays fixed.
        if (this.isInStasis()) {
            return;
        }
        super.m_6138_();
    }

    @Override
    public boolean m_6052_() {
        return super.m_6052_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        float hurtAmount = amount;
        // A player source holding a kill tool turns any hit into Float.MAX_VALUE damage. The red
        // chat notice naming the NPC is sent only where the player's level fails m_5776_.
        if (source.m_7639_() instanceof Player player && this.isKillTool(player.m_21205_())) {
            hurtAmount = Float.MAX_VALUE;
            if (!player.f_19853_.m_5776_()) {
                player.m_5661_(MessageUtils.component("message.npc_kill_tool.use", this.m_7755_().getString()).m_130940_(ChatFormatting.RED), false);
            }
        }
        return super.m_6469_(source, hurtAmount);
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // Wakes a sleeping NPC only after the super handling has applied the damage.
        super.m_6475_(source, amount);
        if (this.m_5803_()) {
            this.m_5796_();
        }
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // In stasis, every damage source is ignored. Otherwise the super rule decides.
        return this.isInStasis() || super.m_6673_(source);
    }

    @Override
    public void m_5796_() {
        super.m_5796_();
        // Every wake, whatever its cause, restarts the 100-call wait before StartSleepingGoal may
        // start again.
        this.sleepCooldown = 100;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // A murder report may be filed whatever weapon was used. Recording in DBNpcData, by
        // contrast, is skipped for the DamageSource.f_19317_ source, off a ServerLevel, and when
        // the m_21232_ player's held stack is a kill tool. The super call comes last.
        this.attemptCall911(source);
        if (source != DamageSource.f_19317_ && this.f_19853_ instanceof ServerLevel serverLevel) {
            if (this.m_21232_() == null || !this.isKillTool(this.m_21232_().m_21205_())) {
                DBNpcData data = DBNpcData.get(serverLevel);
                data.add(this);
            }
        }
        super.m_6667_(source);
    }

    protected boolean attemptCall911(DamageSource source) {
        // Only applies when m_21232_ is a ServerPlayer for whom m_7500_ is false. The roll uses
        // the player's random source and treats NPC_911_WHEN_KILLED_CHANCE as a percentage. On
        // success, the player is sent the NPC's name in brackets followed by a random announcement
        // from the config, and a "murder" report is added and broadcast. The method returns true
        // only when a report was filed.
        if (this.m_21232_() instanceof ServerPlayer player && !player.m_7500_()) {
            Optional<NpcConfig> oConfig = this.getConfig();
            if (oConfig.isPresent() && player.m_21187_().nextDouble() * 100d < GarvoRix.CONFIG.NPC_911_WHEN_KILLED_CHANCE.get()) {
                Component message = new TextComponent("[%1$s] ".formatted(this.m_7755_().getString()));
                message.m_7360_().add(
                        oConfig.get().getRandomAnnounce911(player.m_5446_().getString(), this.m_7755_().getString(), player.m_21187_())
                );
                player.m_6352_(message, this.m_142081_());
                DBReportData data = DBReportData.get(player.m_20194_());
                // The description is the translation of "death.attack." plus the source's m_19385_
                // id, with the NPC's display name as argument. For example, an id of "player"
                // gives the key "death.attack.player".
                String description = MessageUtils.component("death.attack." + source.m_19385_(), this.m_5446_()).getString();
                data.addAndBroadcastReport(player.m_20194_(), Report.createNpcReport("murder", this, player.m_142081_(), description));
                return true;
            }
        }
        return false;
    }

    protected boolean isKillTool(ItemStack itemStack) {
        // A kill tool is any stack whose tag exists and holds a true boolean under
        // "DBNpcKillTool". Stacks without a tag are tested by m_41782_ first, before the tag is
        // read.
        return itemStack.m_41782_() && itemStack.m_41783_().m_128471_("DBNpcKillTool");
    }

    public boolean isSlim() {
        return this.slim;
    }

    public void setSlim(boolean slim) {
        // Writes the accessor and the field together, so the getter reflects the change at once
        // without waiting for m_7350_.
        this.m_20088_().m_135381_(SLIM, slim);
        this.slim = slim;
    }

    public int getTextureId() {
        return this.textureId;
    }

    public void setTextureId(int textureId) {
        this.m_20088_().m_135381_(TEXTURE, textureId);
        this.textureId = textureId;
    }

    public int getNpcId() {
        return this.npcId;
    }

    public void setNpcId(int npcId) {
        this.m_20088_().m_135381_(NPC, npcId);
        this.npcId = npcId;
    }

    public int getTradeId() {
        return this.tradeId;
    }

    public void setTradeId(int tradeId) {
        // Unlike slim, texture and NPC id, the trade id has no accessor. It lives only in this
        // field and in the saved tag.
        this.tradeId = tradeId;
    }

    public void randomizeTradeId() {
        // Any id from 0 to 2047. getTradeItem reduces it modulo the number of trades, so a config
        // does not need 2048 entries.
        this.setTradeId(this.m_21187_().nextInt(2048));
    }

    public boolean hasTradeItem() {
        return this.tradeId >= 0;
    }

    @Nullable
    public Player getInteractingPlayer() {
        return this.interactingPlayer;
    }

    public void setInteractingPlayer(@Nullable Player interactingPlayer) {
        this.interactingPlayer = interactingPlayer;
    }

    @Nullable
    public NpcEntity getGossipingNpc() {
        return this.gossipingNpc;
    }

    public void setGossipingNpc(@Nullable NpcEntity gossipingNpc) {
        // The cooldown restarts only on a real change. Setting the same partner again does not
        // extend it, while clearing a partner (non-null to null) does start it.
        if (this.gossipingNpc != gossipingNpc) {
            this.gossipCooldown = 150;
        }
        this.gossipingNpc = gossipingNpc;
    }

    public boolean doStasisAtNight() {
        // The NPC id scaled to a percentile is compared with NPC_STASIS_CHANCE. For example, id
        // 100 gives 100/1023×100 ≈ 9.78, which is below a setting of 10. The same NPCs therefore
        // always qualify, instead of a fresh roll each time.
        return ((float) this.npcId / MAX_NPC_ID) * 100f < GarvoRix.CONFIG.NPC_STASIS_CHANCE.get();
    }

    public boolean isInStasis() {
        // A qualifying NPC is in stasis only while the level's m_46462_ also holds.
        return this.doStasisAtNight() && this.f_19853_.m_46462_();
    }

    public int getTradeMax() {
        // Mixes the two ids into a maximum from 1 to 60 for non-negative ids. For example, trade 5
        // and NPC 10 give (85 + 30) % 60 + 1 = 56.
        return (this.getTradeId() * 17 + (this.getNpcId() * 3)) % 60 + 1;
    }

    public Optional<Map.Entry<Item, Integer>> getTradeItem() {
        if (this.getTradeId() < 0) {
            return Optional.empty();
        }
        Optional<NpcConfig> oConfig = this.getConfig();
        if (oConfig.isEmpty()) {
            return Optional.empty();
        }
        return NpcEntity.getTradeItem(oConfig.orElse(NpcConfig.EMPTY), this.getTradeId());
    }

    public static Optional<Map.Entry<Item, Integer>> getTradeItem(NpcConfig config, int tradeId) {
        if (tradeId < 0) {
            return Optional.empty();
        }
        if (config.getTrades().isEmpty()) {
            return Optional.empty();
        }

        // Entries are sorted by their integer value so that the same trade id maps to the same
        // item whatever order the map iterates in. For example, {A:5, B:2, C:9} sorts to B, A, C,
        // and trade id 7 picks 7 % 3 = 1, which is A.
        List<Map.Entry<Item, Integer>> entryList = new ArrayList<>(config.getTrades().entrySet());
        entryList.sort(Map.Entry.comparingByValue());
        return Optional.of(entryList.get(tradeId % entryList.size()));
    }

    public Optional<NpcConfig> getConfig() {
        if (NpcModule.NPC_CONFIG_LIST.isEmpty()) {
            return Optional.empty();
        }
        // The config is chosen by NPC id modulo the list size. For example, with 3 configs, id
        // 1000 selects index 1. An id that is missing from the map gives an empty result.
        ResourceLocation id = NpcModule.NPC_CONFIG_LIST.get(this.npcId % NpcModule.NPC_CONFIG_LIST.size());
        return Optional.ofNullable(NpcModule.NPC_CONFIG_MAP.get(id));
    }

    @Override
    public void m_7380_(CompoundTag compoundTag) {
        super.m_7380_(compoundTag);
        // Saves the trade id so that an offer already chosen survives a reload, and saves the home
        // from m_21534_ so that m_7378_ can restore the anchor.
        compoundTag.m_128379_(NpcEntity.KEY_SLIM, this.isSlim());
        compoundTag.m_128405_(NpcEntity.KEY_TRADE, this.getTradeId());
        compoundTag.m_128405_(NpcEntity.KEY_NPC, this.getNpcId());
        compoundTag.m_128405_(NpcEntity.KEY_TEXTURE, this.getTextureId());
        compoundTag.m_128365_(NpcEntity.KEY_HOME, NbtUtils.m_129224_(this.m_21534_()));
    }

    @Override
    public void m_7378_(CompoundTag compoundTag) {
        super.m_7378_(compoundTag);
        // Goes through the setters, so the synced accessors are refilled as well. The saved home
        // is reapplied with the current NPC_WANDER_DISTANCE rather than any saved radius.
        this.setSlim(compoundTag.m_128471_(NpcEntity.KEY_SLIM));
        this.setTradeId(compoundTag.m_128451_(NpcEntity.KEY_TRADE));
        this.setTextureId(compoundTag.m_128451_(NpcEntity.KEY_TEXTURE));
        this.setNpcId(compoundTag.m_128451_(NpcEntity.KEY_NPC));
        this.m_21446_(NbtUtils.m_129239_(compoundTag.m_128469_(NpcEntity.KEY_HOME)), GarvoRix.CONFIG.NPC_WANDER_DISTANCE.get());
    }

    protected boolean canPathfindTo(DBRegionData regionData, BlockPos pos) {
        // The config flag decides whether tagged blocks are forbidden or the only ones allowed
        if (GarvoRix.CONFIG.NPC_PATHFINDING_BLACKLIST.get() == this.f_19853_.m_8055_(pos.m_7495_()).m_204336_(NpcEntity.PATHFINDING_BLACKLIST)) {
            return false;
        }
        Optional<DBPlot> oPlot = regionData.getPlotAt(pos);
        // Outside every plot a position is allowed. Inside one, it is allowed only if the plot is
        // COMMERCIAL and its perms map sets ENTER to true, where a missing entry counts as false.
        if (oPlot.isPresent() && (!oPlot.get().isType(PlotType.COMMERCIAL) || !oPlot.get().getPerms().getMap().getOrDefault(RegionPerms.ENTER, false))) {
            return false;
        }
        return true;
    }

    /**
     * Claims every goal flag, so while it runs it holds the NPC against the goals that need those
     * flags. It starts when isInStasis holds and runs on while the level's m_46462_ holds.
     */
    private static class StasisGoal extends Goal {

        protected final NpcEntity entity;

        public StasisGoal(NpcEntity entity) {
            this.entity = entity;
            this.m_7021_(EnumSet.allOf(Goal.Flag.class));
        }

        @Override
        public boolean m_8036_() {
            return this.entity.isInStasis();
        }

        @Override
        public boolean m_183429_() {
            return this.entity.f_19853_.m_46462_();
        }

        @Override
        public void m_8056_() {
        }

        @Override
        public void m_8037_() {
            // Each call stops navigation and reapplies a 10-tick f_19609_ effect, so the effect
            // lapses shortly after the goal ends.
            this.entity.m_21573_().m_26573_();
            this.entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 10, 0, false, false));
        }

        @Override
        public void m_8041_() {
        }
    }

    /**
     * Searches for a bed head within 8 horizontally and 4 vertically, starting only when m_46462_
     * holds, the NPC is not asleep, the sleep cooldown has run out and no player is interacting.
     */
    private static class StartSleepingGoal extends MoveToBlockGoal {

        protected final NpcEntity entity;

        protected final int interval;

        /**
         * Fetched on the first m_6465_ call of a scan and dropped once a block is accepted, so the
         * following scan fetches fresh region data.
         */
        protected DBRegionData regionData;

        public StartSleepingGoal(NpcEntity entity, double speedModifier, int interval) {
            super(entity, speedModifier, 8, 4);
            this.entity = entity;
            this.interval = Math.max(1, interval);
        }

        @Override
        public boolean m_8036_() {
            return this.entity.f_19853_.m_46462_() && !this.entity.m_5803_() && this.entity.sleepCooldown <= 0 && null == this.entity.getInteractingPlayer() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return this.entity.f_19853_.m_46462_() && !this.entity.m_5803_() && super.m_8045_();
        }

        @Override
        public void m_8037_() {
            super.m_8037_();
            // Once m_25625_ reports the target reached, the NPC sleeps at f_25602_ and the goal
            // stops itself.
            if (this.m_25625_()) {
                this.entity.m_5802_(this.f_25602_);
                this.m_8041_();
                return;
            }
        }

        @Override
        public double m_8052_() {
            return 1.65d;
        }

        @Override
        protected boolean m_6465_(LevelReader level, BlockPos pos) {
            if (null == this.regionData) {
                this.regionData = DBRegionData.get((ServerLevel) this.entity.f_19853_);
            }
            BlockState blockState = level.m_8055_(pos);
            // Accepts only a bed block whose part is HEAD and whose f_49441_ is false. m_61138_
            // checks that both properties exist before m_61143_ reads them. The route test is made
            // on the block above the bed.
            if (blockState.isBed(level, pos, this.entity) && blockState.m_61138_(BedBlock.f_49440_) && blockState.m_61138_(BedBlock.f_49441_) && blockState.m_61143_(BedBlock.f_49440_) == BedPart.HEAD && !blockState.m_61143_(BedBlock.f_49441_)) {
                if (!this.entity.canPathfindTo(this.regionData, pos.m_7494_())) {
                    return false;
                }
                this.regionData = null;
                return true;
            }
            return false;
        }
    }

    /**
     * Claims every goal flag and runs as long as the NPC is asleep.
     */
    private static class CheckSleepingGoal extends Goal {

        protected final NpcEntity entity;

        public CheckSleepingGoal(NpcEntity entity) {
            this.entity = entity;
            this.m_7021_(EnumSet.allOf(Goal.Flag.class));
        }

        @Override
        public boolean m_8036_() {
            return this.entity.m_5803_();
        }

        @Override
        public boolean m_183429_() {
            return this.entity.m_5803_();
        }

        @Override
        public void m_8037_() {
            // Each call stops navigation. The NPC is woken when f_20916_ is above zero, when no
            // sleeping position is set, when m_46462_ no longer holds, or when the block at that
            // position has stopped being a bed.
            this.entity.m_21573_().m_26573_();
            Optional<BlockPos> sleepingPos = this.entity.m_21257_();
            if (this.entity.f_20916_ > 0 || sleepingPos.isEmpty() || !this.entity.f_19853_.m_46462_() || !this.entity.f_19853_.m_8055_(sleepingPos.get()).isBed(this.entity.f_19853_, sleepingPos.get(), this.entity)) {
                this.entity.m_5796_();
            }
        }
    }

    /**
     * Searches within 10 horizontally and 1 vertically. It starts only when m_46462_ holds,
     * m_45527_ holds at the NPC's own block, and a one-in-interval roll succeeds.
     */
    private static class SeekShelterGoal extends MoveToBlockGoal {

        protected final NpcEntity entity;

        protected final int interval;

        protected DBRegionData regionData;

        public SeekShelterGoal(NpcEntity entity, double speedModifier, int interval) {
            super(entity, speedModifier, 10, 1);
            this.entity = entity;
            this.interval = Math.max(1, interval);
        }

        @Override
        public boolean m_8036_() {
            return this.entity.f_19853_.m_46462_() && this.entity.f_19853_.m_45527_(this.entity.m_142538_()) && this.entity.m_21187_().nextInt(this.interval) == 0 && super.m_8036_();
        }

        @Override
        protected boolean m_6465_(LevelReader level, BlockPos pos) {
            if (null == this.regionData) {
                this.regionData = DBRegionData.get((ServerLevel) this.entity.f_19853_);
            }

            // Candidates where m_45527_ holds are refused. The NPC's dimensions are then placed at
            // the centre of the block above, raised by 0.01, and the spot is refused when
            // m_186437_ reports true there. Finally the spot above must pass canPathfindTo.
            if (level.m_45527_(pos)) {
                return false;
            }
            BlockPos above = pos.m_7494_();
            Vec3 center = Vec3.m_82539_(above);
            if (level.m_186437_(this.entity, this.entity.m_6095_().m_20585_(center.m_7096_(), center.m_7098_() + 0.01, center.m_7094_()))) {
                return false;
            }

            if (!this.entity.canPathfindTo(this.regionData, above)) {
                return false;
            }

            this.regionData = null;
            return true;
        }
    }

    private static class NpcWanderGoal extends RandomStrollGoal {

        protected final NpcEntity entity;

        protected DBRegionData regionData;

        public NpcWanderGoal(NpcEntity entity, double speedModifier, int interval) {
            super(entity, speedModifier, interval);
            this.entity = entity;
        }

        @Nullable
        @Override
        protected Vec3 m_7037_() {
            if (null == this.regionData) {
                this.regionData = DBRegionData.get((ServerLevel) this.entity.f_19853_);
            }

            // Filters the super class's random target. Returning null means no stroll is started
            // this time. Region data is cleared when the result is accepted or when super returns
            // null, but it is kept when a target is refused.
            Vec3 pos = super.m_7037_();
            if (pos != null) {
                BlockPos blockPos = new BlockPos(pos);
                if (!this.entity.canPathfindTo(this.regionData, blockPos)) {
                    return null;
                }
            }

            this.regionData = null;
            return pos;
        }
    }

    /**
     * Sets no goal flags. It starts whenever interactingPlayer is non-null and each call faces
     * that player and stops navigation.
     */
    private static class InteractWithPlayerGoal extends Goal {

        private final NpcEntity entity;

        private Player lookAt;

        public InteractWithPlayerGoal(NpcEntity entity) {
            this.entity = entity;
        }

        @Override
        public boolean m_8036_() {
            Player player = this.entity.getInteractingPlayer();
            if (player != null) {
                this.lookAt = player;
                return true;
            }
            return false;
        }

        @Override
        public void m_8037_() {
            if (null == this.lookAt) {
                this.m_8041_();
                return;
            }
            this.entity.m_21563_().m_148051_(this.lookAt);
            this.entity.m_21573_().m_26573_();
        }

        @Override
        public void m_8041_() {
            this.lookAt = null;
        }
    }

    private static class GossipingGoal extends Goal {

        private final NpcEntity entity;

        private final double speed;
        private final float distance;

        private final int interval;
        private final int duration;

        private final TargetingConditions conditions;

        private int progress;
        private boolean talking;

        public GossipingGoal(NpcEntity entity, double speed, float distance, int interval, int duration) {
            this.entity = entity;
            this.speed = speed;
            this.distance = distance;
            // Only NPCs that are awake, unpaired and past their gossip cooldown can be picked,
            // within the given distance.
            this.conditions = TargetingConditions.m_148353_().m_26883_(distance)
                    .m_26888_(e -> e instanceof NpcEntity other && (!other.m_5803_() && null == other.getGossipingNpc() && other.gossipCooldown <= 0));
            this.interval = Math.max(1, interval);
            this.duration = duration;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * A player interaction blocks gossip. An NPC that another NPC has already paired with
         * starts at once, without its own roll. Otherwise a one-in-interval roll decides whether
         * to search.
         */
        @Override
        public boolean m_8036_() {
            if (this.entity.getInteractingPlayer() != null) {
                return false;
            }
            if (this.entity.getGossipingNpc() != null) {
                return true;
            }
            if (this.entity.m_21187_().nextInt(this.interval) != 0) {
                return false;
            }
            if (this.entity.getGossipingNpc() != null) {
                return false;
            }
            // Takes the NpcEntity found by m_45963_ in the NPC's box inflated by the distance.
            // Both sides are linked, which also starts both NPCs' 150-call cooldowns.
            NpcEntity target = this.entity.f_19853_.m_45963_(NpcEntity.class, this.conditions, this.entity, this.entity.m_20185_(), this.entity.m_20186_(), this.entity.m_20189_(), this.entity.m_142469_().m_82400_(this.distance));
            if (null == target) {
                return false;
            }
            this.entity.setGossipingNpc(target);
            target.setGossipingNpc(this.entity);
            return true;
        }

        @Override
        public boolean m_8045_() {
            // Continues while no player is interacting, progress is under duration, and the
            // partner is non-null, passes m_6084_, and stays within the distance.
            return null == this.entity.getInteractingPlayer() && this.progress < this.duration && this.entity.getGossipingNpc() != null && this.entity.getGossipingNpc().m_6084_() && this.entity.m_20182_().m_82509_(this.entity.getGossipingNpc().m_20182_(), this.distance);
        }

        @Override
        public boolean m_183429_() {
            return this.entity.getGossipingNpc() != null;
        }

        @Override
        public void m_8056_() {
            // Progress restarts at 0. The NPC paths to its partner at the set speed, and the two
            // look at each other.
            this.progress = 0;
            if (this.entity.getGossipingNpc() != null) {
                this.entity.m_21573_().m_5624_(this.entity.getGossipingNpc(), this.speed);
                this.entity.m_21563_().m_148051_(this.entity.getGossipingNpc());
                this.entity.getGossipingNpc().m_21563_().m_148051_(this.entity);
            }
        }

        @Override
        public void m_8037_() {
            // Because progress is incremented after the comparison, the check trips once progress
            // had already exceeded duration. A 0.00005 chance per call also ends the gossip early,
            // as does a partner that has been cleared.
            if (this.progress++ > this.duration || this.entity.m_21187_().nextFloat() < 0.00005f || null == this.entity.getGossipingNpc()) {
                this.m_8041_();
                return;
            }
            // Every 8th call, the NPC's own block is rechecked with canPathfindTo, and the gossip
            // ends if it fails, for example after wandering into a non-commercial plot.
            if (this.progress % 8 == 0) {
                DBRegionData data = DBRegionData.get((ServerLevel) this.entity.f_19853_);
                if (!this.entity.canPathfindTo(data, this.entity.m_142538_())) {
                    this.m_8041_();
                    return;
                }
            }
            // Within 2 blocks of each other, both NPCs stop navigating and stand still while they
            // talk.
            if (this.entity.m_20182_().m_82509_(this.entity.getGossipingNpc().m_20182_(), 2)) {
                this.entity.m_21573_().m_26573_();
                this.entity.getGossipingNpc().m_21573_().m_26573_();
            }
            // Each call has a 10% chance to flip talking. While it is set, the look target is the
            // partner's m_146892_ point shifted vertically by oscillatingY, computed from
            // Mth.m_14089_ of (f_19797_ + m_142049_) × 0.28 and scaled by 0.32.
            if (this.entity.m_21187_().nextFloat() < 0.1f) {
                this.talking = !this.talking;
            }
            if (this.talking) {
                double oscillatingY = Mth.m_14089_((this.entity.f_19797_ + this.entity.m_142049_()) * 0.28f) * 0.32f;
                Vec3 lookPos = this.entity.getGossipingNpc().m_146892_().m_82520_(0, oscillatingY, 0);
                this.entity.m_21563_().m_24964_(lookPos);
            }
        }

        @Override
        public void m_8041_() {
            // Clears the pair on both sides, which restarts both NPCs' gossip cooldowns.
            if (this.entity.getGossipingNpc() != null) {
                this.entity.getGossipingNpc().setGossipingNpc(null);
            }
            this.entity.setGossipingNpc(null);
        }
    }
}
