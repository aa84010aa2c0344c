/*
 * Checks regions from two sides: the /region commands an op runs, and the protection callbacks as
 * a non-op meets them. Each test starts from the SHOP set-up, a region with corners 0 60 0 and 10
 * 70 10 owned by Admin. It then changes flags, members or corners and acts as Bob to break, place,
 * use, attack or walk in, asserting "broke", "refused", PASS/FAIL and titles in the transcript.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Regions: /region commands as an op, and the protection callbacks Main registers, for a non-op. */
class RegionTest {
    /** An op Admin with a region "shop" from 0 60 0 to 10 70 10, and a non-op Bob. */
    static final String[] SHOP = {"!join Admin", "op Admin", "!join Bob", "!as Admin", "tp Admin 0 60 0", "/region create shop",
            "tp Admin 10 70 10", "/region pos2"};

    /**
     * Every region test starts from SHOP, so Admin is active and "shop" exists with both corners
     * set.
     */
    static String run(String... lines) throws Exception { return ServerConsole.run(SHOP, lines); }

    @Test
    void createRefusesDuplicatesAndNonOps() throws Exception {
        // "Shop" collides with "shop", so region names ignore case within a dimension. Bob is not
        // an op and does not see the command.
        String out = run("/region create Shop", "!as Bob", "/region create mine");
        assertTrue(out.contains("[to Admin] Vytvořeno: shop (dim=minecraft:overworld)"), out);
        assertTrue(out.contains("[to Admin] Region už existuje (v této dimenzi)."), out);
        assertTrue(out.contains("[to Bob] Unknown or incomplete command"), out);
    }

    @Test
    void pos1AndPos2SetTheCornersOfTheNearestOwnedRegion() throws Exception {
        // Moving a corner outward grows the box, and pos1 past max and pos2 past min still give a
        // proper min/max. Carl is an op but owns no region near him, so pos1 is refused.
        String out = run("tp Admin -3 62 -4", "/region pos1", "/region info shop", "tp Admin 12 71 12", "/region pos1",
                "tp Admin -3 62 -4", "/region pos2", "/region info shop", "!as Bob", "!join Carl", "op Carl", "!as Carl", "/region pos1");
        assertTrue(out.contains("[to Admin] pos2 nastaveno na 10, 70, 10"), out);
        // After pos1 at -3 62 -4 the min corner moves there while the max stays at 10 70 10.
        assertTrue(out.contains("min=-3, 62, -4 max=10, 70, 10"), out);
        // pos1 at 12 71 12 and pos2 at -3 62 -4 give min -3 62 -4 and max 12 71 12, so the stored
        // box is sorted per axis.
        assertTrue(out.contains("min=-3, 62, -4 max=12, 71, 12"), out);
        assertTrue(out.contains("[to Carl] Nemáš poblíž žádný svůj region v této dimenzi."), out);
    }

    @Test
    void deleteRemovesTheRegionAndItsProtection() throws Exception {
        // With break off and then the region deleted, Bob's break succeeds, so deletion also
        // removes the protection. The repeat delete reports a missing region.
        String out = run("/region flag shop break false", "/region delete shop", "/region delete shop", "!as Bob", "!break 5 63 5");
        assertTrue(out.contains("[to Admin] Smazáno: shop"), out);
        assertTrue(out.contains("[to Admin] Region neexistuje (v této dimenzi)."), out);
        assertTrue(out.contains("[break Bob] broke minecraft:stone at 5, 63, 5"), out);
    }

    @Test
    void membersBypassTheFlags() throws Exception {
        // The UUID the server logs for Bob when he joins, checked at 295.
        String bob = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b";
        // A malformed UUID is rejected. As a member, Bob breaks despite break=false; once removed
        // he is refused again. The second removal reports he was not a member.
        String out = run("/region flag shop break false", "/region member add shop not-a-uuid", "/region member add shop " + bob,
                "!as Bob", "!break 5 63 5", "!as Admin", "/region member remove shop " + bob, "/region member remove shop " + bob,
                "!as Bob", "!break 6 63 6");
        assertTrue(out.contains("UUID of player Bob is " + bob), out);
        assertTrue(out.contains("[to Admin] Neplatné UUID."), out);
        assertTrue(out.contains("[break Bob] broke minecraft:stone at 5, 63, 5"), out);
        assertTrue(out.contains("[to Admin] Odebrán member: " + bob), out);
        assertTrue(out.contains("[to Admin] Member tam nebyl."), out);
        assertTrue(out.contains("[break Bob] refused: minecraft:stone at 6, 63, 6"), out);
    }

    @Test
    void flagsAreSetByNameAndUnknownOnesRefused() throws Exception {
        // "fly" is unknown. "PVP" must also be rejected, since info still shows pvp=false after
        // it, so flag names are case-sensitive.
        String out = run("/region flag shop pvp false", "/region flag shop fly true", "/region flag shop PVP true", "/region flag nope pvp false", "/region info shop");
        assertTrue(out.contains("[to Admin] Nastaveno: pvp=false"), out);
        assertTrue(out.contains("[to Admin] Neznámý flag."), out);
        assertTrue(out.contains("[to Admin] Region neexistuje (v této dimenzi)."), out);
        // The five flags in order, only pvp changed, confirm that the other set commands had no
        // effect.
        assertTrue(out.contains("flags=[break=true, place=true, interact=true, useItem=true, pvp=false]"), out);
    }

    @Test
    void titleSettingsShowInInfo() throws Exception {
        // Before any change the title is empty and showing it on entry is off.
        String out = run("/region info shop", "/region title shop Welcome home", "/region showTitleOnEnter shop true", "/region info shop");
        assertTrue(out.contains("title=\"\" showTitleOnEnter=false"), out);
        assertTrue(out.contains("[to Admin] Title nastaven."), out);
        assertTrue(out.contains("[to Admin] showTitleOnEnter=true"), out);
        assertTrue(out.contains("title=\"Welcome home\" showTitleOnEnter=true"), out);
    }

    @Test
    void infoDescribesTheRegion() throws Exception {
        // "SHOP" finds the region, so lookup ignores case. The reply lists dimension, both corners
        // and the owner UUID.
        String out = run("/region info SHOP", "/region info nope");
        assertTrue(out.contains("[to Admin] Region 'shop': dim=minecraft:overworld min=0, 60, 0 max=10, 70, 10 owner=40c73079-eb42-3445-9f3c-c31a5964a44a"), out);
        assertTrue(out.contains("[to Admin] Region neexistuje (v této dimenzi)."), out);
    }

    @Test
    void fixdimRebindsRegionsToTheWorld() throws Exception {
        // fixdim counts only regions in the dimension the command runs in: one in the overworld
        // and none in the nether, with nothing to rebind in either.
        String out = run("/region fixdim", "execute in minecraft:the_nether run region fixdim");
        assertTrue(out.contains("fixdim: dim=minecraft:overworld | regions=1 | fixed=0"), out);
        assertTrue(out.contains("fixdim: dim=minecraft:the_nether | regions=0 | fixed=0"), out);
    }

    @Test
    void breakingFollowsTheBreakFlag() throws Exception {
        // Admin breaks before and after break is turned off, so an op is not held by the flag. Bob
        // is refused inside the box but not at 30 63 30, which lies outside it.
        String out = run("!break 1 63 1", "/region flag shop break false", "!break 2 63 2", "!as Bob", "!break 3 63 3", "!break 30 63 30");
        assertTrue(out.contains("[break Admin] broke minecraft:stone at 2, 63, 2"), out);
        assertTrue(out.contains("[break Bob] refused: minecraft:stone at 3, 63, 3"), out);
        assertTrue(out.contains("[break Bob] broke minecraft:stone at 30, 63, 30"), out);
    }

    @Test
    void usingBlocksFollowsPlaceInteractAndUseItem() throws Exception {
        // Bob holds two stones. Place and interact are turned off, then place is back on, then
        // interact is on and useItem off with a diamond given. Each use of 5 64 5 tests a
        // different flag.
        String out = run("setblock 3 64 3 minecraft:chest", "setblock 4 64 4 minecraft:ender_chest", "setblock 5 64 5 minecraft:stone",
                "setblock 6 64 6 minecraft:oak_trapdoor", "give Bob minecraft:stone 2", "/region flag shop place false", "/region flag shop interact false",
                "!as Bob", "!use 5 64 5", "!use 4 64 4", "!as Admin", "/region flag shop place true", "!as Bob", "!use 3 64 3", "!use 6 64 6", "!use 5 64 5",
                "!as Admin", "/region flag shop interact true", "/region flag shop useItem false", "give Bob minecraft:diamond", "!as Bob", "!use 5 64 5");
        assertTrue(out.contains("[use Bob] minecraft:stone at 5, 64, 5 -> refused"), out);
        assertTrue(out.contains("[place Bob] minecraft:stone at 4, 65, 4"), out);
        assertTrue(out.contains("[place Bob] minecraft:stone at 5, 65, 5"), out);
        // The chest is refused while interact is off, even though place is on.
        assertTrue(out.contains("[use Bob] minecraft:chest[facing=north,type=single] at 3, 64, 3 -> refused"), out);
        assertTrue(out.contains("[use Bob] minecraft:oak_trapdoor at 6, 64, 6 -> refused"), out);
        // Splitting into 3 parts means exactly two refusals on the stone at 5 64 5: under
        // place=false and under useItem=false. The use in between places a block at 5 65 5.
        assertTrue(out.split("\\[use Bob] minecraft:stone at 5, 64, 5 -> refused", -1).length == 3, out);
    }

    @Test
    void usingItemsFollowsUseItemAndTheBlacklist() throws Exception {
        // Lava is in slot 0 and diamond in slot 1. Lava fails inside the region with useItem on,
        // the diamond passes until useItem is off, and lava passes again at 40 64 40, outside the
        // box.
        String out = run("give Bob minecraft:lava_bucket", "give Bob minecraft:diamond", "!as Bob", "!useitem", "!hold 1", "!useitem",
                "!as Admin", "/region flag shop useItem false", "!as Bob", "!useitem", "tp Bob 40 64 40", "!hold 0", "!useitem");
        assertTrue(out.contains("[useitem Bob] 1 minecraft:lava_bucket -> FAIL"), out);
        assertTrue(out.contains("[useitem Bob] 1 minecraft:diamond -> PASS"), out);
        assertTrue(out.contains("[useitem Bob] 1 minecraft:diamond -> FAIL"), out);
        assertTrue(out.contains("[useitem Bob] 1 minecraft:lava_bucket -> PASS"), out);
    }

    /**
     * Armor stands #3 (inside) and #4 (outside) follow Admin #1 and Bob #2.
     */
    @Test
    void attacksFollowPvpAndDecorationsFollowBreak() throws Exception {
        // With pvp off, #3 is refused and #4 allowed. With pvp back on but break off, #3 is still
        // refused, so decoration entities follow break.
        String out = run("summon minecraft:armor_stand 4 64 4", "summon minecraft:armor_stand 40 64 40", "/region flag shop pvp false",
                "!as Bob", "!attack 3", "!attack 4", "!as Admin", "/region flag shop pvp true", "/region flag shop break false", "!as Bob", "!attack 3");
        assertTrue(out.contains("[attack Bob] minecraft:armor_stand#3 'armor_stand' at 4.0 64.0 4.0 -> refused"), out);
        assertTrue(out.contains("[attack Bob] minecraft:armor_stand#4 'armor_stand' at 40.0 64.0 40.0 -> allowed"), out);
        // The armor stand inside is never allowed in either phase.
        assertFalse(out.contains("#3 'armor_stand' at 4.0 64.0 4.0 -> allowed"), out);
    }

    @Test
    void usingDecorationEntitiesFollowsBreak() throws Exception {
        // The item frame (#3) is allowed while break is on and refused once it is off.
        String out = run("summon minecraft:item_frame 4 64 4", "!as Bob", "!useentity 3", "!as Admin", "/region flag shop break false", "!as Bob", "!useentity 3");
        assertTrue(out.contains("[useentity Bob] minecraft:item_frame#3 'item_frame' at 4.0 64.0 4.0 -> allowed"), out);
        assertTrue(out.contains("[useentity Bob] minecraft:item_frame#3 'item_frame' at 4.0 64.0 4.0 -> refused"), out);
    }

    @Test
    void enteringShowsTheTitleToNonOpsOncePerEntry() throws Exception {
        // Bob starts outside, enters at 2 64 2, moves within the region to 3 64 3, leaves, and
        // enters again. The waits let the server notice each move.
        String out = run("/region title shop Welcome to the shop", "/region showTitleOnEnter shop true", "tp Bob 40 64 40", "!wait 10",
                "tp Bob 2 64 2", "!wait 10", "tp Bob 3 64 3", "!wait 10", "tp Bob 40 64 40", "!wait 10", "tp Bob 2 64 2", "!wait 10");
        // Splitting into 3 parts means the title was shown exactly twice, once per entry, and not
        // on the move inside the region.
        assertTrue(out.split("\\[title Bob] Welcome to the shop", -1).length == 3, out);
    }
}
