/*
 * Checks the /pwarp commands for one owner and the public warp flow for a second player, reading
 * the server transcript each run prints. The first test walks one warp through create, list,
 * share, rename and delete under a one-warp tier limit. The second test has another player reach a
 * warp only after it is made public, by name and then from the GUI.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Player warps. */
class PwarpTest {
    @Test
    void ownersSetListShareRenameAndDeleteWarpsWithinTheirLimit() throws Exception {
        // "Home" is stored as "home", so later commands use the lower-case name.
        // "far_too_long_a_name" has 19 characters, three past the 16 allowed.
        String out = ServerConsole.run("!join Eve", "/pwarp set Home", "/pwarp set second", "/pwarp set far_too_long_a_name", "/pwarp list",
                "/pwarp public home on", "/pwarp rename home house", "/pwarp rename nope x", "/pwarp del house", "/pwarp del house");
        assertTrue(out.contains("[to Eve] §aPwarp §fhome §avytvořen. (§71/1§a)"), out);
        // The second set is refused because the NON-VIP tier allows one warp and "home" already
        // fills it.
        assertTrue(out.contains("[to Eve] §cMáš plno pwarpů (§f1/1§c). Tier: §eNON-VIP"), out);
        assertTrue(out.contains("[to Eve] §cŠpatné jméno. Použij 1-16 znaků: a-z, 0-9, _ nebo -"), out);
        assertTrue(out.contains("[to Eve] §eTvoje pwarpy §7(1/1§7)§e: §fhome"), out);
        assertTrue(out.contains("[to Eve] §aPwarp §fhome §aje teď §bPUBLIC§a."), out);
        assertTrue(out.contains("[to Eve] §aPwarp přejmenován: §fhome §7-> §fhouse"), out);
        assertTrue(out.contains("[to Eve] §cPwarp §fnope §cneexistuje."), out);
        // The deletion and the second delete are matched as adjacent lines, so the failure is
        // proved to come from deleting an already deleted warp.
        assertTrue(out.contains("[to Eve] §aPwarp §fhouse §asmazán. (§70/1§a)\n> /pwarp del house\n[to Eve] §cPwarp §fhouse §cneexistuje."), out);
    }

    @Test
    void othersTeleportToAPublicWarpByNameOrFromTheGui() throws Exception {
        // Setting "home" a second time updates the warp rather than counting against the limit.
        // Carl's first attempts happen while it is private; after Eve shares it, he is moved from
        // 0 64 0 to Eve's spot at 30 64 40.
        String out = ServerConsole.run("!join Eve", "tp Eve 30 64 40", "/pwarp set home", "/pwarp set home", "!join Carl", "/pwarp home", "/pwarp gui",
                "!as Eve", "/pwarp public home on", "!as Carl", "/pwarp home", "tp Carl 0 64 0", "/pwarp gui", "!menu", "!click 9", "!entities");
        assertTrue(out.contains("[to Eve] §aPwarp §fhome §aaktualizován."), out);
        assertTrue(out.contains("[to Carl] §cPwarp §fhome §cneexistuje (ani public). Otevři GUI: §e/pwarp"), out);
        // The 90 slots are the 54 of the 9x6 menu plus the player's 36 inventory slots.
        assertTrue(out.contains("[menu Carl] opened 'PWarp' (generic_9x6, 90 slots)"), out);
        assertTrue(out.contains("[to Carl] §aTeleport: §fhome§7 • §fEve"), out);
        assertTrue(out.contains("9=1 minecraft:field_27063 {minecraft:custom_name='§bhome §7(§fEve§7)';}"), out);
        assertTrue(out.contains("[actionbar Carl] §aTeleport: §fhome§7 • §fEve"), out);
        // Carl, entity #2, ends at the coordinates Eve saved, showing that the GUI click
        // teleported him.
        assertTrue(out.contains("[entity] #2 minecraft:player 'Carl' in minecraft:overworld at 30.0 64.0 40.0"), out);
    }
}
