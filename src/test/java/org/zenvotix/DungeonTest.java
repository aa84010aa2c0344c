/*
 * Builds one prepared world for every test in the class. The BeforeAll method writes two dungeon
 * configs into a temp directory and starts the server there once, which writes the dungeon
 * dimension's datapack. Each test then calls run, which copies that world into a fresh directory
 * and starts the server on the copy. In this way every test sees the datapack already in place,
 * and no test sees keys, cooldowns or stats left by another. The tests cover entering, a full run,
 * staff commands, in-run restrictions and the catch rule.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Dungeons and their catch rules, in a world whose first start wrote the dimension's datapack. */
class DungeonTest {
    /**
     * Written only by the BeforeAll method; tests never run the server on this directory itself,
     * only on copies of it.
     */
    static Path world;
    /**
     * Transcript of the very first start, kept so the first test can check what happened before
     * the datapack existed.
     */
    static String firstStart;

    /** Two dungeons: cave (a key, 120 s cooldown, a legendary after 2 KOs) and vault (locked behind cave). */
    @BeforeAll
    static void writeConfigsAndStartOnce() throws Exception {
        world = Files.createTempDirectory("zenvotix-dungeon");
        Path dir = Files.createDirectories(world.resolve("config/zenvotix/dungeons"));
        Files.writeString(dir.resolve("cave.json"), """
                {"id":"cave","structureId":"zenvotix:cave","instanceSizeX":32,"instanceSizeZ":32,"entrance":{"x":5,"y":1,"z":5},
                 "spawns":[{"x":8,"y":1,"z":8}],"lootPoints":[{"x":3,"y":1,"z":3}],"pokemonPool":[{"id":"zubat","weight":1}],
                 "lootPool":[{"id":"minecraft:emerald","weight":1}],"levelMin":5,"levelMax":6,"spawnPerWave":2,"maxAlivePokemon":3,
                 "spawnEveryMs":1000,"lootRespawnEveryMs":60000,"keyCost":1,"cooldownSeconds":120,
                 "rewards":[{"type":"coins","amount":50},{"type":"item","id":"minecraft:diamond","amount":2}],
                 "legendaryKillsRequired":2,"legendarySpecies":"mewtwo","legendaryLevel":50}""");
        // The vault gives only an id, a structure, a pool and requiredUnlockId "cave"; every other
        // field is left to the loader's defaults. This makes it the locked second dungeon that
        // opens only after a cave win.
        Files.writeString(dir.resolve("vault.json"), """
                {"id":"vault","structureId":"zenvotix:vault","requiredUnlockId":"cave","pokemonPool":[{"id":"gastly","weight":1}]}""");
        // This first start is what writes the datapack; the dimension itself is not loaded yet,
        // which the first test asserts.
        firstStart = ServerConsole.run(world, "dungeon dimstatus");
    }

    /** A copy of the prepared world, so each test starts from the same state. */
    static String run(String... lines) throws Exception {
        // A new directory on every call, so scripts never write into the shared prepared world.
        Path copy = Files.createTempDirectory("zenvotix-dungeon");
        try (var files = Files.walk(world)) {
            // Files.walk lists each directory before its contents, so Files.copy creates a
            // directory (empty) before any file inside it is copied. The root is skipped because
            // the copy directory already exists.
            for (Path p : files.toList()) if (!p.equals(world)) Files.copy(p, copy.resolve(world.relativize(p)));
        }
        return ServerConsole.run(copy, lines);
    }

    @Test
    void theDatapackWrittenAtTheFirstStartLoadsTheDimensionAtTheNext() throws Exception {
        // The first start reports the datapack as written but the dimension as not loaded.
        assertTrue(firstStart.contains("[Zenvotix/DungeonDim] Datapack OK"), firstStart);
        assertTrue(firstStart.contains("Loaded: §cNO"), firstStart);
        // The second start, on a copy of the same world, must load the dimension from that
        // datapack.
        String out = run("dungeon dimstatus", "dungeon list", "dungeon reload");
        assertTrue(out.contains("Loaded: §aYES"), out);
        // Both configs are listed, cave first and then vault.
        assertTrue(out.contains(" §7- §ecave §8(struct=zenvotix:cave)\n §7- §evault"), out);
        // The reload reports 2 dungeons loaded.
        assertTrue(out.contains("§aDungeon config reloadnut. Načteno: §e2"), out);
    }

    @Test
    void enterSpendsKeysAndChecksTheUnlockAndTheCooldownUnderTheDungeonsOwnId() throws Exception {
        // The script runs in this order: an unknown id, then the locked vault, then "CAVE" with no
        // key, which is refused. After a key is added, "CAVE" succeeds, and the player leaves. The
        // lowercase "cave" is then refused by the cooldown, which shows that the cooldown is
        // stored under the dungeon's own id and not the typed spelling. The nether spawnpoint set
        // first lets the leave check show where the player is put back.
        String out = run("!join Alice", "op Alice", "execute in minecraft:the_nether run spawnpoint Alice 200 70 300", "/dungeon enter nope", "/dungeon enter vault", "/dungeon enter CAVE",
                "/dungeonpos", "/dungeon keys add 1", "/dungeon enter CAVE", "/dungeonpos", "/dungeon leave", "!entities",
                "/dungeon enter cave", "!c2s org.zenvotix.dungeon.DungeonEnterPayload cave", "!wait 1", "/dungeonadmin verify Alice cave");
        assertTrue(out.contains("[to Alice] §cDungeon 'nope' neexistuje."), out);
        // Both the vault and the first "CAVE" attempt produce the same refusal, back to back.
        assertTrue(out.contains("[to Alice] §cDo dungeonu nemůžeš: chybí odemčení nebo klíče.\n> /dungeon enter CAVE\n[to Alice] §cDo dungeonu nemůžeš"), out);
        assertTrue(out.contains("[to Alice] §cNejsi v dungeonu."), out);
        // The structure template is missing in this test world, which is only logged; entering
        // still succeeds below.
        assertTrue(out.contains("[Zenvotix/Dungeon] Template nenalezen: zenvotix:cave"), out);
        assertTrue(out.contains("[to Alice] §aVstoupil jsi do dungeonu: §fCAVE"), out);
        // The reported position is the config's entrance (5, 1, 5).
        assertTrue(out.contains("[to Alice] §aDungeon pos §ecave§a: §f{\"x\":5,\"y\":1,\"z\":5}"), out);
        // After leaving, the player is in the overworld at 0.5 64.1 0.5 and not at the nether
        // spawnpoint.
        assertTrue(out.contains("'Alice' in minecraft:overworld at 0.5 64.1 0.5"), out);
        // The cooldown is 120 s; the pattern 1[12]\d accepts 110 to 129 seconds left.
        assertTrue(out.matches("(?s).*> /dungeon enter cave\n\\[to Alice] §cDungeon cooldown: §f1[12]\\ds.*"), out);
        // Entering through the client-to-server payload hits the same cooldown as the command.
        assertTrue(out.matches("(?s).*DungeonEnterPayload cave\n.*§cDungeon cooldown.*"), out);
        // The verify line shows 0 keys of the 1 needed, so entering spent the key.
        assertTrue(out.contains("§7Keys: §e0§7 / §e1 §8| §cNOT ENOUGH"), out);
    }

    @Test
    void aRunSpawnsWavesAtThePartysLevelThenTheLegendaryWhoseKnockOutRewardsAndCountsAWin() throws Exception {
        // The party Zubat is lv40. The 3300 ms sleep lets the 1000 ms spawn timer put out waves;
        // fainting #4 and #5 reaches legendaryKillsRequired = 2. After that the Mewtwo spawns as
        // #8 and is knocked out to win. Leaving the vault straight after entering it counts as a
        // fail.
        String out = run("!join Bob", "op Bob", "!sendout zubat 40", "/dungeon keys add 1", "/dungeon enter cave", "!sleep 3300", "!wait 20",
                "!faint 4", "!faint 5", "!sleep 1600", "!wait 20", "!faint 8", "!inv", "/dungeon leave", "/dungeon enter vault",
                "/dungeon leave", "/profile", "!click 2", "!menu");
        // Wave level follows the party: for a lv40 party, the pattern accepts 37 to 43, and the
        // config's levelMin/levelMax of 5–6 play no part.
        assertTrue(out.matches("(?s).*\\[spawnpokemonat] #4 Zubat lv(3[7-9]|4[0-3]) .*"), out);
        assertTrue(out.contains("[item] 1 minecraft:emerald dropped"), out);
        // The KO counter shows the two knockouts against the required 2, with the 50-coin reward.
        assertTrue(out.contains("§7KOs: §e2§7/§e2 §8| §7Reward: §a50 coins"), out);
        assertTrue(out.contains("[spawnpokemonat] #8 Mewtwo lv50"), out);
        assertTrue(out.contains("[to Bob] §dLegenda se probudila! §f(mewtwo)"), out);
        assertTrue(out.contains("[bossbar Bob] §d§lLEGENDARY! §8| §a§lDungeon §fcave"), out);
        assertTrue(out.contains("[to Bob] §aDungeon dokončen!"), out);
        // The item reward of 2 diamonds lands in slot 0.
        assertTrue(out.contains("[inv Bob] 0=2 minecraft:diamond"), out);
        // The cave win unlocks the vault.
        assertTrue(out.contains("[to Bob] §aVstoupil jsi do dungeonu: §fvault"), out);
        // The profile counts both runs: the cave as a win and the left vault as a fail.
        assertTrue(out.contains("§7Dungeons: §f2 §8(wins 1, fails 1)"), out);
    }

    @Test
    void staffFinishAppliesTheDungeonsOwnCooldownWhichAdminsResetAndTheGuiShowsCoins() throws Exception {
        // allowenter lets Carl enter without a key. "/dungeon finish" then ends the run and
        // applies the cave's own 120 s cooldown, so the re-entry is refused. resetcooldown clears
        // it, and verify and the GUI payload are checked afterwards.
        String out = run("!join Carl", "op Carl", "/dungeonadmin allowenter Carl cave", "/dungeon enter cave", "/dungeon finish",
                "/dungeon enter cave", "/dungeonadmin resetcooldown Carl all", "/dungeonadmin verify Carl cave", "/dungeon gui Carl");
        assertTrue(out.contains("[to Carl] §aAdmin ti povolil vstup do dungeonu §ecave"), out);
        assertTrue(out.matches("(?s).*§cDungeon cooldown: §f1[12]\\ds.*"), out);
        // The reset reports count=2.
        assertTrue(out.contains("§aCooldown resetnut pro §eCarl§a. (§7count=2§a)"), out);
        // After the reset, verify shows no cooldown left.
        assertTrue(out.contains("§7Cooldown left: §a0s"), out);
        assertTrue(out.contains("[payload Carl] zenvotix:dungeon_gui_open"), out);
        // The GUI payload turns the config's rewards into display lines: 50 coins and 2 diamonds.
        assertTrue(out.contains("rewardLines=[Coiny: +50, Předmět: minecraft:diamond x2]"), out);
        // The vault appears in the GUI as locked, since Carl's run was finished by staff and not
        // won.
        assertTrue(out.contains("Entry[id=vault, locked=true"), out);
    }

    @Test
    void aRunRefusesBlocksAndItemsAndRemovesForeignPokemon() throws Exception {
        // Inside the run, using a stone item and breaking a block are both refused. A Pikachu from
        // !spawnpokemon (#3) and an Eevee spawned directly in the dungeon dimension (#4) both
        // appear. After 20 ticks, neither may still be in the entity list.
        String out = run("!join Eve", "op Eve", "/dungeon keys add 1", "/dungeon enter cave", "give Eve minecraft:stone 1",
                "!useitem", "!break 5 80 5", "!spawnpokemon pikachu 5",
                "execute in zenvotix:dungeons run spawnpokemonat 6 81 6 eevee lvl=5", "!wait 20", "!entities");
        assertTrue(out.contains("[actionbar Eve] §cV dungeonu nelze používat tento item."), out);
        assertTrue(out.contains("[actionbar Eve] §cV dungeonu nelze ničit bloky."), out);
        assertTrue(out.contains("[spawn] #3 Pikachu"), out);
        assertTrue(out.contains("[spawnpokemonat] #4 Eevee"), out);
        // Entity lines quote the name, so neither quoted name may appear in the final listing.
        assertFalse(out.contains("'Pikachu'") || out.contains("'Eevee'"), out);
    }

    @Test
    void onlyAMasterBallCatchesInADungeon() throws Exception {
        // The Poké Ball is thrown first and the Master Ball after "!hold 1". The waves spawned
        // during the sleep supply the Zubat targets.
        String out = run("!join Far", "op Far", "/dungeon keys add 1", "/dungeon enter cave", "give Far cobblemon:poke_ball 1",
                "give Far cobblemon:master_ball 1", "!sleep 3300", "!wait 20", "!throw 3", "!hold 1", "!throw 4");
        // The ordinary Poké Ball must fail, as "broke free".
        assertTrue(out.matches("(?s).*\\[throw Far] Zubat lv\\d .* broke free.*"), out);
        // The Master Ball must catch.
        assertTrue(out.matches("(?s).*\\[catch] Far caught Zubat.*"), out);
    }
}
