/*
 * Covers seasonal events, world events and the profile menu through console scripts run by
 * ServerConsole.run. Some scripts need many wild knockouts. For those, faints builds the repeated
 * lines, and run joins a setup list, those lines and any trailing commands into one script. Two
 * tests first reset database tables through ServerConsole.sql so that the profile counts are
 * predictable.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Seasonal events, world events and the profile. */
class EventsTest {
    /** The lines for a player knocking out n wild Pokémon of the given types (entity ids from first on). */
    static List<String> faints(int first, int n, String types) {
        // Spawns and faints alternate, so each "!faint" targets the entity just spawned. For
        // example, faints(2, 3, "ice") faints ids 2, 3 and 4. For this reason first must be the id
        // the next spawned entity will get.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < n; i++) { lines.add("!spawnpokemon snover 20 " + types); lines.add("!faint " + (first + i)); }
        return lines;
    }

    static String run(List<String> before, List<String> middle, String... after) throws Exception {
        // The lines run in this order: before, then middle, then after. The copy keeps the
        // caller's list unchanged.
        List<String> all = new ArrayList<>(before);
        all.addAll(middle);
        all.addAll(List.of(after));
        return ServerConsole.run(all.toArray(String[]::new));
    }

    @Test
    void toggleEventSwitchesASeasonOnAndOff() throws Exception {
        // Toggling christmas twice turns it on and then off, and an unknown name between the two
        // is refused.
        String out = ServerConsole.run("!join Alice", "op Alice", "!as Alice", "/toggle-event christmas", "/toggle-event nothing", "/toggle-event christmas");
        assertTrue(out.contains("[to Alice] Event §eVánoce§r (christmas) je nyní: §aZAPNUT§r."), out);
        assertTrue(out.contains("[broadcast] §6[EVENT]§r Vánoce (christmas): §aSTART§r"), out);
        assertTrue(out.contains("[to Alice] §cNeznámý event: §fnothing§c. Použij §f/events§c pro seznam."), out);
        assertTrue(out.contains("je nyní: §cVYPNUT"), out);
    }

    @Test
    void eventsListsAllOrTheActiveOnes() throws Exception {
        // summer is toggled through a nether execute and still appears in the same active list,
        // after easter. Events are therefore not kept per dimension.
        String out = ServerConsole.run("!join Alice", "op Alice", "!as Alice", "/toggle-event easter", "/events", "/events active",
                "execute in minecraft:the_nether run toggle-event summer", "/events active");
        assertTrue(out.contains("[to Alice]  - §a[ON]§r §feaster§r"), out);
        assertTrue(out.contains("[to Alice] §eAktivní eventy:§r §aeaster§r"), out);
        assertTrue(out.contains("[to Alice] §eAktivní eventy:§r §aeaster§7, §asummer§r"), out);
    }

    @Test
    void faintedPokemonDropSeasonalItemsAndTheProfileCountsThem() throws Exception {
        // Twenty-five ice-type knockouts run while christmas is on. The test asserts only that
        // slot 0 holds a seasonal item and that the profile's event-drop count starts with a
        // nonzero digit.
        String out = run(List.of("!join Alice", "op Alice", "!as Alice", "/toggle-event christmas"), faints(2, 25, "ice"), "!inv", "/profile", "!click 2", "!menu");
        assertTrue(out.matches("(?s).*\\[inv Alice] 0=\\d+ zenvotix:(frost_cookie|christmas_gift_box).*"), out);
        // [1-9] rejects a count of 0 while allowing any larger number.
        assertTrue(out.matches("(?s).*§6Event drops: §f[1-9].*"), out);
    }

    @Test
    void theProfileShowsVipLuckAndCountsDailyClaims() throws Exception {
        // The purchase table is cleared and Vip2 is given a permanent VIP2 purchase (duration 0,
        // permanent 1), so the profile's tier and luck come from this row only.
        ServerConsole.sql("tenhruska_canvas", "DELETE FROM shop_vip_purchases", "INSERT INTO shop_vip_purchases (player_name, tier, duration_days, permanent) VALUES ('Vip2', 'VIP2', 0, 1)");
        // Clearing claims and leaving a single enabled reward (one diamond, weight 1) makes the
        // daily claim predictable, so the profile can show exactly 1 claim.
        ServerConsole.sql("canvas_db", "DELETE FROM daily_claims", "DELETE FROM daily_rewards",
                "INSERT INTO daily_rewards (item_id, min_amount, max_amount, weight, enabled) VALUES ('minecraft:diamond', 1, 1, 1, 1)");
        // The vip2 LuckPerms group is created before the player joins. The 200 ms sleep comes
        // before the profile is opened.
        String out = ServerConsole.run("lp creategroup vip2", "!join Vip2", "!sleep 200", "/profile", "!menu", "!click 2", "!menu");
        assertTrue(out.contains("[menu Vip2] opened 'Profile' (generic_9x6, 90 slots)"), out);
        assertTrue(out.contains("VIP II (ELITE)"), out);
        assertTrue(out.contains("LUCK +15%"), out);
        assertTrue(out.contains("§eDaily claimed: §f1"), out);
    }

    @Test
    void worldEventsAreStartedStoppedAndScheduledFromAnyDimension() throws Exception {
        // The script checks status, then starts capsule (10) from the nether and checks status
        // again. A shiny start is tried while capsule runs, and after 21 ticks the event is
        // stopped from the nether. A second stop follows, then automation is switched off and on
        // with status checks. Last, a shiny start with duration 5 is attempted.
        String out = ServerConsole.run("!join Alice", "op Alice", "!as Alice", "/worldevent status", "execute in minecraft:the_nether run worldevent start capsule 10",
                "/worldevent status", "/worldevent start shiny", "!wait 21", "execute in minecraft:the_nether run worldevent stop", "/worldevent stop", "/worldevent off", "/worldevent status",
                "/worldevent on", "/worldevent status", "/worldevent start shiny 5");
        assertTrue(out.contains("[to Alice] §7WorldEvent: §8žádný §7| Automatika: §aZAPNUTO"), out);
        assertTrue(out.contains("[broadcast] §7Wild Pokémoni mohou dropnout §bzenvotix:poke_capsule§7. VIP má vyšší šanci + pity."), out);
        assertTrue(out.contains("[to Alice] §7WorldEvent: §eCapsule Surge §aAKTIVNÍ"), out);
        // Starting shiny while capsule is active only echoes the capsule status, so no second
        // event starts.
        assertTrue(out.contains("> /worldevent start shiny\n[to Alice] §7WorldEvent: §eCapsule Surge §aAKTIVNÍ"), out);
        assertTrue(out.contains("[bossbar Alice] "), out);
        assertTrue(out.contains("[broadcast] §6[WORLD EVENT]§r §eCapsule Surge§r §cEND§r §7(Ukončeno adminem.)"), out);
        // The second stop finds nothing running.
        assertTrue(out.contains("[to Alice] §cŽádný WorldEvent právě neběží."), out);
        assertTrue(out.contains("[to Alice] §7Automatika: §cVYPNUTO"), out);
        assertTrue(out.contains("§7Další WorldEvent: §e"), out);
        // The duration argument has a minimum of 10, so 5 is rejected by the command parser.
        assertTrue(out.contains("Integer must not be less than 10, found 5"), out);
    }

    @Test
    void capsuleSurgeDropsACapsuleByPity() throws Exception {
        // Thirty-six normal-type knockouts (ids 2 to 37) run during Capsule Surge, and the test
        // expects the pity rule to yield a capsule. The player's own Pidgey then takes id 38 and
        // is fainted to show that it is ignored.
        String out = run(List.of("!join Alice", "op Alice", "!as Alice", "/worldevent start capsule 10"), faints(2, 36, "normal"), "!inv", "!sendout pidgey 5", "!faint 38");
        assertTrue(out.contains("zenvotix:poke_capsule"), out);
        assertTrue(out.contains("CapsuleSurge IGNORED (not wild)"), out);
    }

    @Test
    void shinySurgeRaisesShinyChancesWhileItRuns() throws Exception {
        // A wild spawn during Shiny Surge runs; the assertions check only the start broadcast and
        // the active status.
        String out = ServerConsole.run("!join Alice", "op Alice", "!as Alice", "/worldevent start shiny 10", "!spawnpokemon rattata 5", "/worldevent status");
        assertTrue(out.contains("[broadcast] §7Zvýšená šance na §eshiny§7 spawn. VIP má vyšší šanci."), out);
        assertTrue(out.contains("§eShiny Surge §aAKTIVNÍ"), out);
    }
}
