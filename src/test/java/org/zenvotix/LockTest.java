/*
 * Checks chest locking from the console: each test boots a fresh server, replays the VAULT set-up
 * and then its own lines, and inspects the printed transcript. The set-up registers a double chest
 * under a name, and the tests then lock, unlock, query and open that chest as an op, as a named
 * owner and as a plain player. Any expiry is tested by waiting past a short lock rather than by
 * reading a clock.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Chest locks: the named-chest commands and the lock check Main runs when a container is opened. */
class LockTest {
    /** A double chest at 3..4 64 3 registered by the op Admin as "vault"; Bob is not an op. */
    static final String[] VAULT = {"!join Admin", "op Admin", "!join Bob", "!as Admin",
            "setblock 3 64 3 minecraft:chest[facing=north,type=left]", "setblock 4 64 3 minecraft:chest[facing=north,type=right]",
            "tp Admin 3.5 64 5.5", "!look 3 64 3", "/registerchest vault"};

    /**
     * Prepends VAULT so every test starts with the registered chest and Admin as the active
     * player.
     */
    static String run(String... lines) throws Exception { return ServerConsole.run(VAULT, lines); }

    @Test
    void lockedChestOpensOnlyForTheOwnerOrAnOpUntilItExpires() throws Exception {
        // Locks for 2 seconds. Bob is refused, Admin opens the other half, and after a wait of 41
        // that outlasts the lock Bob opens it too, so info then reports no lock.
        String out = run("/lockchest 2 vault", "!as Bob", "!use 4 64 3", "!as Admin", "!use 3 64 3", "!close",
                "!as Bob", "!wait 41", "!use 4 64 3", "!as Admin", "/chestlock info vault");
        assertTrue(out.contains("[actionbar Bob] Truhla je zamčená. Zbývá ~"), out);
        // The refusal is on the right half at 4 64 3, though the name was registered while looking
        // at 3 64 3, so the lock covers both halves of the double chest.
        assertTrue(out.contains("[use Bob] minecraft:chest[facing=north,type=right] at 4, 64, 3 -> refused"), out);
        assertTrue(out.contains("[menu Admin] opened 'Chest'"), out);
        assertTrue(out.contains("[menu Bob] opened 'Chest'"), out);
        assertTrue(out.contains("[to Admin] Žádný aktivní zámek."), out);
    }

    @Test
    void registerNeedsAContainerInSight() throws Exception {
        // Looking at 10 64 10 finds no container, and the stone placed at 3 66 5 is a block that
        // registration rejects. The set-up's own success message, with position and dimension, is
        // asserted too.
        String out = run("!look 10 64 10", "/registerchest other", "setblock 3 66 5 minecraft:stone", "!look 3 66 5", "/registerchest other");
        assertTrue(out.contains("[to Admin] Zaregistrováno 'vault' na 3, 64, 3 (minecraft:overworld)"), out);
        assertTrue(out.contains("[to Admin] Nedíváš se na kontejner."), out);
        assertTrue(out.contains("[to Admin] Tento blok nelze registrovat."), out);
    }

    @Test
    void unregisterForgetsTheName() throws Exception {
        // The upper-case name deletes the entry registered as "vault", so names match without
        // regard to case, and the reply echoes the name as typed. The second delete and the later
        // lock then find nothing.
        String out = run("/unregisterchest VAULT", "/unregisterchest vault", "/lockchest 60 vault");
        assertTrue(out.contains("[to Admin] Smazáno 'VAULT'."), out);
        assertTrue(out.contains("[to Admin] Název neexistuje."), out);
        assertTrue(out.contains("[to Admin] Neznámá truhla: 'vault'."), out);
    }

    @Test
    void lockchestNamesAnOnlineOwnerWithinTheBounds() throws Exception {
        // Naming Bob as owner lets a non-op open the chest. Once he has left, the same command
        // fails. A duration of 0 and an unknown player are both rejected by the command's argument
        // parsing before the handler runs.
        String out = run("/lockchest 60 vault Bob", "!as Bob", "!use 3 64 3", "!close", "!as Admin", "!leave Bob",
                "/lockchest 60 vault Bob", "/lockchest 0 vault", "/lockchest 60 vault Nobody");
        assertTrue(out.contains("[to Admin] Zamčeno 'vault' na 60 s (majitel: Bob)."), out);
        assertTrue(out.contains("[menu Bob] opened 'Chest'"), out);
        assertTrue(out.contains("[to Admin] Owner není online."), out);
        assertTrue(out.contains("Integer must not be less than 1, found 0"), out);
        assertTrue(out.contains("Unknown player"), out);
    }

    @Test
    void unlockRemovesTheLock() throws Exception {
        // The second unlock shows that unlocking an unlocked chest reports no lock rather than
        // succeeding silently.
        String out = run("/lockchest 60 vault", "/unlockchest vault", "/unlockchest vault", "!as Bob", "!use 3 64 3");
        assertTrue(out.contains("[to Admin] Odemčeno 'vault'."), out);
        assertTrue(out.contains("[to Admin] Zámek pro 'vault' neexistuje."), out);
        assertTrue(out.contains("[menu Bob] opened 'Chest'"), out);
    }

    @Test
    void infoIsOpenToEveryone() throws Exception {
        // Bob is not an op, yet both info queries reach the handler.
        String out = run("/lockchest 30 vault", "!as Bob", "/chestlock info vault", "/chestlock info nothing");
        // The remaining time may read 29 or 30, depending on how much of the 30 seconds passed
        // between the lock and the query. The owner is shown as a UUID, not a name.
        assertTrue(out.contains("[to Bob] Vlastník: 40c73079-eb42-3445-9f3c-c31a5964a44a | Zbývá ~29 s | Pos: 3, 64, 3")
                || out.contains("[to Bob] Vlastník: 40c73079-eb42-3445-9f3c-c31a5964a44a | Zbývá ~30 s | Pos: 3, 64, 3"), out);
        assertTrue(out.contains("[to Bob] Neznámá truhla: 'nothing'."), out);
        assertFalse(out.contains("[to Bob] Unknown or incomplete command"), out);
    }
}
