/*
 * Runs the server twice over the same directory. A region and a chest lock made in the first run
 * must still exist in the second run and must still refuse another player.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The server starts with the mod, and regions and locks survive a restart. */
class StartTest {
    @Test
    void regionsAndLocksSurviveARestart() throws Exception {
        Path dir = Files.createTempDirectory("zenvotix-run");
        String first = ServerConsole.run(dir, "!join Admin", "op Admin", "/region create keep", "setblock 0 64 2 minecraft:barrel",
                "!as Admin", "!look 0 64 2", "/registerchest box", "/lockchest 100 box", "!wait 20", "/region create keep");
        assertTrue(first.contains("Zenvotix mod initialized!"), first);
        assertTrue(first.contains("Server stopped."), first);
        String second = ServerConsole.run(dir, "!join Admin", "/region info keep", "/chestlock info box", "!join Bob", "!use 0 64 2");
        assertTrue(second.contains("[to Admin] Region 'keep': dim=minecraft:overworld min=0, 64, 0 max=0, 64, 0"), second);
        // The lock was set for 100, and the pattern accepts 95 to 99 remaining, allowing for the
        // time spent between and during the runs.
        assertTrue(second.matches("(?s).*\\[to Admin] Vlastník: 40c73079-eb42-3445-9f3c-c31a5964a44a \\| Zbývá ~9[5-9] s \\| Pos: 0, 64, 2.*"), second);
        assertTrue(second.contains("[use Bob] minecraft:barrel at 0, 64, 2 -> refused"), second);
    }
}
