/*
 * Checks VIP handling. Purchase rows seeded before each test turn into LuckPerms-style group nodes
 * on join, and timed purchases add up. VIP joins are announced and VIPs get daily gacha rewards
 * claimed automatically. The /vip menu toggles settings and shows tier perks. Names off the
 * whitelist are kicked, and start creates the gacha tables.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** VIP from web-shop purchase rows, over the LuckPerms stand-in; the whitelist; the gacha tables. */
class VipTest {
    /**
     * Run first in each test, so the vip1 and vip2 groups exist before anyone joins.
     */
    static final String[] GROUPS = {"lp creategroup vip1", "lp creategroup vip2"};

    @BeforeEach
    void purchases() throws Exception {
        // Vip1 has two 30-day VIP1 purchases, and Vip2 has one permanent VIP2 purchase.
        ServerConsole.sql("tenhruska_canvas", "DELETE FROM shop_vip_purchases", "DELETE FROM vip_settings",
                "INSERT INTO shop_vip_purchases (player_name, tier, duration_days, permanent) VALUES ('Vip1', 'VIP1', 30, 0), ('Vip1', 'VIP1', 30, 0), ('Vip2', 'VIP2', 0, 1)");
        ServerConsole.sql("canvas_db", "DELETE FROM daily_claims", "DELETE FROM daily_rewards",
                "INSERT INTO daily_rewards (item_id, min_amount, max_amount, weight, enabled) VALUES ('minecraft:diamond', 1, 1, 1, 1)");
    }

    @Test
    void purchasesAreAppliedOnJoinAndTimedOnesExtend() throws Exception {
        String out = ServerConsole.run(GROUPS, "!join Vip1", "!join Vip2", "!sleep 200", "lp user Vip1 info", "lp user Vip2 info");
        // Three pieces means one activation message per 30-day row.
        assertEquals(3, out.split("\\[to Vip1] §aVIP bylo aktivováno: §fVIP1 §7\\(30 dní\\)", -1).length, out);
        assertTrue(out.contains("[to Vip2] §aVIP bylo aktivováno: §fVIP2 §7(§ePERMANENT§7)"), out);
        // Only one vip1 node appears: the second purchase extends it instead of adding another.
        assertEquals(2, out.split("group.vip1 until ", -1).length, out);
        // The offset 17 skips 'group.vip1 until ', and the next ten characters are the yyyy-MM-dd
        // date. It is expected to be today in UTC plus 2 × 30 = 60 days.
        String until = out.substring(out.indexOf("group.vip1 until ") + 17, out.indexOf("group.vip1 until ") + 27);
        assertEquals(java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(60).toString(), until, out);
        assertTrue(out.contains("[LP] Vip2: primary=default nodes=[group.default, group.vip2]"), out);
    }

    @Test
    void vipsAreAnnouncedOnJoin() throws Exception {
        String out = ServerConsole.run(GROUPS, "!join Alice", "!join Vip2", "!sleep 200");
        assertTrue(out.contains("[to Alice] §b✦ VIP II §eVip2 §7přišel na server!"), out);
    }

    @Test
    void vipsClaimTheirDailyRewardOnJoin() throws Exception {
        String out = ServerConsole.run(GROUPS, "!join Vip1", "!sleep 200", "!inv Vip1", "!leave Vip1", "!join Vip1", "!sleep 200");
        // VIP1 gets two rewards, so the one-row table yields diamond x1 twice.
        assertTrue(out.contains("[to Vip1] §6[VIP] §aAuto-claim daily: §fDaily odměny: minecraft:diamond x1, minecraft:diamond x1 §7(VIP odměny: 2)"), out);
        assertTrue(out.contains("[inv Vip1] 0=2 minecraft:diamond"), out);
        // Two pieces means one auto-claim: the rejoin on the same day claims nothing more.
        assertEquals(2, out.split("Auto-claim daily", -1).length, out);
    }

    @Test
    void theVipMenuTogglesSettingsForVipsOnly() throws Exception {
        // Clicking slot 41 twice turns auto-claim off and then on again, so it starts on. Alice,
        // without VIP, is refused.
        String out = ServerConsole.run(GROUPS, "!join Vip1", "!join Alice", "!sleep 200", "!as Vip1", "/vip", "!click 41", "!click 41", "!as Alice", "/vip", "!click 41");
        assertTrue(out.contains("[menu Vip1] opened 'VIP' (generic_9x6, 90 slots)"), out);
        assertTrue(out.contains("[to Vip1] §eAuto-claim daily: §cOFF"), out);
        assertTrue(out.contains("[to Vip1] §eAuto-claim daily: §aON"), out);
        assertTrue(out.contains("[to Alice] §cNemáš VIP – přepínače nejsou dostupné."), out);
    }

    @Test
    void perksFollowTheTier() throws Exception {
        String out = ServerConsole.run(GROUPS, "!join Vip1", "!join Vip2", "!sleep 200", "!as Vip1", "/vip", "!menu", "!as Vip2", "/vip", "!menu");
        assertTrue(out.contains("§7Dungeon cooldown: §a-10%"), out);
        assertTrue(out.contains("§7Dungeon cooldown: §b-25%"), out);
        assertTrue(out.contains("§7Daily odměny: §b3"), out);
    }

    @Test
    void onlyWhitelistedNamesStay() throws Exception {
        ServerConsole.sql("tenhruska_canvas", "DELETE FROM zenvotix_whitelist WHERE player_name = 'Stranger'");
        String out = ServerConsole.run("!join Stranger", "!join Alice", "!entities");
        assertTrue(out.contains("[kick Stranger] §cNejsi na whitelistu!"), out);
        // Alice appears in the entity dump and Stranger does not, so the kicked player is not left
        // in the world.
        assertTrue(out.contains("'Alice'") && !out.contains("'Stranger' in"), out);
    }

    @Test
    void theGachaTablesAreCreatedAtStart() throws Exception {
        // Drops all three gacha tables, so the next run's start must recreate them; the selects
        // then reach each one.
        ServerConsole.sql("canvas_db", "DROP TABLE daily_claim_log", "DROP TABLE daily_claims", "DROP TABLE daily_rewards");
        String out = ServerConsole.run("tps");
        assertTrue(out.contains("DailyGacha: DB inicializovaná."), out);
        ServerConsole.sql("canvas_db", "SELECT 1 FROM daily_rewards", "SELECT 1 FROM daily_claims", "SELECT 1 FROM daily_claim_log");
    }
}
