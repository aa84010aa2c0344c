/*
 * Each test runs a console script through ServerConsole.run and checks the transcript for features
 * outside items and Pokémon: concerts and the End lightning trap. Exact counts use split with
 * limit -1: n occurrences give n + 1 pieces, so assertEquals(3, ...) means exactly two.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Features. */
class FeatureTest {
    @Test
    void concertPlaysToPlayersInRadiusUntilStopped() throws Exception {
        // Far is moved to 100, 100, outside the 16-block radius. Stopping before any concert is
        // refused, and a second start while one runs is refused too.
        String out = ServerConsole.run("!join Admin", "op Admin", "!join Far", "tp Far 100 64 100", "!as Admin", "/aconcert stop",
                "/aconcert start minecraft:music.creative 16", "/aconcert start", "!wait 160", "/aconcert stop");
        assertTrue(out.contains("[to Admin] V tomto světě neběží žádný koncert."), out);
        assertTrue(out.contains("[to Admin] Spuštěn koncert @ 0 64 0 • sound=minecraft:music.creative • radius=16"), out);
        assertTrue(out.contains("[to Admin] V tomto světě už koncert běží. Nejprve /aconcert stop."), out);
        // Over the 160-tick wait Admin gets the record sound exactly twice.
        assertEquals(3, out.split("\\[sound Admin] minecraft:music.creative \\(record\\)", -1).length, out);
        assertTrue(out.contains("[stopsound Admin] record minecraft:music.creative"), out);
        assertTrue(out.contains("[to Admin] Koncert ukončen."), out);
        // The player outside the radius never hears it.
        assertTrue(!out.contains("[sound Far]"), out);
    }

    @Test
    void aConcertEndsWithItsStandOrTheServerAndReleasesItsChunk() throws Exception {
        // "/aconcert start" with no arguments plays music.menu, as the stopsound line shows.
        // Killing entity 2 ends that concert, so the next start is allowed.
        String out = ServerConsole.run("!join Admin", "op Admin", "!as Admin", "/aconcert start", "!kill 2", "!wait 2", "/aconcert start");
        // Two starts, so the kill cleared the running concert.
        assertEquals(3, out.split("\\[to Admin] Spuštěn koncert", -1).length, out);
        assertTrue(out.contains("[stopsound Admin] record minecraft:music.menu"), out);
        // The chunk at 0, 0 is released twice: once when the stand dies, once when the second
        // concert ends with the server.
        assertEquals(3, out.split("\\[chunk] 0, 0 released", -1).length, out);
    }

    @Test
    void lightningStrikesOnTheTrapBlockInTheEndWithACooldown() throws Exception {
        // Bob stands on end_stone_bricks in the End, moves off 10 blocks, then comes back: plain
        // tp keeps him in the End. Last, the same block is placed at the same spot in the
        // overworld.
        String out = ServerConsole.run("!join Bob", "execute in minecraft:the_end run setblock 200 63 300 minecraft:end_stone_bricks",
                "execute in minecraft:the_end run tp Bob 200.5 64 300.5", "!wait 45", "execute in minecraft:the_end run tp Bob 210.5 64 300.5", "!wait 45",
                "tp Bob 200.5 64 300.5", "execute in minecraft:overworld run setblock 200 63 300 minecraft:end_stone_bricks", "!wait 45");
        // Exactly two strikes on the End block across the three waits.
        assertEquals(3, out.split("\\[lightning] strikes at 200.5 64.0 300.5 in minecraft:the_end", -1).length, out);
        // No strike line may end in the overworld.
        assertTrue(!out.contains("in minecraft:overworld\n"), out);
    }
}
