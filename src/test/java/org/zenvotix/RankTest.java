/*
 * Checks rank assignment from Cobblemon gym flags stored in a player's molang data, read through
 * LuckPerms groups. Each test first creates the four rank groups, then sets flags or parents and
 * gives the server time before querying LuckPerms. The tests cover promotion by gym count,
 * dropping the default group, and the console-only champion title.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Ranks from the gym flags in Cobblemon's molang data, over the LuckPerms stand-in. */
class RankTest {
    /**
     * Creates the groups every rank test assigns; a test that needs another group creates it
     * itself.
     */
    static final String[] GROUPS = {"lp creategroup rookie", "lp creategroup trainer", "lp creategroup gymchampion", "lp creategroup champion"};

    /**
     * Builds one runmolang command that sets each flag to 1 and then saves, so all flags land in a
     * single save.
     */
    static String gyms(String player, String... flags) {
        StringBuilder expr = new StringBuilder();
        // For flags "a" and "b" the expression becomes "q.player.data().set('a', 1);
        // q.player.set('b', 1); " in that order, one set call per flag with the same pattern.
        for (String f : flags) expr.append("q.player.data().set('").append(f).append("', 1); ");
        // With player "Alice", the result is runmolang "<sets>q.player.save_data()" Alice, with
        // the expression quoted as one argument.
        return "runmolang \"" + expr + "q.player.save_data()\" " + player;
    }

    @Test
    void theGymCountSetsTheRank() throws Exception {
        // One flag gives Alice rookie. Three more, four in total, lift her to trainer. Carl
        // already holds champion, so his single flag must not change him. The wait and sleep
        // before each info give the server time to apply the rank.
        String out = ServerConsole.run(GROUPS, "!join Alice", gyms("Alice", "gym_psychic_nora_won"), "!join Carl", "lp user Carl parent add champion",
                gyms("Carl", "gym_psychic_nora_won"), "!wait 201", "!sleep 300", "lp user Alice info",
                gyms("Alice", "gym_water_tarvin_leader_won", "gym_ice_brask_leader_won", "gym_grass_elwen_leader_won"), "!wait 201", "!sleep 300", "lp user Alice info");
        assertTrue(out.contains("[to Alice] §eTvůj rank byl aktualizován na §aNováček§e!"), out);
        assertTrue(out.contains("[broadcast] §eHráč §6Alice §eprávě dosáhl na rank §aNováček§e!"), out);
        assertTrue(out.contains("[LP] Alice: primary=rookie nodes=[group.rookie]"), out);
        assertTrue(out.contains("[LP] Alice: primary=trainer nodes=[group.trainer]"), out);
        // Carl gets no rank message, so a higher group he already holds is not replaced by the
        // gym-count rank.
        assertFalse(out.contains("[to Carl] §eTvůj rank"), out);
    }

    @Test
    void defaultIsDroppedOnceAHigherRankIsHeld() throws Exception {
        // Alice is given rookie while offline. On rejoining she holds both default and rookie, and
        // after the pause only rookie remains.
        String out = ServerConsole.run(GROUPS, "!join Alice", "!leave Alice", "lp user Alice parent add rookie", "!join Alice", "!sleep 300", "lp user Alice info");
        assertTrue(out.contains("[LP] Alice: primary=default nodes=[group.default, group.rookie]"), out);
        // The trailing newline makes the match end after group.rookie, so no other node follows
        // it.
        assertTrue(out.contains("[LP] Alice: primary=rookie nodes=[group.rookie]\n"), out);
    }

    @Test
    void setchampionNeedsLevelThree() throws Exception {
        // Bob runs the command as a player and gets unknown command. The console then names Alice
        // with a reason, and also names Bob after giving him an elite group.
        String out = ServerConsole.run(GROUPS, "!join Alice", "!join Bob", "!as Bob", "/setchampion Alice", "setchampion Alice great season",
                "lp creategroup elite", "lp user Bob parent add elite", "setchampion Bob", "!sleep 300", "lp user Alice info");
        assertTrue(out.contains("[to Bob] Unknown or incomplete command"), out);
        assertTrue(out.contains("[broadcast] §6Alice §ezískal(a) titul §lChampion§r§e! (§7great season§e)"), out);
        assertTrue(out.contains("[LP] Alice: primary=champion nodes=[group.champion]"), out);
        // Nothing announces or changes Bob.
        assertFalse(out.contains("Bob rank") || out.contains("§6Bob §ezískal"), out);
    }
}
