/*
 * Drives the server through scripted runs and checks the printed log for skin payloads,
 * premium-skin ownership and the daily gacha. Each test passes lines to ServerConsole.run and
 * asserts on the returned text. Lines starting with ! join, switch or act as players, or dump
 * state; the other lines are commands. ServerConsole.sql seeds the shop and gacha tables first.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Skins on the server and the daily gacha over its payloads. */
class SkinGachaTest {
    /**
     * Prefix for sending a SetSkinPayload from the current player; the skin id is appended to it.
     */
    static final String SET = "!c2s org.zenvotix.net.SetSkinPayload ";

    @Test
    void thePickerOpensOnFirstJoinAndOnRequest() throws Exception {
        String out = ServerConsole.run("!join Alice", "/skinpicker", SET + "steve", "!leave Alice", "!join Alice");
        // Splitting with limit -1 gives one more piece than there are matches, so 3 means exactly
        // two picker openings: the first join and /skinpicker. Choosing steve and then rejoining
        // adds none.
        assertEquals(3, out.split("\\[payload Alice] zenvotix:open_skin_picker OpenSkinPickerPayload\\[]", -1).length, out);
    }

    @Test
    void aChosenSkinIsKeptAndSentToEveryone() throws Exception {
        // Alice sets a free skin, then a premium one she never bought. Carl, joining later, must
        // still receive alex_classic, so the refused choice does not replace the stored skin.
        String out = ServerConsole.run("!join Alice", "!join Bob", "!as Alice", SET + "alex_classic", SET + "premium_dragon", "!join Carl");
        assertTrue(out.contains("[payload Bob] zenvotix:apply_skin ApplySkinPayload[playerId=10920508-d5d8-3eed-93d2-92f193afe7d7, skinId=alex_classic]"), out);
        assertTrue(out.contains("[actionbar Alice] §cTento prémiový skin nemáš koupený."), out);
        assertTrue(out.contains("[payload Carl] zenvotix:apply_skin ApplySkinPayload[playerId=10920508-d5d8-3eed-93d2-92f193afe7d7, skinId=alex_classic]"), out);
    }

    @Test
    void premiumskinListsAndSetsBoughtSkins() throws Exception {
        // The row is stored under lower-case alice while the player joins as Alice, so the listing
        // expects the name to match regardless of case.
        ServerConsole.sql("shop_db", "DELETE FROM zenvotix_premium_skins",
                "INSERT INTO zenvotix_premium_skins (player_name, skin_name, skin_url, source) VALUES ('alice', 'knight', 'https://skins.invalid/knight.png', 'web')");
        String out = ServerConsole.run("!join Alice", "!join Bob", "!as Alice", "/premiumskin", "/premiumskin set dragon", "/premiumskin set knight", SET + "premium_knight", "!as Bob", "/premiumskin");
        assertTrue(out.contains("[to Alice]  §e- knight"), out);
        assertTrue(out.contains("[to Alice] §cTento prémiový skin nemáš koupený."), out);
        assertTrue(out.contains("[to Alice] §aNastavil jsi prémiový skin §eknight"), out);
        assertTrue(out.contains("[payload Bob] zenvotix:apply_skin ApplySkinPayload[playerId=10920508-d5d8-3eed-93d2-92f193afe7d7, skinId=premium_knight]"), out);
        assertTrue(out.contains("[to Bob] §7Nemáš žádné zakoupené prémiové skiny."), out);
    }

    @Test
    void dailyOpensTheScreenAndARollGivesItemsOncePerDay() throws Exception {
        // A run first, so the server's startup creates the gacha tables before the deletes below.
        ServerConsole.run("tps");
        // A single reward with min and max both 2 makes every roll the same: diamond x2.
        ServerConsole.sql("canvas_db", "DELETE FROM daily_claims", "DELETE FROM daily_rewards",
                "INSERT INTO daily_rewards (item_id, min_amount, max_amount, weight, enabled) VALUES ('minecraft:diamond', 2, 2, 1, 1)");
        String roll = "!c2s org.zenvotix.net.DailyGachaNet$RollRequestPayload";
        // Two rolls on one day. The first succeeds and the second reports alreadyClaimed; slot 0
        // holding only 2 diamonds shows the second roll gave nothing.
        String out = ServerConsole.run("!join Alice", "/daily", roll, roll, "!inv");
        assertTrue(out.contains("[payload Alice] zenvotix:daily_open_screen OpenScreenPayload[]"), out);
        assertTrue(out.contains("RollResultPayload[success=true, alreadyClaimed=false, message=Daily odměny: minecraft:diamond x2, itemIds=[minecraft:diamond], amounts=[2]"), out);
        assertTrue(out.contains("RollResultPayload[success=false, alreadyClaimed=true"), out);
        assertTrue(out.contains("[inv Alice] 0=2 minecraft:diamond"), out);
    }
}
