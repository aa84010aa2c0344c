/*
 * Checks the stage band. /stage spawn places five band members, and song commands send a
 * stage-song payload only to players near the stage centre. Stop sends playing=false and the band
 * is removed.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The stage band on the server. */
class StageTest {
    /**
     * Alice, made op, stands at the stage centre -100 67 -409, while Bob ends 200 blocks away
     * along x, out of range.
     */
    static final String[] STAGE = {"!join Alice", "op Alice", "!join Bob", "tp Bob -100 67 -409", "tp Bob -300 67 -409", "!as Alice",
            "tp Alice -100 67 -409", "/stage spawn"};

    @Test
    void spawnPlacesTheFiveMembers() throws Exception {
        String out = ServerConsole.run(STAGE, "!entities");
        assertTrue(out.contains("[to Alice] [Stage] Kapela spawnuta na pevné stage souřadnice."), out);
        // Six pieces after splitting means five band_member ids in the entity dump.
        assertEquals(6, out.split("zenvotix:band_member", -1).length, out);
    }

    @Test
    void songsStartTheBandAndReachPlayersInRange() throws Exception {
        String out = ServerConsole.run(STAGE, "/stage songA", "/stage songB");
        assertTrue(out.contains("[to Alice] [StageDebug] DRUMS -> song 1"), out);
        assertTrue(out.contains("[to Alice] [Stage] Song A – nalezeno 5 členů kapely, pouštím song 1."), out);
        assertTrue(out.contains("[payload Alice] zenvotix:play_stage_song PlayStageSongPayload[songId=concert.song_b, center=BlockPos{x=-100, y=67, z=-409}, playing=true]"), out);
        assertTrue(!out.contains("[payload Bob] zenvotix:play_stage_song"), out);
    }

    @Test
    void stopEndsTheMusicAndDespawnsTheBand() throws Exception {
        String out = ServerConsole.run(STAGE, "/stage songA", "/stage stop", "/stage despawn", "!entities");
        assertTrue(out.contains("[payload Alice] zenvotix:play_stage_song PlayStageSongPayload[songId=concert.song_a, center=BlockPos{x=-100, y=67, z=-409}, playing=false]"), out);
        // Both counts appear: one of stop and despawn removes all five members, and the other then
        // finds none.
        assertTrue(out.contains("[to Alice] [Stage] Stop – despawnuto 5 členů kapely."), out);
        assertTrue(out.contains("[to Alice] [Stage] Stop – despawnuto 0 členů kapely."), out);
        assertTrue(!out.contains("'band_member'"), out);
    }
}
