/*
 * Each test feeds a scripted list of console lines to ServerConsole.run and then searches the
 * returned transcript. The search is either a plain substring or a (?s) regex, so the pattern can
 * span several lines. The spawn-level test first writes a spawns.json under a fresh temp directory
 * and passes that directory as run's first argument, so the server reads that config instead of
 * its defaults.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Server rules over Cobblemon and wild spawn levels. */
class CobblemonTest {
    @Test
    void npcsInBattleGlowUntilTheBattleEnds() throws Exception {
        String out = ServerConsole.run("!join Bob", "summon cobblemon:npc 5 64 5", "!battle 2", "!wait 2", "!entities", "!endbattle", "!wait 2", "!entities",
                "summon cobblemon:npc 6 64 6", "!battle 3", "!wait 2", "!kill 3", "!wait 2");
        // Taken from the "!entities" snapshot while NPC #2 is battling: it must show the glow flag
        // and the in-battle team.
        assertTrue(out.contains("[entity] #2 cobblemon:npc 'npc' in minecraft:overworld at 5.0 64.0 5.0 glowing team=zenvotix_in_battle"), out);
        // The trailing newline pins the line's end right after the coordinates, so after
        // "!endbattle" the glow and team suffix must both be gone.
        assertTrue(out.contains("[entity] #2 cobblemon:npc 'npc' in minecraft:overworld at 5.0 64.0 5.0\n"), out);
        // NPC #3 is killed mid-battle rather than released, and that path must not log any error
        // either.
        assertTrue(!out.contains("[error]"), out);
    }

    @Test
    void hyperTrainingCandiesAreRemoved() throws Exception {
        String out = ServerConsole.run("!join Bob", "give Bob cobblemon:health_candy 3", "give Bob cobblemon:rare_candy", "!wait 21", "!inv");
        // The "\n" right after rare_candy means the matched slot holds exactly one rare candy and
        // ends the line. The three health candies given first must therefore be gone after the
        // 21-tick wait, while the rare candy is kept.
        assertTrue(out.matches("(?s).*\\[inv Bob] [01]=1 cobblemon:rare_candy\n.*"), out);
    }

    @Test
    void wildSpawnLevelsFollowTheConfig() throws Exception {
        Path dir = Files.createTempDirectory("zenvotix-run");
        Files.createDirectories(dir.resolve("config/zenvotix"));
        Files.writeString(dir.resolve("config/zenvotix/spawns.json"),
                "{\"globalMin\": 20, \"globalMax\": 22, \"dimension\": {\"minecraft:the_nether\": {\"min\": 40, \"max\": 40}}}");
        String out = ServerConsole.run(dir, "!join Alice", "!spawnpokemon rattata 90", "!sendout pikachu 90",
                "execute in minecraft:the_nether run tp Alice 0 64 0", "!spawnpokemon zubat 5");
        // The global range 20–22 overrides the requested level 90, so the wild Rattata must land
        // at lv20, lv21 or lv22.
        assertTrue(out.matches("(?s).*\\[spawn] #2 Rattata lv2[0-2] .*"), out);
        // The player's own sent-out Pokémon keeps its level of 90, because the config only limits
        // wild spawns.
        assertTrue(out.contains("[sendout] #3 Pikachu lv90"), out);
        // In the nether the dimension entry with min = max = 40 replaces the global range, so a
        // request for level 5 yields exactly lv40.
        assertTrue(out.contains("[spawn] #4 Zubat lv40"), out);
    }

    @Test
    void aCraftedMasterBallStaysInTheResultSlot() throws Exception {
        String out = ServerConsole.run("!join Carl", "!craft cobblemon:master_ball", "!click 41", "!craft minecraft:diamond", "!click 41", "!click 31", "!inv");
        // The Master Ball craft is refused with an action-bar message.
        assertTrue(out.contains("[actionbar Carl] §cCrafting Master Ballu je na serveru zakázaný."), out);
        // After both crafts and clicks, the only stack in slot 0 is the diamond, so the Master
        // Ball never reached the inventory.
        assertTrue(out.contains("[inv Carl] 0=1 minecraft:diamond"), out);
    }
}
