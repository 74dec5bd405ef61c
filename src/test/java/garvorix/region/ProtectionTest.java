/*
 * Tests region and plot protection by having each player try to break, place, use or attack at
 * prepared spots and checking the outcome. A setup run once builds alice's region, plot P leased
 * by bob with dave as an accepted friend, the realtor carol's vacant plot V, and stone, a lever
 * and wheat placed before the lease, then hands everyone stone for places(). Tests that turn on
 * bob's perms mostly turn them off again at their end, since the players and plots are shared.
 * withPack puts a temporary data pack on the context class loader so the mod's empty tags get
 * entries for the length of one body.
 */
package garvorix.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import garvorix.GameTestBase;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Protection in a region (100..140) owned by alice: plot P (110..115) leased by bob with dave as
 * friend, erin a stranger, and a vacant plot V (120..125) made by the realtor carol.
 */
class ProtectionTest extends GameTestBase {
    static ServerPlayer op, alice, bob, carol, dave, erin;

    @BeforeAll
    static void setUp() {
        op = op("op");
        alice = join("alice");
        bob = join("bob");
        carol = join("carol");
        dave = join("dave");
        erin = join("erin");
        command(op, "/lp user carol parent add realtor");
        command(alice, "/dbr create 100 60 100 140 80 140");
        command(alice, "/dbp create 110 60 110 115 70 115");
        at(carol, 122, 64, 122);
        // carol stands inside V while creating it, and as a realtor her create must succeed.
        assertEquals(1, command(carol, "/dbp create 120 60 120 125 70 125"));
        // Blocks that are there when the plot is leased
        overworld().m_7731_(pos(112, 60, 112), Blocks.STONE.m_49966_(), 3);
        overworld().m_7731_(pos(113, 60, 113), Blocks.LEVER.m_49966_(), 3);
        overworld().m_7731_(pos(114, 60, 114), Blocks.WHEAT.m_49966_(), 3);
        overworld().m_7731_(pos(122, 60, 122), Blocks.STONE.m_49966_(), 3);
        command(op, "/dbb add bob 5000");
        at(bob, 112, 64, 112);
        // bob leases P only after those blocks are placed, so they count as there when leased.
        assertEquals(1, command(bob, "/dbp leasetoself"));
        at(dave, 112, 64, 112);
        command(bob, "/dbp invite dave");
        command(dave, "/dbi accept");
        for (ServerPlayer p : List.of(bob, dave, erin, alice, carol)) p.m_150109_().m_36054_(new ItemStack(Items.STONE, 16));
        at(erin, 113, 64, 111);
        tick(1);
        messages(bob);
        messages(dave);
    }

    static void at(ServerPlayer player, int x, int y, int z) {
        player.m_6021_(x + 0.5, y, z + 0.5);
    }

    static boolean breaks(ServerPlayer player, BlockPos pos) {
        return ServerPlayerGameMode.destroyBlock(player, pos);
    }

    static boolean places(ServerPlayer player, BlockPos pos) {
        player.m_150109_().f_35977_ = 0;
        // Places from slot 0 onto the face looked at, and counts it placed when stone is at pos
        // afterwards; a pos already holding stone would pass too.
        ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND, ServerPlayerGameMode.lookAt(player, pos));
        return overworld().m_8055_(pos).m_60713_(Blocks.STONE);
    }

    static InteractionResult uses(ServerPlayer player, BlockPos pos, int slot) {
        player.m_150109_().f_35977_ = slot;
        return ServerPlayerGameMode.use(player, pos);
    }

    @Test
    void aBlockInAForeignPlotCannotBeBroken() {
        at(erin, 113, 64, 111);
        BlockPos before = pos(112, 60, 112), mine = pos(111, 61, 111), friends = pos(111, 62, 111);
        // Stone from before the lease can be broken neither by the stranger erin nor by the tenant
        // bob.
        assertFalse(breaks(erin, before));
        assertTrue(overworld().m_8055_(before).m_60713_(Blocks.STONE));
        assertFalse(breaks(bob, before), "there when leased");
        // Blocks placed after the lease by the tenant or a friend may be broken by either of them,
        // but not by a stranger.
        assertTrue(places(bob, mine));
        assertTrue(places(dave, friends));
        assertFalse(breaks(erin, mine));
        assertTrue(breaks(dave, mine));
        assertTrue(breaks(bob, friends));

        BlockPos vacant = pos(122, 60, 122), outside = pos(0, 60, 3000);
        overworld().m_7731_(outside, Blocks.STONE.m_49966_(), 3);
        // Before switching to creative, erin can break neither in the vacant plot nor at (0, 60,
        // 3000), outside every region; in creative she can break outside.
        assertFalse(breaks(erin, vacant));
        assertFalse(breaks(erin, outside));
        erin.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        assertTrue(breaks(erin, outside));
        erin.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        // carol may build in her vacant plot and alice, owning the region, may break there, while
        // the region's ground outside plots is closed to erin.
        assertTrue(places(carol, pos(121, 61, 121)), "realtor of the vacant plot");
        assertTrue(breaks(alice, vacant), "region owner");
        assertFalse(places(erin, pos(105, 61, 105)), "in the region, outside its plots");
    }

    @Test
    void plotFlagsGoByTheirNames() {
        at(erin, 113, 64, 111);
        BlockPos a = pos(114, 61, 110), b = pos(114, 62, 110);
        command(bob, "/dbp perm use_block true");
        // use_block alone does not let erin place.
        assertFalse(places(erin, a));
        // place_block allows placing but not breaking, and break_block breaking but not placing:
        // each flag covers one action.
        assertEquals(1, command(bob, "/dbp perm place_block true"));
        assertTrue(places(erin, a));
        assertFalse(breaks(erin, a));
        command(bob, "/dbp perm place_block false");
        assertEquals(1, command(bob, "/dbp perm break_block true"));
        assertFalse(places(erin, b));
        assertTrue(breaks(erin, a));
        command(bob, "/dbp perm break_block false");
        command(bob, "/dbp perm use_block false");

        BlockPos wheat = pos(114, 60, 114);
        // The wheat, there since the lease, is guarded by harvest rather than break_block.
        assertFalse(breaks(erin, wheat));
        command(bob, "/dbp perm harvest true");
        assertTrue(breaks(erin, wheat));
        command(bob, "/dbp perm harvest false");
    }

    @Test
    void aUseRedstoneBlockFollowsTheUseRedstoneFlag() {
        at(erin, 113, 64, 111);
        BlockPos lever = pos(113, 60, 113), stone = pos(112, 60, 112);
        // FAIL is the refused outcome and PASS the allowed one; the tenant gets PASS on the lever.
        assertEquals(InteractionResult.FAIL, uses(erin, lever, 8));
        assertEquals(InteractionResult.FAIL, uses(erin, stone, 8));
        assertEquals(InteractionResult.PASS, uses(bob, lever, 8));
        // use_block opens plain blocks but not the lever, and use_redstone the lever but not plain
        // blocks.
        command(bob, "/dbp perm use_block true");
        assertEquals(InteractionResult.PASS, uses(erin, stone, 8));
        assertEquals(InteractionResult.FAIL, uses(erin, lever, 8));
        command(bob, "/dbp perm use_redstone true");
        command(bob, "/dbp perm use_block false");
        assertEquals(InteractionResult.PASS, uses(erin, lever, 8));
        assertEquals(InteractionResult.FAIL, uses(erin, stone, 8));
        command(bob, "/dbp perm use_redstone false");
        // In the vacant plot erin's use passes, while outside every region it fails.
        assertEquals(InteractionResult.PASS, uses(erin, pos(122, 60, 122), 8), "vacant plot");
        assertEquals(InteractionResult.FAIL, uses(erin, pos(0, 60, 3001), 8), "outside every region");
    }

    @Test
    void bucketsNeedToPlaceAndToBreak() {
        at(erin, 112, 61, 114);
        BlockPos target = pos(111, 60, 114);
        overworld().m_7731_(target, Blocks.STONE.m_49966_(), 3);
        erin.m_150109_().m_6836_(7, new ItemStack(Items.WATER_BUCKET));
        command(bob, "/dbp perm use_block true");
        command(bob, "/dbp perm place_block true");
        // With use and place but not break, the water bucket stays full.
        uses(erin, target, 7);
        assertEquals(Items.WATER_BUCKET, erin.m_150109_().m_8020_(7).m_41720_());
        command(bob, "/dbp perm break_block true");
        // Adding break_block lets the bucket be used, leaving an empty bucket in the slot.
        assertEquals(InteractionResult.SUCCESS, uses(erin, target, 7));
        assertEquals(Items.BUCKET, erin.m_150109_().m_8020_(7).m_41720_());
        for (String perm : List.of("use_block", "place_block", "break_block")) command(bob, "/dbp perm " + perm + " false");
    }

    @Test
    void strangersArePushedOutOfAClosedPlotAndPoliceNeedAWarrant() {
        ServerPlayer paul = join("paul");
        command(op, "/lp user paul parent add police");
        assertEquals(1, command(bob, "/dbp perm enter false"));
        // erin and paul first wait at (105, 64, 105), in the region but outside P, for a tick;
        // stepping in, erin must be back at that spot while the friend dave stays.
        at(erin, 105, 64, 105);
        at(paul, 105, 64, 105);
        tick(1);
        messages(erin);
        messages(paul);
        at(erin, 112, 64, 112);
        at(dave, 113, 64, 113);
        tick(1);
        assertEquals(pos(105, 64, 105), erin.m_142538_());
        assertEquals(List.of("You can't enter here."), messages(erin));
        assertEquals(pos(113, 64, 113), dave.m_142538_());

        command(bob, "/dbp perm enter true");
        // With enter on again, an officer is still kept out and offered a warrant request.
        at(paul, 112, 64, 112);
        tick(1);
        assertEquals(List.of("You need a warrant to enter bob's plot. [Request Warrant]", "You can't enter here."), messages(paul));
        assertEquals(pos(105, 64, 105), paul.m_142538_());
        // On duty and holding a warrant for bob, paul may stay inside.
        assertEquals(1, command(paul, "/onduty"));
        command(paul, "/warrant request bob hiding stolen goods");
        at(paul, 112, 64, 112);
        messages(paul);
        tick(1);
        assertEquals(pos(112, 64, 112), paul.m_142538_());
        assertFalse(messages(paul).contains("You can't enter here."));
        command(paul, "/offduty");
    }

    @Test
    void policeMaySeizeAVacantPlotOrOneWhoseTenantTheyHoldAWarrantFor() {
        ServerPlayer quinn = join("quinn"), gina = join("gina");
        command(op, "/lp user quinn parent add police");
        quinn.m_150109_().m_36054_(new ItemStack(Items.STONE, 4));
        command(alice, "/dbp create 130 60 130 135 70 135");
        command(op, "/dbb add gina 2000");
        at(gina, 132, 64, 132);
        command(gina, "/dbp leasetoself");
        at(quinn, 132, 64, 132);
        messages(quinn);
        // Without a warrant for the tenant gina, seizing returns 0.
        assertEquals(0, command(quinn, "/dbp seize"));
        command(quinn, "/warrant request gina");
        messages(quinn);
        assertEquals(1, command(quinn, "/dbp seize"));
        assertEquals(List.of("Seized Empty."), messages(quinn));
        // While seized the officer may build and break there, and a stranger still may not.
        assertTrue(places(quinn, pos(133, 61, 133)));
        at(erin, 133, 64, 132);
        assertFalse(breaks(erin, pos(133, 61, 133)));
        assertTrue(breaks(quinn, pos(133, 61, 133)));
        assertEquals(1, command(quinn, "/dbp seize false"));
        assertEquals(List.of("Released Empty."), messages(quinn));

        at(quinn, 124, 64, 124);
        // The vacant plot V can be seized without a warrant, but not twice.
        assertEquals(1, command(quinn, "/dbp seize"));
        assertEquals(0, command(quinn, "/dbp seize"));
        assertEquals(List.of("Seized Empty.", "This plot has been seized."), messages(quinn));
        assertEquals(1, command(quinn, "/dbp seize false"));
        assertEquals(List.of("Released Empty."), messages(quinn));
    }

    // Runs the body with a server data pack that puts one id in each of the mod's tags given (kind/name to id).
    static void withPack(Map<String, String> tags, Executable body) throws Throwable {
        File pack = Files.createTempDirectory("pack").toFile();
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            // Each key becomes a file data/garvorix/tags/<key>.json listing its one value, for
            // example entity_types/region_protected holding garvorix:npc.
            File tag = new File(pack, "data/garvorix/tags/" + entry.getKey() + ".json");
            tag.getParentFile().mkdirs();
            Files.writeString(tag.toPath(), "{\"values\": [\"" + entry.getValue() + "\"]}");
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The pack directory is added on a class loader whose parent is the old one, and the old
        // loader is put back in finally even if the body throws.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {pack.toURI().toURL()}, loader));
        List<ForgeRegistry<?>> registries = List.of((ForgeRegistry<?>) ForgeRegistries.ENTITIES, (ForgeRegistry<?>) ForgeRegistries.BLOCKS, (ForgeRegistry<?>) ForgeRegistries.ITEMS);
        // clearTags is called on the entity, block and item registries before the body and again
        // after it, on both sides of the class loader swap.
        registries.forEach(ForgeRegistry::clearTags);
        try {
            body.execute();
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
            registries.forEach(ForgeRegistry::clearTags);
        }
    }

    @Test
    void protectedEntitiesInAPlotAreForItsPeopleOnly() throws Throwable {
        // A server data pack puts the mod's NPC in garvorix:region_protected (the mod's own tag is empty).
        withPack(Map.of("entity_types/region_protected", "garvorix:npc"), () -> {
            command(op, "/summon garvorix:npc 112 61 113");
            command(op, "/summon garvorix:npc 105 61 105");
            command(op, "/summon garvorix:npc 0 61 3000");
            Entity inPlot = npcAt(112), inRegion = npcAt(105), outside = npcAt(0);
            // In plot P only its people, such as the friend dave, may attack the NPC; on the
            // region's ground only the owner alice; outside any region anyone.
            assertFalse(ServerPlayerGameMode.attack(erin, inPlot));
            assertTrue(ServerPlayerGameMode.attack(dave, inPlot));
            assertFalse(ServerPlayerGameMode.attack(erin, inRegion));
            assertTrue(ServerPlayerGameMode.attack(alice, inRegion));
            assertTrue(ServerPlayerGameMode.attack(erin, outside));
        });
    }

    @Test
    void alwaysAllowUseBlocksAreForAllAndFarmBlacklistedItemsStayOffFarmPlots() throws Throwable {
        // A farm plot 100..105 by 126..131 is made by alice and leased to bob.
        command(alice, "/dbp create 100 60 126 105 70 131");
        at(alice, 102, 64, 128);
        command(alice, "/dbp type farm");
        assertEquals(1, command(alice, "/dbp lease bob"));
        at(erin, 113, 64, 111);
        at(bob, 102, 64, 128);
        BlockPos lever = pos(113, 60, 113), field = pos(102, 61, 128);
        // The mod's own tags are empty; a server pack fills them.
        withPack(Map.of("blocks/always_allow_use", "minecraft:lever", "items/farm_crops_blacklist", "minecraft:stone"), () -> {
            // With the pack erin may use the lever in P with no perm, and bob may not place stone
            // on his own farm plot.
            assertEquals(InteractionResult.PASS, uses(erin, lever, 8));
            assertFalse(places(bob, field));
        });
        // Without the pack the same placement succeeds.
        assertTrue(places(bob, field));
        // bob goes back to P, where the setup left him.
        at(bob, 112, 64, 112);
    }

    static Entity npcAt(int x) {
        // The first entity that is not a player and whose m_142538_ x equals x is returned; only x
        // is compared, so the three NPCs above are summoned at distinct x (112, 105, 0).
        for (Entity e : overworld().getAllEntities())
            if (!(e instanceof ServerPlayer) && e.m_142538_().m_123341_() == x) return e;
        throw new AssertionError("no npc at x " + x);
    }
}
