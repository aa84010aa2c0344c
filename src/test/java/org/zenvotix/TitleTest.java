/*
 * Checks event titles: which table rows load, and granting by console command or by a
 * right-clicked name-tag token. It also covers the /titles list, set and clear commands, and the
 * repair of the display suffix on join. Titles end up as LuckPerms-style nodes, which the
 * assertions read from the lp user info output.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Event titles over the LuckPerms stand-in. */
class TitleTest {
    @BeforeAll
    static void titles() throws Exception {
        // REPLACE keeps the seed repeatable. snowking is enabled and oldtitle disabled, so only
        // snowking should be known after start.
        ServerConsole.sql("example_canvas",
                "CREATE TABLE IF NOT EXISTS event_titles (id VARCHAR(64) PRIMARY KEY, display_name VARCHAR(128) NOT NULL, group_name VARCHAR(64) NOT NULL, enabled TINYINT(1) NOT NULL DEFAULT 1, sort_order INT NOT NULL DEFAULT 1000)",
                "REPLACE INTO event_titles (id, display_name, group_name, enabled, sort_order) VALUES ('snowking', '§bSnow King', 'title_snowking', 1, 100), ('oldtitle', '§7Old', 'title_old', 0, 200)");
    }

    @Test
    void enabledEventTitlesAreLoadedAtStart() throws Exception {
        // A line without a slash runs from the console. oldtitle is refused as unknown because its
        // row is disabled.
        String out = ServerConsole.run("!join Alice", "givetitle Alice oldtitle 1", "givetitle Alice snowking 1", "!sleep 300");
        assertTrue(out.contains("[to Alice] §cUnknown title id: §foldtitle"), out);
        assertTrue(out.contains("[to Alice] §aTitle owned: §r§bSnow King"), out);
    }

    @Test
    void theActiveTitlesSuffixIsRepairedOnJoin() throws Exception {
        Path dir = Files.createTempDirectory("zenvotix-run");
        // Only the active node is set here. After leave and rejoin, the join handling is expected
        // to add the matching suffix node, suffix.9999.
        String out = ServerConsole.run(dir, "!join Alice", "lp user Alice permission set zenvotix.title.active.snowking", "!leave Alice",
                "!join Alice", "!sleep 300", "lp user Alice info");
        assertTrue(out.contains("suffix.9999. §bSnow King"), out);
    }

    @Test
    void aTokenIsRedeemedByRightClick() throws Exception {
        // Two snowking tokens go to slot 0 and a trainer token to slot 1. Using slot 0 consumes
        // one token, leaving 1, and the trainer token is rejected as a progression rank.
        String out = ServerConsole.run("!join Alice", "give Alice \"minecraft:name_tag[custom_data={zenvotixTitleId:\\\"snowking\\\"}]\" 2",
                "give Alice \"minecraft:name_tag[custom_data={zenvotixTitleId:\\\"trainer\\\"}]\"", "!useitem", "!hold 1", "!useitem", "!sleep 300", "!inv", "lp user Alice info");
        assertTrue(out.contains("[to Alice] §aTitle owned: §r§bSnow King"), out);
        assertTrue(out.contains("[to Alice] §eThis is a progression rank, not an event title."), out);
        assertTrue(out.contains("[inv Alice] 0=1 minecraft:name_tag"), out);
        assertTrue(out.contains("zenvotix.title.owned.snowking"), out);
    }

    @Test
    void playersListChooseAndClearTheirTitles() throws Exception {
        // The first set comes before the title is granted and must be refused.
        String out = ServerConsole.run("!join Alice", "lp creategroup title_snowking", "!as Alice", "/titles set snowking", "givetitle Alice snowking 1",
                "!sleep 300", "/titles", "/titles set snowking", "!sleep 300", "lp user Alice info", "/titles clear", "!sleep 300", "lp user Alice info");
        assertTrue(out.contains("[to Alice] §cYou do not own this event title."), out);
        assertTrue(out.contains("§7- §fsnowking §7(§bSnow King§7)"), out);
        assertTrue(out.contains("[to Alice] §eActive event title: §r§bSnow King"), out);
        assertTrue(out.contains("zenvotix.title.owned.snowking, zenvotix.title.active.snowking, group.title_snowking, suffix.9999. §bSnow King]"), out);
        assertTrue(out.contains("[to Alice] §eEvent title cleared (rank remains)."), out);
        // The trailing newline pins the full node list: after clear, only group.default and the
        // owned node remain.
        assertTrue(out.contains("[LP] Alice: primary=default nodes=[group.default, zenvotix.title.owned.snowking]\n"), out);
    }

    @Test
    void givetitleIsForAdminsAndGrantsOwnership() throws Exception {
        // Bob is not op, so /givetitle typed as him is unknown, while the console form grants him
        // the title.
        String out = ServerConsole.run("!join Alice", "!join Bob", "!as Bob", "/givetitle Bob snowking 1", "givetitle Bob snowking 1", "!sleep 300", "lp user Bob info");
        assertTrue(out.contains("[to Bob] Unknown or incomplete command"), out);
        assertTrue(out.contains("[to Bob] §aTitle owned: §r§bSnow King"), out);
        assertFalse(out.contains("[to Alice] §aTitle owned"), out);
    }
}
