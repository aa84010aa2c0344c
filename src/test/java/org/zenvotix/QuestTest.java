/*
 * Checks daily quests backed by the quest_db tables: the town board GUI, opening a board for
 * another player, progress from Pokémon events, reward claims, reload, and table creation. Before
 * each test the tables are refilled with fixed definitions and rewards. Each test then drives a
 * fresh server with console lines and matches its transcript.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Daily quests with definitions and rewards in quest_db. */
class QuestTest {
    /**
     * Resets quest_db to a known set of five quests over three towns before each test.
     */
    @BeforeEach
    void quests() throws Exception {
        // One short run first makes the server create the quest tables, so the DELETEs below
        // cannot fail on a fresh database.
        ServerConsole.run("tps");
        // Rewards cover three kinds: an item with a count, a command with a {player} placeholder,
        // and an item id that does not exist. faint_two and level take no params, while
        // catch_rattata filters on species and faint_flying on type.
        ServerConsole.sql("quest_db", "DELETE FROM daily_quest_defs", "DELETE FROM daily_quest_rewards", "DELETE FROM daily_quest_assignments", "DELETE FROM player_daily_quest_progress",
                "INSERT INTO daily_quest_defs (id, town_id, type, title, description, target_amount, params_json, enabled, weight) VALUES "
                        + "('catch_rattata', 'oldtown', 'CATCH', 'Chyť Rattatu', '', 1, '{\"species\":\"rattata\"}', 1, 1), "
                        + "('faint_two', 'oldtown', 'FAINT', 'Poraz dva', '', 2, NULL, 1, 1), "
                        + "('level', 'newtown', 'LEVEL_UP', 'Level up', '', 1, NULL, 1, 1), "
                        + "('faint_flying', 'newtown', 'FAINT', 'Poraz létajícího', '', 1, '{\"type\":\"flying\"}', 1, 1), "
                        + "('win_one', 'arena', 'BATTLE_VICTORY', 'Vyhraj bitvu', '', 1, NULL, 1, 1)",
                "INSERT INTO daily_quest_rewards (quest_id, reward_type, payload_json, weight) VALUES "
                        + "('catch_rattata', 'item', '{\"item\":\"minecraft:diamond\",\"count\":2}', 1), "
                        + "('faint_two', 'cmd', '{\"command\":\"give {player} minecraft:stick 3\"}', 1), "
                        + "('level', 'item', '{\"item\":\"minecraft:no_such_item\"}', 1)");
    }

    @Test
    void theBoardShowsTheTownsQuests() throws Exception {
        // In the 63-slot view, slot 54 is the first player-inventory slot and 26 the last board
        // slot. The stone staying at 0=5 shows that neither click moves items into or out of the
        // board.
        String out = ServerConsole.run("!join Alice", "give Alice minecraft:stone 5", "/dailyquest oldtown", "!menu", "!click 54 0 quick_move", "!click 26", "!close", "!inv");
        assertTrue(out.contains("[menu Alice] opened '§6Daily Quests §8— §eoldtown' (generic_9x3, 63 slots)"), out);
        assertTrue(out.contains("[inv Alice] 0=5 minecraft:stone"), out);
        assertTrue(out.contains("{minecraft:custom_name='§fChyť Rattatu §8— §70§7/§f1';}"), out);
        assertTrue(out.contains("{minecraft:custom_name='§fPoraz dva §8— §70§7/§f2';}"), out);
        // Slot 15 holds a filler named Empty, so unused board slots are padded.
        assertTrue(out.contains("15=1 minecraft:field_8871 {minecraft:custom_name='§7Empty';}"), out);
    }

    @Test
    void aBoardOpensForAnotherPlayer() throws Exception {
        // Run from the console, so the target is an argument; "Nobody" is rejected by the player
        // argument.
        String out = ServerConsole.run("!join Alice", "!join Bob", "dailyquest open Bob newtown", "dailyquest open Nobody newtown", "!menu");
        assertTrue(out.contains("[menu Bob] opened '§6Daily Quests §8— §enewtown' (generic_9x3, 63 slots)"), out);
        assertTrue(out.contains("No player was found"), out);
        assertTrue(out.contains("§fLevel up §8— §70§7/§f1"), out);
    }

    @Test
    void completedQuestsAreClaimedOnceByCommandOrClick() throws Exception {
        // Claiming index 1 before any progress fails. Catching rattata #2 and fainting pidgeys #3
        // and #4 complete both oldtown quests. Index 0 is then claimed once, claimed again, and
        // index 5 is out of range. The GUI slot 13 is clicked twice.
        String out = ServerConsole.run("!join Alice", "/dailyquest oldtown", "!close", "/dailyquest claim oldtown 1", "!spawnpokemon rattata 5", "!catch 2",
                "!spawnpokemon pidgey 5", "!faint 3", "!spawnpokemon pidgey 5", "!faint 4",
                "/dailyquest claim oldtown 0", "/dailyquest claim oldtown 0", "/dailyquest claim oldtown 5", "/dailyquest oldtown", "!click 13", "!click 13", "!inv");
        assertTrue(out.contains("[to Alice] §a✅ Daily quest splněn! §7(Oldtown§7) §fChyť Rattatu"), out);
        assertTrue(out.contains("[to Alice] §a✅ Daily quest splněn! §7(Oldtown§7) §fPoraz dva"), out);
        assertTrue(out.contains("[to Alice] §aOdměna vyzvednuta!"), out);
        // Splitting into 4 parts means exactly three command refusals: the early claim, the repeat
        // claim and index 5.
        assertTrue(out.split("\\[to Alice] §cOdměnu nejde vyzvednout.", -1).length == 4, out);
        assertTrue(out.contains("[to Alice] §cNemáš splněno / už claimnuto."), out);
        // Both rewards must be paid: 3 sticks from the command reward and 2 diamonds from the item
        // reward, in either slot order.
        assertTrue(out.matches("(?s).*\\[inv Alice] (0=3 minecraft:stick 1=2 minecraft:diamond|0=2 minecraft:diamond 1=3 minecraft:stick)\n.*"), out);
    }

    @Test
    void aBattleCountsItsKnockOutOnceAndAVictoryOnlyForTheWinner() throws Exception {
        // Alice's pidgey #2 faints inside a battle she wins. Bob loses his battle against rattata
        // #4, and his arena board is then shown.
        String out = ServerConsole.run("!join Alice", "/dailyquest oldtown", "/dailyquest arena", "!close", "!spawnpokemon pidgey 5", "!battle 2", "!faint 2", "!endbattle won",
                "!join Bob", "/dailyquest arena", "!close", "!spawnpokemon rattata 5", "!battle 4", "!endbattle lost", "/dailyquest arena", "!menu", "!as Alice", "/dailyquest oldtown", "!menu");
        assertTrue(out.contains("[to Alice] §a✅ Daily quest splněn! §7(Arena§7) §fVyhraj bitvu"), out);
        // 1/2 rather than 2/2 shows that the knock-out inside the battle counted once.
        assertTrue(out.contains("§fPoraz dva §8— §71§7/§f2"), out);
        // Bob's victory quest stays at 0/1 after the lost battle.
        assertTrue(out.contains("§fVyhraj bitvu §8— §70§7/§f1"), out);
    }

    @Test
    void reloadReadsTheDefinitionsAgain() throws Exception {
        // The op's reload succeeds. For Bob the command is unknown, so reload is hidden from
        // non-ops.
        String out = ServerConsole.run("!join Alice", "op Alice", "!as Alice", "/dailyquest reload", "!join Bob", "/dailyquest reload");
        assertTrue(out.contains("[to Alice] DailyQuest cache reloaded."), out);
        assertTrue(out.contains("[to Bob] Unknown or incomplete command"), out);
    }

    @Test
    void progressCountsOnlyMatchingEvents() throws Exception {
        // Catching a pidgey must not advance the rattata quest. The level-up of the sent-out eevee
        // completes "Level up", and the normal/flying pidgey completes the flying-type faint. Both
        // newtown quests are then claimed.
        String out = ServerConsole.run("!join Alice", "/dailyquest oldtown", "/dailyquest newtown", "!close", "!spawnpokemon pidgey 5", "!catch 2",
                "!sendout eevee 5", "!levelup 3", "!spawnpokemon pidgey 5 normal,flying", "!faint 4", "/dailyquest claim newtown 0", "/dailyquest claim newtown 1", "!inv",
                "/dailyquest oldtown", "!menu");
        assertTrue(out.contains("[to Alice] §a✅ Daily quest splněn! §7(Newtown§7) §fLevel up"), out);
        assertTrue(out.contains("[to Alice] §a✅ Daily quest splněn! §7(Newtown§7) §fPoraz létajícího"), out);
        assertTrue(out.contains("minecraft:diamond"), out);
        // Still 0/1 after the pidgey catch, because the species filter rejected it.
        assertTrue(out.contains("§fChyť Rattatu §8— §70§7/§f1"), out);
    }

    @Test
    void theQuestTablesAreCreatedAtStart() throws Exception {
        // Removes all four tables so the next start has to recreate them.
        ServerConsole.sql("quest_db", "DROP TABLE player_daily_quest_progress", "DROP TABLE daily_quest_assignments", "DROP TABLE daily_quest_rewards", "DROP TABLE daily_quest_defs");
        ServerConsole.run("tps");
        // Each SELECT throws if its table is missing, which fails the test without any assertion.
        ServerConsole.sql("quest_db", "SELECT 1 FROM daily_quest_defs", "SELECT 1 FROM daily_quest_rewards", "SELECT 1 FROM daily_quest_assignments", "SELECT 1 FROM player_daily_quest_progress");
    }
}
