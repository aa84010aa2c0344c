/*
 * Runs scripted server sessions against timed chat, the admin flag, item, timer and debug
 * commands, random teleport, and the HTTP bridge's flag routes, then asserts on the console
 * transcript. Some tests first seed tables through ServerConsole.sql. Several read a player's
 * molang data back with !molangdata to check what a command stored.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Timed chat, the admin commands and the admin HTTP bridge's flag routes. */
class ChatCommandsTest {
    /**
     * A fixed, well-formed UUID used as the NPC id by the NPC flag and timer tests and by the HTTP
     * flag-clear-npc route.
     */
    static final String NPC = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";

    @Test
    void timedMessagesRotateWithPlaceholders() throws Exception {
        ServerConsole.run("tps");
        ServerConsole.sql("example_db", "DELETE FROM timed_chat_messages",
                "INSERT INTO timed_chat_messages (message, interval_seconds, enabled, position) VALUES ('Online {online}/{max}', 5, 1, 1), ('Second', 5, 1, 2), ('', 5, 1, 3)");
        String out = ServerConsole.run("!join Alice", "!sleep 500", "!wait 300", "!wait 100", "!wait 100", "!wait 100");
        // With one player online, {online} becomes 1 and {max} becomes 20. The second row must be
        // broadcast after the first, which checks the rotation by position.
        assertTrue(out.contains("[broadcast] Online 1/20\n"), out);
        assertTrue(out.indexOf("[broadcast] Second") > out.indexOf("[broadcast] Online 1/20"), out);
    }

    @Test
    void timedmsgListsReloadsAndSkipsAhead() throws Exception {
        ServerConsole.run("tps");
        ServerConsole.sql("example_db", "DELETE FROM timed_chat_messages", "INSERT INTO timed_chat_messages (message, interval_seconds, enabled, position) VALUES ('Hello {online}', 600, 1, 1)");
        // The list shows the raw message with its placeholder unfilled, reload only reports that a
        // reload is scheduled, and next broadcasts right away with {online} filled in, although
        // the row's interval is 600 seconds.
        String out = ServerConsole.run("!join Alice", "!sleep 500", "timedmsg list", "timedmsg reload", "!sleep 300", "timedmsg next", "!wait 2");
        assertTrue(out.contains("§eTimed zprávy: §f1"), out);
        assertTrue(out.contains("Hello {online}"), out);
        assertTrue(out.contains("reload naplánován"), out);
        assertTrue(out.contains("[broadcast] Hello 1"), out);
    }

    @Test
    void rtpMovesThePlayerOrAnotherOneSomewhereSafe() throws Exception {
        // The op teleports itself and then the other player, who is told about it. The non-op's
        // targeted /rtp is rejected as an unknown command. The regex allows negative X and Z but
        // only a non-negative Y.
        String out = ServerConsole.run("!join Alice", "op Alice", "!join Bob", "!as Alice", "/rtp", "/rtp Bob", "!as Bob", "/rtp Alice");
        assertTrue(out.matches("(?s).*\\[to Alice] Teleportováno na X: -?\\d+, Y: \\d+, Z: -?\\d+.*"), out);
        assertTrue(out.contains("[to Bob] Byl jsi náhodně teleportován!"), out);
        assertTrue(out.contains("[to Bob] Unknown or incomplete command"), out);
    }

    @Test
    void flagClearRemovesAMolangFlag() throws Exception {
        // The flag is first set to 1 through runmolang and saved, so flag_clear has something to
        // remove. An unknown name fails with the vanilla "No player was found" message.
        String out = ServerConsole.run("!join Bob", "runmolang \"q.player.data().set('gym_bug_orlin_leader_won', 1); q.player.save_data()\" Bob",
                "flag_clear Bob gym_bug_orlin_leader_won", "flag_clear Nobody x");
        assertTrue(out.contains("Vymazán flag 'gym_bug_orlin_leader_won' pro hráče Bob"), out);
        assertTrue(out.contains("[to Bob] §aFlag 'gym_bug_orlin_leader_won' byl vymazán."), out);
        assertTrue(out.contains("No player was found"), out);
    }

    @Test
    void flagClearNpcZeroesAFlagOfOneNpc() throws Exception {
        // A malformed NPC id is rejected with a message. A valid one leaves the flag stored as 0
        // under that NPC's entry.
        String out = ServerConsole.run("!join Bob", "flag_clear_npc Bob " + NPC + " quest_done", "flag_clear_npc Bob not-a-uuid quest_done",
                "!molangdata Bob");
        assertTrue(out.contains("npc_uuid nevypadá jako UUID: not-a-uuid"), out);
        assertTrue(out.contains("[molang Bob] {" + NPC + ":{quest_done:0}}"), out);
    }

    @Test
    void npcUuidNamesTheEntityInSight() throws Exception {
        String out = ServerConsole.run("!join Alice", "op Alice", "!as Alice", "summon cobblemon:npc 3.5 64 0.5", "/npc_uuid", "!look 3 65 0", "/npc_uuid");
        assertTrue(out.contains("[to Alice] Nekoukáš na žádnou entitu (zkus se přiblížit / range)."), out);
        assertTrue(out.contains("[to Alice] §aTarget: §fnpc §7(cobblemon:npc)"), out);
        assertTrue(out.contains("§7Příklad: /flag_clear_npc Alice "), out);
    }

    @Test
    void consumeItemTakesItemsThenSetsTheFlag() throws Exception {
        // Taking 3 of 5 diamonds succeeds and sets paid to 1. Asking for 9 when 2 remain takes
        // nothing, as the final inventory of 2 shows. An unknown item id is reported and rejected.
        String out = ServerConsole.run("!join Bob", "give Bob minecraft:diamond 5", "consume_item Bob minecraft:diamond 3 paid true",
                "consume_item Bob minecraft:diamond 9 paid true", "consume_item Bob zenvotix:nothing 1 paid true", "!inv Bob",
                "!molangdata Bob");
        assertTrue(out.contains("[to Bob] §aFlag nastaven."), out);
        assertTrue(out.contains("Unknown item: zenvotix:nothing"), out);
        assertTrue(out.contains("[inv Bob] 0=2 minecraft:diamond"), out);
        assertTrue(out.contains("[molang Bob] {paid:1}"), out);
    }

    @Test
    void consumeItemGivesTheItemsBackWhenTheFlagCannotBeSet() throws Exception {
        var run = Files.createTempDirectory("zenvotix-run");
        // Bob's molang data file was left empty, so runmolang cannot read it
        Files.createDirectories(run.resolve("world/playermolangdata/fa"));
        // The data file exists but is empty, so setting the flag fails. The assertion that all 5
        // diamonds remain shows that consume_item gives back what it took.
        Files.createFile(run.resolve("world/playermolangdata/fa/faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b.dat"));
        String out = ServerConsole.run(run, "!join Bob", "give Bob minecraft:diamond 5", "consume_item Bob minecraft:diamond 3 paid true", "!inv Bob");
        assertTrue(out.contains("[inv Bob] 0=5 minecraft:diamond"), out);
    }

    @Test
    void timer24hClearResetsTheNpcTimer() throws Exception {
        // The cooldown is first set to 99999 inside the NPC's data and saved. After
        // timer24h_clear, both the NPC entry and the top level must hold is_timer_active_24h 0 and
        // cooldown_until_24h 0.
        String out = ServerConsole.run("!join Bob", "runmolang \"t.d = q.player.get_npc_data('" + NPC + "'); t.d.cooldown_until_24h = 99999; q.player.save_data()\" Bob",
                "!molangdata Bob", "timer24h_clear Bob " + NPC, "!molangdata Bob");
        assertTrue(out.contains("[molang Bob] {" + NPC + ":{cooldown_until_24h:99999}}"), out);
        assertTrue(out.contains("[molang Bob] {" + NPC + ":{is_timer_active_24h:0,cooldown_until_24h:0},is_timer_active_24h:0,cooldown_until_24h:0}"), out);
    }

    @Test
    void debugspamSwitchesTheVanillaFeedbackRules() throws Exception {
        // "on" must print a game rule as true under its mapped field name, and "off" must print
        // the disabled message for command-block output and admin-command logging.
        String out = ServerConsole.run("debugspam on", "debugspam off");
        assertTrue(out.contains("[gamerule] field_19394 = true"), out);
        assertTrue(out.contains("§cBase minecraft spam byl §cvypnut§c (commandblock output + log admin příkazů)."), out);
    }

    @Test
    void theHttpFlagRoutesRunTheirCommands() throws Exception {
        // One long-lived console keeps the player joined while the HTTP requests arrive. The
        // success body carries result 1, a blank flag counts as missing, and the cleared-flag
        // message must reach the player.
        try (ServerConsole c = ServerConsole.start(Files.createTempDirectory("zenvotix-run"))) {
            c.send("!join Bob");
            c.await("Bob joined the game");
            HttpClient http = HttpClient.newHttpClient();
            HttpRequest.Builder b = HttpRequest.newBuilder().header("Authorization", "Bearer test-admin-token");
            var ok = http.send(b.uri(URI.create("http://127.0.0.1:3737/zenvotix-admin/flag-clear")).POST(HttpRequest.BodyPublishers.ofString("{\"player\":\"Bob\",\"flag\":\"x\"}")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals("{\"ok\":true,\"message\":\"ok\",\"result\":1}", ok.body());
            var blank = http.send(b.uri(URI.create("http://127.0.0.1:3737/zenvotix-admin/flag-clear")).POST(HttpRequest.BodyPublishers.ofString("{\"player\":\"Bob\",\"flag\":\" \"}")).build(), HttpResponse.BodyHandlers.ofString());
            assertTrue(blank.body().contains("missing_fields"), blank.body());
            var npc = http.send(b.uri(URI.create("http://127.0.0.1:3737/zenvotix-admin/flag-clear-npc")).POST(HttpRequest.BodyPublishers.ofString("{\"player\":\"Bob\",\"npcUuid\":\"" + NPC + "\",\"flag\":\"x\"}")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, npc.statusCode(), npc.body());
            String out = c.finish();
            assertTrue(out.contains("[to Bob] §aFlag 'x' byl vymazán."), out);
        }
    }
}
