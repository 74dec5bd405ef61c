/*
 * Registers the mod's blocks, items, block entity types, entity types, mob effects and menu types
 * through six Forge DeferredRegisters, all under one namespace. DBRegistry.register() must run
 * during mod loading; it calls each nested class's register(), which attaches that class's
 * DeferredRegister to the mod event bus. EntityReg also adds the NPC attribute listener. Registry
 * entries are built by suppliers, so lookups between entries happen only when Forge fills the
 * registries. MenuReg pairs each client menu factory with a server open method that writes the
 * extra data the factory reads back.
 */
package garvorix;

import garvorix.core.block.AtmBlock;
import garvorix.core.block.CashRegisterBlock;
import garvorix.core.blockentity.CashRegisterBlockEntity;
import garvorix.core.entity.NpcEntity;
import garvorix.core.entity.TaserProjectile;
import garvorix.core.item.CashItem;
import garvorix.core.item.CreditCardItem;
import garvorix.core.item.HandcuffItem;
import garvorix.core.item.RadioItem;
import garvorix.core.item.TaserItem;
import garvorix.core.item.WalletItem;
import garvorix.core.menu.AtmMenu;
import garvorix.core.menu.AtmPinMenu;
import garvorix.core.menu.CashRegisterEditMenu;
import garvorix.core.menu.CashRegisterMenu;
import garvorix.core.menu.CofferMenu;
import garvorix.core.menu.EvidencePouchMenu;
import garvorix.core.menu.NpcMenu;
import garvorix.core.menu.PocketMenu;
import garvorix.core.menu.PoliceSearchMenu;
import garvorix.core.menu.RadioMenu;
import garvorix.core.menu.ShopMenu;
import garvorix.core.menu.WalletMenu;
import garvorix.core.mob_effect.HandcuffedEffect;
import garvorix.module.civilian.CivilianModule;
import garvorix.module.civilian.capability.WalletCapability;
import garvorix.module.civilian.profession.Profession;
import garvorix.module.police.PoliceModule;
import garvorix.module.police.capability.EvidencePouchCapability;
import garvorix.module.police.capability.IPocket;
import garvorix.module.police.capability.PocketCapability;
import garvorix.module.region.RegionCommands;
import garvorix.module.region.saveddata.DBPlotData;
import garvorix.util.MessageUtils;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Central registration for the mod's blocks, items, block entity types, entity types, mob effects
 * and menu types, all under the "garvorix" namespace. Each client menu factory below reads its
 * buffer in exactly the order the matching open method writes it.
 */
public final class DBRegistry {

    /**
     * Shared by the nested classes, which queue entries here through their static fields; nothing
     * is created until the register is attached to the mod event bus.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "garvorix");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "garvorix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITIES, "garvorix");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITIES, "garvorix");
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "garvorix");
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(ForgeRegistries.CONTAINERS, "garvorix");

    /**
     * Calling each nested register() first initializes that class, so every RegistryObject field
     * in it is queued before the bus attachment in the same method.
     */
    public static void register() {
        // Every call attaches a different register; no call reads another's entries, because
        // cross-references all sit inside suppliers.
        BlockReg.register();
        ItemReg.register();
        BlockEntityReg.register();
        EntityReg.register();
        MobEffectReg.register();
        MenuReg.register();
    }

    /* Block registration */
    public static final class BlockReg {

        /**
         * The static fields below are set up when BlockReg is initialized, which happens before
         * this method body runs, so all three blocks are already queued when the register joins
         * the bus.
         */
        public static void register() {
            BLOCKS.register(FMLJavaModLoadingContext.get().getModEventBus());
        }

        /**
         * All three blocks share one material and sound type; only the two float arguments of the
         * last call differ between them.
         */
        public static final RegistryObject<Block> CASH_REGISTER = BLOCKS.register("cash_register",
                () -> new CashRegisterBlock(
                        BlockBehaviour.Properties.m_60939_(Material.f_76279_).m_60918_(SoundType.f_56743_).m_60955_().m_60913_(3.0F, 15.0F)
                )
        );

        /**
         * Differs from CASH_REGISTER by the extra m_60993_() call and by 1200.0F in place of
         * 15.0F; openCashRegisterMenu tells the two apart by checking the block state against this
         * entry.
         */
        public static final RegistryObject<Block> CREATIVE_CASH_REGISTER = BLOCKS.register("creative_cash_register",
                () -> new CashRegisterBlock(
                        BlockBehaviour.Properties.m_60939_(Material.f_76279_).m_60918_(SoundType.f_56743_).m_60955_().m_60993_().m_60913_(3.0F, 1200.0F)
                )
        );

        public static final RegistryObject<Block> ATM = BLOCKS.register("atm",
                () -> new AtmBlock(
                        BlockBehaviour.Properties.m_60939_(Material.f_76279_).m_60918_(SoundType.f_56743_).m_60955_().m_60913_(4.0F, 1200.0F)
                )
        );

    }

    /* Item registration */
    public static final class ItemReg {

        /**
         * Item group that every item below is assigned to through Item.Properties.
         */
        public static final CreativeModeTab TAB = new CreativeModeTab("garvorix") {

            @Override
            public ItemStack m_6976_() {
                // HANDCUFF is declared further down, but this line runs only when the method is
                // invoked, not when TAB is built, so the forward reference resolves after
                // registration.
                return DBRegistry.ItemReg.HANDCUFF.get().m_7968_();
            }
        };

        public static void register() {
            ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        }

        /**
         * The int given to CashItem matches the denomination in each registry name, from 1 up to
         * 1000.
         */
        public static final RegistryObject<CashItem> ONE_DOLLAR_BILL = ITEMS.register("one_dollar_bill", () -> new CashItem(1, new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));
        public static final RegistryObject<CashItem> FIVE_DOLLAR_BILL = ITEMS.register("five_dollar_bill", () -> new CashItem(5, new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));
        public static final RegistryObject<CashItem> TEN_DOLLAR_BILL = ITEMS.register("ten_dollar_bill", () -> new CashItem(10, new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));
        public static final RegistryObject<CashItem> TWENTY_DOLLAR_BILL = ITEMS.register("twenty_dollar_bill", () -> new CashItem(20, new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));
        public static final RegistryObject<CashItem> FIFTY_DOLLAR_BILL = ITEMS.register("fifty_dollar_bill", () -> new CashItem(50, new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));
        public static final RegistryObject<CashItem> ONE_HUNDRED_DOLLAR_BILL = ITEMS.register("one_hundred_dollar_bill", () -> new CashItem(100, new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));
        public static final RegistryObject<CashItem> FIVE_HUNDRED_DOLLAR_BILL = ITEMS.register("five_hundred_dollar_bill", () -> new CashItem(500, new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));
        public static final RegistryObject<CashItem> ONE_THOUSAND_DOLLAR_BILL = ITEMS.register("one_thousand_dollar_bill", () -> new CashItem(1000, new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));

        /**
         * These items, like WALLET and RADIO, pass 1 to m_41487_; the cash bills, chip, egg and
         * block items do not make that call.
         */
        public static final RegistryObject<Item> CREDIT_CARD = ITEMS.register("credit_card", () -> new CreditCardItem(new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB).m_41487_(1)));
        public static final RegistryObject<Item> HANDCUFF = ITEMS.register("handcuff", () -> new HandcuffItem(new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB).m_41487_(1)));
        public static final RegistryObject<Item> TASER = ITEMS.register("taser", () -> new TaserItem(new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB).m_41487_(1)));
        public static final RegistryObject<Item> CASINO_CHIP = ITEMS.register("chip", () -> new Item(new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));
        public static final RegistryObject<Item> WALLET = ITEMS.register("wallet", () -> new WalletItem(new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB).m_41487_(1)));

        /**
         * Receives the NPC RegistryObject itself rather than its value, so the entity type is
         * resolved later and need not exist yet when items are registered.
         */
        public static final RegistryObject<Item> NPC_SPAWN_EGG = ITEMS.register("npc_spawn_egg", () -> new ForgeSpawnEggItem(DBRegistry.EntityReg.NPC, 0xFFFCCC, 0xA54700, new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));

        /**
         * The block is looked up with get() inside the supplier, so the lookup runs only when
         * items are registered, after the block entry exists.
         */
        public static final RegistryObject<Item> CASH_REGISTER_ITEM = ITEMS.register("cash_register", () -> new BlockItem(DBRegistry.BlockReg.CASH_REGISTER.get(), new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));
        public static final RegistryObject<Item> CREATIVE_CASH_REGISTER_ITEM = ITEMS.register("creative_cash_register", () -> new BlockItem(DBRegistry.BlockReg.CREATIVE_CASH_REGISTER.get(), new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));

        public static final RegistryObject<Item> ATM_ITEM = ITEMS.register("atm", () -> new BlockItem(DBRegistry.BlockReg.ATM.get(), new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB)));

        public static final RegistryObject<Item> RADIO = ITEMS.register("radio", () -> new RadioItem(new Item.Properties().m_41491_(DBRegistry.ItemReg.TAB).m_41487_(1)));

    }

    /* Block Entity registration */
    public static final class BlockEntityReg {

        public static void register() {
            BLOCK_ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        }

        /**
         * One block entity type serves both the plain and the creative register. The factory names
         * the field through its class because a lambda in a field's own initializer cannot use the
         * field's simple name; the get() runs only when a block entity is created, after
         * registration.
         */
        public static final RegistryObject<BlockEntityType<CashRegisterBlockEntity>> CASH_REGISTER = BLOCK_ENTITY_TYPES.register("cash_register",
                () -> BlockEntityType.Builder.m_155273_(
                        (pos, state) -> new CashRegisterBlockEntity(BlockEntityReg.CASH_REGISTER.get(), pos, state),
                        BlockReg.CASH_REGISTER.get(), BlockReg.CREATIVE_CASH_REGISTER.get()
                ).m_58966_(null)
        );

    }

    /* Entity registration */
    public static final class EntityReg {

        /**
         * Entity types and their attributes are set up on the same mod bus, so both must be
         * attached before the bus fires its events.
         */
        public static void register() {
            ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
            // Without this listener the NPC type would be registered with no attribute set.
            FMLJavaModLoadingContext.get().getModEventBus().addListener(EntityReg::onCreateAttributes);
        }

        /**
         * Gives the NPC type the attribute set built by NpcEntity.createAttributes().
         */
        private static void onCreateAttributes(EntityAttributeCreationEvent event) {
            event.put(NPC.get(), NpcEntity.createAttributes().m_22265_());
        }

        /**
         * Projectile type constructed through TaserProjectile::new in the MISC category; the
         * string passed to the final builder call matches the registry name.
         */
        public static final RegistryObject<EntityType<? extends TaserProjectile>> TASER_BULLET = ENTITY_TYPES.register("taser_bullet",
                () -> EntityType.Builder.<TaserProjectile>m_20704_(TaserProjectile::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F).m_20716_().m_20698_().m_20702_(4).m_20717_(5)
                        .m_20712_("taser_bullet"));

        /**
         * Villager-sized creature type built through NpcEntity::new; the attribute listener above
         * looks it up through this field.
         */
        public static final RegistryObject<EntityType<? extends NpcEntity>> NPC = ENTITY_TYPES.register("npc",
                () -> EntityType.Builder.<NpcEntity>m_20704_(NpcEntity::new, MobCategory.CREATURE)
                        .m_20699_(0.6F, 1.8F).m_20702_(8)
                        .m_20712_("npc"));

    }

    public static final class MobEffectReg {

        public static void register() {
            MOB_EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        }

        public static final RegistryObject<MobEffect> HANDCUFFED = MOB_EFFECTS.register("handcuffed", () -> new HandcuffedEffect());
        public static final RegistryObject<MobEffect> STUNNED = MOB_EFFECTS.register("stunned", () -> new HandcuffedEffect());

    }

    /* Menu Type registration */
    public static final class MenuReg {

        /**
         * Unlike the other classes, menu entries also carry client factories that decode extra
         * data sent by the open methods below.
         */
        public static void register() {
            MENU_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        }

        /**
         * Client factory for the pocket menu; it reads the NBT tag written by openPocketMenu.
         */
        public static final RegistryObject<MenuType<PocketMenu>> POCKET = MENU_TYPES.register("pocket",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    CompoundTag pocketTag = data.m_130260_();

                    // Falls back to the PocketCapability.EMPTY sentinel when the client player has
                    // no pocket capability.
                    IPocket iPocket = inv.f_35978_.getCapability(PoliceModule.POCKET_CAPABILITY).orElse(PocketCapability.EMPTY);

                    // The sentinel is never filled, and a null tag leaves the current contents as
                    // they are; either way the menu is still built from whatever inventory iPocket
                    // holds.
                    if (iPocket != PocketCapability.EMPTY && pocketTag != null) {
                        iPocket.deserializeNBT(pocketTag);
                    }

                    return new PocketMenu(windowId, inv, iPocket.getInventory());
                }));

        /**
         * Reads the searched player's UUID written by openPoliceSearchMenu.
         */
        public static final RegistryObject<MenuType<PoliceSearchMenu>> POLICE_SEARCH = MENU_TYPES.register("police_search",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    UUID entityId = data.m_130259_();
                    // The target is resolved in the searching client's own level by that UUID.
                    Player target = inv.f_35978_.f_19853_.m_46003_(entityId);

                    // If the client level has no player with that UUID, opening fails with an
                    // exception instead of showing an empty inventory.
                    if (null == target) {
                        throw new IllegalArgumentException("Police Search: Failed to load inventory for player with UUID " + entityId);
                    }

                    return new PoliceSearchMenu(windowId, inv, target.m_150109_());
                }));

        /**
         * Same pattern as POCKET, but with the evidence-pouch capability and its own EMPTY
         * sentinel; the tag comes from openEvidencePouchMenu.
         */
        public static final RegistryObject<MenuType<EvidencePouchMenu>> EVIDENCE_POUCH = MENU_TYPES.register("evidence_pouch",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    CompoundTag pouchTag = data.m_130260_();

                    // A player without the capability gets EvidencePouchCapability.EMPTY, which
                    // the check below leaves untouched.
                    IPocket iPocket = inv.f_35978_.getCapability(PoliceModule.EVIDENCE_POUCH_CAPABILITY).orElse(EvidencePouchCapability.EMPTY);

                    if (iPocket != EvidencePouchCapability.EMPTY && pouchTag != null) {
                        iPocket.deserializeNBT(pouchTag);
                    }

                    return new EvidencePouchMenu(windowId, inv, iPocket.getInventory());
                }));

        /**
         * Reads, in order, the plot name, the profession flag, the profession only when the flag
         * is set, and then the balance, matching openShopMenu.
         */
        public static final RegistryObject<MenuType<ShopMenu>> SHOP_MENU = MENU_TYPES.register("shop_menu",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    // The 15 here must match the limit passed to the writer in openShopMenu, since
                    // both sides bound the same string.
                    String plotName = data.m_130136_(15);
                    boolean hasProfession = data.readBoolean();
                    ResourceLocation profession = null;
                    Profession plotProfession = null;
                    // With the flag false no ResourceLocation was written, so reading one would
                    // shift the following double; for a plot without a profession the buffer holds
                    // only name, false and balance.
                    if (hasProfession) {
                        profession = data.m_130281_();
                    }
                    // Read last because openShopMenu writes the balance after the optional
                    // profession.
                    double plotBalance = data.readDouble();
                    return new ShopMenu(windowId, inv, plotName, profession, plotBalance);
                }));

        /**
         * Reads the capability tag written by openWalletMenu and loads it into the wallet
         * capability of the stack in the client player's inventory.
         */
        public static final RegistryObject<MenuType<WalletMenu>> WALLET = MENU_TYPES.register("wallet",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    CompoundTag walletTag = data.m_130260_();
                    WalletCapability walletCapability;

                    // The stack is taken from the client player's inventory at the index held in
                    // its own field, so it relies on the wallet still being at that slot when the
                    // menu opens.
                    ItemStack heldItem = inv.f_35978_.m_150109_().m_8020_(inv.f_35978_.m_150109_().f_35977_);
                    Optional<WalletCapability> oWallet = heldItem.getCapability(CivilianModule.WALLET_CAPABILITY).resolve();

                    // A stack without the wallet capability is logged and replaced by
                    // WalletCapability.EMPTY, so the menu still opens.
                    if (oWallet.isEmpty()) {
                        GarvoRix.LOGGER.error("Failed to load WalletCapability from item " + heldItem.m_41720_().toString() + " from player " + inv.f_35978_.toString());
                        walletCapability = WalletCapability.EMPTY;
                    } else {
                        walletCapability = oWallet.get();
                    }

                    // A null tag leaves the capability as it is.
                    if (walletTag != null) {
                        walletCapability.deserializeNBT(walletTag);
                    }

                    return new WalletMenu(windowId, inv, walletCapability.getInventory());
                }));

        /**
         * Reads three ints in the order openNpcMenu writes them: entity id, trade id, then trade
         * count.
         */
        public static final RegistryObject<MenuType<NpcMenu>> NPC = MENU_TYPES.register("npc",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    int entityId = data.readInt();
                    int tradeId = data.readInt();
                    int tradeMax = data.readInt();
                    // The entity is found by its numeric id in the client level, not by UUID.
                    Entity entity = inv.f_35978_.f_19853_.m_6815_(entityId);
                    // A missing entity and an entity of another type both end in an exception;
                    // wrapping the value in Optional keeps the message readable when it is null.
                    if (!(entity instanceof NpcEntity)) {
                        throw new IllegalArgumentException("Expected entity with ID " + entityId + " to be NPC, instead it is " + Optional.ofNullable(entity));
                    }
                    return new NpcMenu(windowId, inv.f_35978_, (NpcEntity) entity, tradeId, tradeMax);
                }));

        /**
         * The only extra data is the register's block position.
         */
        public static final RegistryObject<MenuType<CashRegisterEditMenu>> CASH_REGISTER_EDIT = MENU_TYPES.register("cash_register_edit",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    BlockPos pos = data.m_130135_();
                    return new CashRegisterEditMenu(windowId, inv, pos);
                }));

        /**
         * The steal flag is read before the position because openCashRegisterMenu writes them in
         * that order; swapping them would misread the buffer.
         */
        public static final RegistryObject<MenuType<CashRegisterMenu>> CASH_REGISTER = MENU_TYPES.register("cash_register",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    final boolean canPlayerSteal = data.readBoolean();
                    BlockPos pos = data.m_130135_();
                    return new CashRegisterMenu(windowId, inv, canPlayerSteal, pos);
                }));

        /**
         * Reads the position and then the balance; the card is not sent but taken from the client
         * inventory.
         */
        public static final RegistryObject<MenuType<AtmMenu>> ATM = MENU_TYPES.register("atm",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    BlockPos pos = data.m_130135_();
                    double balance = data.readDouble();
                    // Uses the same inventory call as openAtmMenu on the server side, so both
                    // sides take the card the same way.
                    ItemStack card = inv.m_36056_();
                    return new AtmMenu(windowId, inv, pos, card, balance);
                }));

        /**
         * Like ATM but without a balance: only the position is read.
         */
        public static final RegistryObject<MenuType<AtmPinMenu>> ATM_PIN = MENU_TYPES.register("atm_pin",
                () -> IForgeMenuType.create((windowId, inv, data) -> {
                    BlockPos pos = data.m_130135_();
                    ItemStack card = inv.m_36056_();
                    return new AtmPinMenu(windowId, inv, pos, card);
                }));

        /**
         * Plain MenuType with no extra data; openRadioMenu writes no buffer.
         */
        public static final RegistryObject<MenuType<RadioMenu>> RADIO = MENU_TYPES.register("radio",
                () -> new MenuType<>(RadioMenu::new));

        /**
         * Also without extra data; the client builds CofferMenu through its constructor reference,
         * while the server passes in the filled container from openCofferMenu.
         */
        public static final RegistryObject<MenuType<CofferMenu>> COFFER = MENU_TYPES.register("coffer", () -> new MenuType<>(CofferMenu::new));

        //////////////////////////////////////
        // SERVER SIDE MENU OPENING METHODS //
        //////////////////////////////////////

        /**
         * Opens ShopMenu on server side.
         *
         * @param player     Server side player
         * @param plotName   Name of the plot
         * @param balance    Balance shown in the menu
         * @param profession Profession of the plot, may be null
         */
        public static void openShopMenu(ServerPlayer player, String plotName, double balance, @Nullable ResourceLocation profession) {
            // Computed once so the flag written and the optional write below always agree.
            boolean hasProfession = (profession != null);
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) -> {
                return new ShopMenu(id, inventory, plotName, profession, balance);
            }, new TextComponent(plotName)), buf -> {
                // Same 15 limit as the SHOP_MENU reader; the field order here is the order that
                // factory reads.
                buf.m_130072_(plotName, 15);
                buf.writeBoolean(hasProfession);
                if (hasProfession) {
                    buf.m_130085_(profession);
                }
                buf.writeDouble(balance);
            });
        }

        /**
         * Opens WalletMenu on server side.
         *
         * @param player     Server side player
         * @param wallet     Wallet item stack
         * @param capability Wallet Capability
         */
        public static void openWalletMenu(ServerPlayer player, ItemStack wallet, WalletCapability capability) {
            // The title comes from the wallet stack's name, given ChatFormatting.BLACK, and the
            // whole capability is serialized into the buffer for the WALLET factory to load.
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) ->
                    new WalletMenu(id, inventory, capability.getInventory()),
                    wallet.m_41786_().m_6881_().m_130940_(ChatFormatting.BLACK)),
                    buf -> buf.m_130079_(capability.serializeNBT()));
        }

        /**
         * Opens PocketMenu on server side.
         *
         * @param player     Server side player
         * @param capability Pocket Capability
         */
        public static void openPocketMenu(ServerPlayer player, PocketCapability capability) {
            // The server menu uses the capability's live inventory; the client gets a copy of its
            // state through the serialized tag.
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) -> {
                return new PocketMenu(id, inventory, capability.getInventory());
            }, TextComponent.f_131282_), buf -> {
                buf.m_130079_(capability.serializeNBT());
            });
        }

        /**
         * Opens EvidencePouchMenu on server side.
         *
         * @param player     Server side player
         * @param capability Evidence Pouch Capability
         */
        public static void openEvidencePouchMenu(ServerPlayer player, EvidencePouchCapability capability) {
            // Same pattern as openPocketMenu, with the evidence pouch capability and a translated
            // title.
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) ->
                    new EvidencePouchMenu(id, inventory, capability.getInventory()),
                    MessageUtils.component("gui.evidence_pouch")),
                    buf -> buf.m_130079_(capability.serializeNBT()));
        }

        /**
         * Opens PoliceSearchMenu on server side.
         *
         * @param player Server side player
         * @param target Player being searched
         */
        public static void openPoliceSearchMenu(ServerPlayer player, ServerPlayer target) {
            // The server menu wraps the target's inventory directly; only the UUID is sent, and
            // the POLICE_SEARCH factory resolves it on the client.
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) ->
                    new PoliceSearchMenu(id, inventory, target.m_150109_()),
                    target.m_5446_()),
                    buf -> buf.m_130077_(target.m_142081_()));
        }

        /**
         * The server menu receives the player taken from the inventory, matching what the NPC
         * factory passes on the client.
         */
        public static void openNpcMenu(ServerPlayer player, NpcEntity entity, int tradeId, int tradeCount) {
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) -> {
                return new NpcMenu(id, inventory.f_35978_, entity, tradeId, tradeCount);
            }, entity.m_7755_()), buf -> {
                // The entity's numeric id is sent, so the client must have that entity loaded to
                // open the menu.
                buf.writeInt(entity.m_142049_());
                buf.writeInt(tradeId);
                buf.writeInt(tradeCount);
            });
        }

        /**
         * One entry point for both register menus; edit chooses between the edit menu, which sends
         * only the position, and the trading menu.
         */
        public static void openCashRegisterMenu(ServerPlayer player, CashRegisterBlockEntity blockEntity, boolean canPlayerSteal, boolean edit) {
            if (edit) {
                NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) -> {
                    return new CashRegisterEditMenu(id, inventory, blockEntity.m_58899_());
                }, MessageUtils.component("gui.cash_register_edit")), buf -> {
                    buf.m_130064_(blockEntity.m_58899_());
                });
            } else {
                // A creative register or one with no owner shows "Server"; otherwise the owner's
                // UUID is turned into a name through RegionCommands.getPlayerName.
                final String ownerName = (!blockEntity.m_58900_().m_60713_(BlockReg.CREATIVE_CASH_REGISTER.get()) && blockEntity.getOwner() != null) ? RegionCommands.getPlayerName(player.m_20194_(), blockEntity.getOwner()) : "Server";
                NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) -> {
                    return new CashRegisterMenu(id, inventory, canPlayerSteal, blockEntity.m_58899_());
                }, MessageUtils.component("gui.cash_register", ownerName)), buf -> {
                    buf.writeBoolean(canPlayerSteal);
                    buf.m_130064_(blockEntity.m_58899_());
                });
            }
        }

        /**
         * The balance is computed by the caller and sent as-is; the position is written first, as
         * the ATM factory expects.
         */
        public static void openAtmMenu(ServerPlayer player, BlockPos pos, double balance) {
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) -> {
                // The card is read from the player's inventory when the menu is built, not when
                // this method is called.
                return new AtmMenu(id, inventory, pos, player.m_150109_().m_36056_(), balance);
            }, MessageUtils.component("gui.atm")), buf -> {
                buf.m_130064_(pos);
                buf.writeDouble(balance);
            });
        }

        /**
         * Writes only the position; the card is taken from the inventory on each side.
         */
        public static void openAtmPinMenu(ServerPlayer player, BlockPos pos) {
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) -> {
                return new AtmPinMenu(id, inventory, pos, player.m_150109_().m_36056_());
            }, MessageUtils.component("gui.atm_pin")), buf -> {
                buf.m_130064_(pos);
            });
        }

        /**
         * Opens without a buffer writer, matching the plain RADIO MenuType.
         */
        public static void openRadioMenu(ServerPlayer player) {
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) -> {
                return new RadioMenu(id, inventory);
            }, MessageUtils.component("gui.radio")));
        }

        /**
         * Moves stored coffer items into a temporary container and opens a menu over it.
         */
        public static void openCofferMenu(ServerPlayer player) {
            DBPlotData data = DBPlotData.get(player.m_183503_());
            List<ItemStack> coffer = data.getCoffer(player.m_142081_());

            // Six rows of nine, so 54 slots hold what the coffer returns.
            Container container = new SimpleContainer(9 * 6);

            // Moves stored items out of the coffer into the container
            for (int i = 0, n = Math.min(container.m_6643_(), coffer.size()); i < n; i++) {
                // Each pass removes index 0, so slot i gets what was the i-th stored entry; with
                // 60 entries n is 54 and 6 stay in the list, with 10 entries n is 10.
                container.m_6836_(i, coffer.remove(0));
            }
            // Runs only after the loop has taken the moved entries out of the coffer list.
            data.m_77762_();
            // The title includes the player's display name as a plain string passed to the
            // translated key.
            NetworkHooks.openGui(player, new SimpleMenuProvider((id, inventory, p) -> {
                return new CofferMenu(id, inventory, container);
            }, MessageUtils.component("gui.coffer", player.m_5446_().getString())));
        }

    }

}
