/*
 * Each test scripts a server session through ServerConsole.run and checks the transcript for one
 * of the mod's items or blocks: use results, cooldowns, consumed counts, effects and menus. The
 * capsule test also opens its own JDBC connection to the capsule database. It edits the tier and
 * reward tables between runs, so each run draws a known reward or reaches a known error.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The mod's items and blocks. */
class ItemTest {
    @Test
    void escapeRopeTeleportsToTheNearestPointWithACooldown() throws Exception {
        // Three ropes are used from 100 64 500. The first use teleports; the second, right after,
        // hits the cooldown; after 41 ticks the third works again.
        String out = ServerConsole.run("!join Alice", "give Alice zenvotix:escape_rope 3", "tp Alice 100 64 500", "!useitem", "!useitem", "!wait 41", "!useitem", "!inv");
        // The target is the nearest point found from 100 64 500.
        assertTrue(out.contains("[actionbar Alice] Teleport: [113.3, 63.0, 524.9]"), out);
        assertTrue(out.contains("[useitem Alice] 2 zenvotix:escape_rope is cooling down"), out);
        // The cooled-down use consumed nothing, so two successful uses leave 1 of 3.
        assertTrue(out.contains("[inv Alice] 0=1 zenvotix:escape_rope"), out);
    }

    @Test
    void ivCapsuleRerollsOnlyTheUsersOwnPokemon() throws Exception {
        // Bob's Eevee is #3 and Alice's Pikachu is #4. Alice uses the capsule on her Pikachu
        // (success), then at once on the Eevee (cooldown), then again after 21 ticks (refused as
        // not hers). The stack is then swapped into the offhand, slot 40, and used on the Pikachu
        // again.
        String out = ServerConsole.run("!join Alice", "!join Bob", "!sendout eevee 12", "!as Alice", "!sendout pikachu 10",
                "give Alice zenvotix:iv_reset_capsule 3", "!useentity 4", "!useentity 3", "!wait 21", "!useentity 3", "!pokemon 4", "!inv", "!click 31 40 swap", "!useentity 4", "!inv");
        assertTrue(out.contains("[actionbar Alice] §bIV Capsule§7: IV upraveny pro Pikachu"), out);
        assertTrue(out.contains("[useentity Alice] 2 zenvotix:iv_reset_capsule is cooling down"), out);
        assertTrue(out.contains("[actionbar Alice] §cTohle není tvůj Pokémon."), out);
        // The reroll must not leave every IV at 0.
        assertFalse(out.contains("[pokemon #4] Pikachu lv10 ivs={HP=0, ATTACK=0, DEFENCE=0, SPECIAL_ATTACK=0, SPECIAL_DEFENCE=0, SPEED=0}"), out);
        // Only the successful use consumed a capsule: 3 become 2.
        assertTrue(out.contains("[inv Alice] 0=2 zenvotix:iv_reset_capsule"), out);
        // Used from the offhand, the capsule still works and leaves 1 of the 2 in slot 40.
        assertTrue(out.contains("[inv Alice] 40=1 zenvotix:iv_reset_capsule"), out);
    }

    @Test
    void shinyCharmMakesAPokemonShiny() throws Exception {
        // The charm is used on the wild Rattata #2, which must then be listed as shiny, and one of
        // the two charms is spent.
        String out = ServerConsole.run("!join Alice", "!spawnpokemon rattata 5", "give Alice zenvotix:shiny_charm 2", "!useentity 2", "!pokemon 2", "!inv");
        assertTrue(out.contains("[pokemon #2] Rattata lv"), out);
        assertTrue(out.matches("(?s).*\\[pokemon #2] Rattata lv\\d+ shiny.*"), out);
        assertTrue(out.contains("[inv Alice] 0=1 zenvotix:shiny_charm"), out);
    }

    @Test
    void monocleSpectatesABattlingPlayer() throws Exception {
        // Alice uses the monocle on Bob (#2), who is not battling yet, and on the NPC (#3), which
        // is refused as not a player. Once Bob battles the NPC and 21 ticks pass, using it on Bob
        // starts spectating.
        String out = ServerConsole.run("!join Alice", "!join Bob", "summon cobblemon:npc 5 64 5", "!as Alice", "give Alice zenvotix:trainer_monocle",
                "!useentity 2", "!useentity 3", "!as Bob", "!battle 3", "!as Alice", "!wait 21", "!useentity 2");
        assertTrue(out.contains("[actionbar Alice] §eTenhle hráč zrovna nebojuje."), out);
        assertTrue(out.contains("[actionbar Alice] §cMonokl funguje jen na hráče."), out);
        assertTrue(out.contains("[spectate Alice] watching the battle of Bob"), out);
        assertTrue(out.contains("[actionbar Alice] §aSleduješ battle hráče §fBob§a."), out);
    }

    @Test
    void enderSatchelShowsTheEnderChestAndLocksItsOwnSlot() throws Exception {
        // The satchel opens the ender chest as a 90-slot menu in which the satchel itself sits at
        // slot 81. The clicks try to pick it up and move the diamonds into the chest. It is then
        // reopened and listed, and last used from the offhand and swapped back.
        String out = ServerConsole.run("!join Alice", "give Alice zenvotix:ender_satchel", "give Alice minecraft:diamond 5", "!useitem",
                "!click 81", "!click 82", "!click 0", "!click 82", "!click 30", "!close", "!useitem", "!menu", "!close", "!click 31 40 swap", "!useitem", "!click 30 40 swap", "!close", "!inv");
        assertTrue(out.contains("[menu Alice] opened 'container.enderchest' (generic_9x6, 90 slots)"), out);
        // The satchel stays at 81 with an empty cursor, so its own slot is locked, while the five
        // diamonds went into chest slot 0.
        assertTrue(out.contains("[menu Alice] generic_9x6 cursor=0 minecraft:air: 0=5 minecraft:diamond 81=1 zenvotix:ender_satchel"), out);
        assertTrue(out.contains("[inv Alice] 40=1 zenvotix:ender_satchel"), out);
    }

    @Test
    void pokeCapsuleRollsATierAndGivesADatabaseReward() throws Exception {
        // A first run has the server set up the capsule database before it is edited directly.
        ServerConsole.run("!join Setup", "give Setup zenvotix:poke_capsule");
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/capsule_db", "root", "CHANGE_ME"); Statement s = c.createStatement()) {
            s.execute("DELETE FROM poke_capsule_rewards");
            // Only the COMMON tier stays enabled, so every roll lands on COMMON.
            s.execute("UPDATE poke_capsule_tiers SET enabled = (rarity = 'COMMON')");
            // One COMMON reward of exactly 2 diamonds (min 2, max 2, weight 1) makes the outcome
            // fixed.
            s.execute("INSERT INTO poke_capsule_rewards (rarity, item_id, min_amount, max_amount, weight, enabled) VALUES ('COMMON', 'minecraft:diamond', 2, 2, 1, 1)");
            String out = ServerConsole.run("!join Alice", "give Alice zenvotix:poke_capsule 2", "!useitem", "!inv");
            assertTrue(out.contains("[to Alice] §fPoké Capsule §7(§7[COMMON]§7) §f→ §aminecraft:diamond §7x2"), out);
            // The second capsule in slot 0 now carries the rolled rarity as custom data and name,
            // and the 2 diamonds are in slot 1.
            assertTrue(out.contains("0=1 zenvotix:poke_capsule {minecraft:custom_data={PokeCapsuleRarity:\"COMMON\"};minecraft:custom_name='§fPoké Capsule §7- §7[COMMON]';} 1=2 minecraft:diamond"), out);
            // The reward now names an item that is not registered, so the roll fails with its own
            // message.
            s.execute("UPDATE poke_capsule_rewards SET item_id = 'zenvotix:nonexistent'");
            out = ServerConsole.run("!join Alice", "give Alice zenvotix:poke_capsule", "!useitem");
            assertTrue(out.contains("[actionbar Alice] §cPoké Capsule: §7Vylosovaný item není registrovaný (checkni item_id v DB)."), out);
            // With no rewards at all, the COMMON tier reports that none are active.
            s.execute("DELETE FROM poke_capsule_rewards");
            out = ServerConsole.run("!join Alice", "give Alice zenvotix:poke_capsule", "!useitem");
            assertTrue(out.contains("[actionbar Alice] §cPoké Capsule: §7V DB nejsou žádné aktivní odměny pro §7[COMMON]§7."), out);
            // All tiers are enabled again so later runs against the same database can roll any
            // tier.
            s.execute("UPDATE poke_capsule_tiers SET enabled = 1");
        }
    }

    @Test
    void foodIsEatenWhenItsUseTimeEnds() throws Exception {
        // With full hunger all three foods fail. After "!food 10" the kebab is eaten, raising food
        // from 10 to 20, and one kebab remains.
        String out = ServerConsole.run("!join Alice", "give Alice zenvotix:kebab 2", "give Alice zenvotix:burger", "give Alice zenvotix:pizza",
                "!useitem", "!hold 1", "!useitem", "!hold 2", "!useitem", "!food 10", "!hold 0", "!useitem", "!inv");
        assertTrue(out.contains("[useitem Alice] 2 zenvotix:kebab -> FAIL"), out);
        assertTrue(out.contains("[useitem Alice] 1 zenvotix:burger -> FAIL"), out);
        assertTrue(out.contains("[useitem Alice] 1 zenvotix:pizza -> FAIL"), out);
        assertTrue(out.contains("[useitem Alice] 2 zenvotix:kebab -> CONSUME\n[eat Alice] zenvotix:kebab food 10 -> 20"), out);
        assertTrue(out.contains("[inv Alice] 0=1 zenvotix:kebab"), out);
    }

    @Test
    void madmonqGivesSpeedAndNightVision() throws Exception {
        // The single bottle is consumed, leaving an empty inventory line.
        String out = ServerConsole.run("!join Alice", "give Alice zenvotix:madmonq", "!useitem", "!inv");
        assertTrue(out.contains("[effect Alice] minecraft:speed level 3 for 4800 ticks"), out);
        assertTrue(out.contains("[effect Alice] minecraft:night_vision level 1 for 4800 ticks"), out);
        assertTrue(out.contains("[inv Alice]\n"), out);
    }

    @Test
    void primatorStrengthensThenMakesNauseous() throws Exception {
        // Four uses in a row: the first gives luck and jump boost; later uses bring nausea for 200
        // ticks and then for 600.
        String out = ServerConsole.run("!join Alice", "give Alice zenvotix:primator 4", "!useitem", "!useitem", "!useitem", "!useitem");
        assertTrue(out.contains("[effect Alice] minecraft:luck level 3 for 4800 ticks"), out);
        assertTrue(out.contains("[effect Alice] minecraft:jump_boost level 3 for 4800 ticks"), out);
        assertTrue(out.contains("[effect Alice] minecraft:nausea level 1 for 200 ticks"), out);
        assertTrue(out.contains("[effect Alice] minecraft:nausea level 1 for 600 ticks"), out);
    }

    @Test
    void creativeTabsListTheModsItems() throws Exception {
        String out = ServerConsole.run("give @p zenvotix:frozen_pendant", "!tabs");
        // The lists give the exact order in which each tab holds the mod's items.
        assertTrue(out.contains("[tab zenvotix:main] itemGroup.zenvotix.main: zenvotix:escape_rope, zenvotix:iv_reset_capsule, zenvotix:primator, zenvotix:madmonq, zenvotix:shiny_charm, zenvotix:ender_satchel, zenvotix:frozen_pendant, zenvotix:burger, zenvotix:pizza, zenvotix:kebab"), out);
        assertTrue(out.contains("[tab zenvotix:events] itemGroup.zenvotix.events: zenvotix:christmas_gift_box, zenvotix:frost_cookie, zenvotix:soul_shard, zenvotix:grave_candle, zenvotix:easter_egg, zenvotix:bunny_foot, zenvotix:candy, zenvotix:spooky_token"), out);
        assertTrue(out.contains("[tab minecraft:tools_and_utilities] itemGroup.tools_and_utilities: zenvotix:escape_rope, zenvotix:iv_reset_capsule, zenvotix:shiny_charm, zenvotix:ender_satchel, zenvotix:frozen_pendant, zenvotix:trainer_monocle, zenvotix:poke_capsule, zenvotix:player_ghost_barrier"), out);
    }

    @Test
    void ghostBarrierStopsMobsButNotPlayersOrPokemon() throws Exception {
        // Using the block on 3 63 3 places it at 3 64 3. Its collision shape is queried for Alice,
        // for the Pikachu (#2) and for the NPC (#3), and a break is attempted.
        String out = ServerConsole.run("!join Alice", "give Alice zenvotix:player_ghost_barrier", "!use 3 63 3", "!sendout pikachu 5",
                "summon cobblemon:npc 5 64 5", "!shape 3 64 3", "!shape 3 64 3 2", "!shape 3 64 3 3", "!break 3 64 3");
        assertTrue(out.contains("[place Alice] zenvotix:player_ghost_barrier at 3, 64, 3"), out);
        assertTrue(out.contains("[shape] zenvotix:player_ghost_barrier at 3, 64, 3 for Alice: empty"), out);
        assertTrue(out.contains("[shape] zenvotix:player_ghost_barrier at 3, 64, 3 for Pikachu: empty"), out);
        // Only the NPC gets a full cube; the player and the Pokémon pass through.
        assertTrue(out.contains("[shape] zenvotix:player_ghost_barrier at 3, 64, 3 for npc: full cube"), out);
        assertTrue(out.contains("[break Alice] zenvotix:player_ghost_barrier at 3, 64, 3 is unbreakable"), out);
    }

    @Test
    void bandMemberIsASummonableEntityType() throws Exception {
        // With no player joined, the summoned entity takes id #1.
        String out = ServerConsole.run("summon zenvotix:band_member 1 64 1", "!entities");
        assertTrue(out.contains("[entity] #1 zenvotix:band_member 'band_member' in minecraft:overworld at 1.0 64.0 1.0"), out);
    }
}
