/*
 * Runs scripted sessions whose transcript also records the client: sounds played, HUD text,
 * screens and buttons, draw calls and entity renders, and asserts on those lines. Some tests seed
 * shop or daily tables with ServerConsole.sql or write dungeon configs into a temporary run
 * directory. One test serves a skin PNG from a local HTTP server for the premium-skin download.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The client (ClientInit): screens, HUD, name tags, skins, stage music and renderers. */
class ClientTest {
    @Test
    void soundprobePlaysOnlySoundsInSoundsJson() throws Exception {
        // A sound id defined in sounds.json plays at volume 0.25 and the chat reports it loaded.
        // An undefined id gets a not-found message instead.
        String out = ServerConsole.run("!join Alice", "/soundprobe check zenvotix:concert.song_b", "/soundprobe check zenvotix:nope");
        assertTrue(out.contains("[client sound] play zenvotix:concert.song_b (master) volume 0.25"), out);
        assertTrue(out.contains("[chat Alice] Načteno ✓  – přehrávám: zenvotix:concert.song_b"), out);
        assertTrue(out.contains("[chat Alice] SoundEvent nenalezen: zenvotix:nope"), out);
    }

    @Test
    void ivPanelShowsTheOwnPokemonInSightWhileHoldingTheCapsule() throws Exception {
        // The Pokémon is sent out, the capsule given and looked at. The HUD then draws its IV
        // panel with a total of 0 of 186, that is six stats at 31 each, or 0.0 percent.
        String out = ServerConsole.run("!join Alice", "!sendout pikachu 10", "give Alice zenvotix:iv_reset_capsule", "!look 2 64 0", "!wait 2", "!hud");
        assertTrue(out.contains("[hud] text 'IV – Pikachu' at 128,21"), out);
        assertTrue(out.contains("[hud] text 'Total 0/186 (0.0%)'"), out);
    }

    @Test
    void npcCooldownShowsOnItsNameTag() throws Exception {
        try (ServerConsole c = ServerConsole.start(Files.createTempDirectory("zenvotix-run"))) {
            c.send("!join Alice", "op Alice", "summon cobblemon:npc 3.5 64 0.5", "!look 3 65 0", "/npc_uuid");
            // The NPC's UUID is cut from the /npc_uuid reply by a regex that keeps the
            // 36-character id after the "UUID:" label. That id is then used in runmolang to set
            // the NPC's cooldown.
            String npc = c.await("§aUUID: §f").replaceAll("(?s).*§aUUID: §f([0-9a-f-]{36}).*", "$1");
            c.send("runmolang \"t.d = q.player.get_npc_data('" + npc + "'); t.d.cooldown_until_24h = 74600; q.player.save_data()\" Alice", "!sleep 1000", "!wait 20", "!world");
            String out = c.finish();
            // After the sleep and the ticks, the NPC's name tag must carry the hourglass suffix
            // with the remaining time.
            assertTrue(out.contains("[render] #2 cobblemon:npc 'npc §8⏳ 1h 2m'"), out);
        }
    }

    @Test
    void stageScreenButtonsRunTheStageCommands() throws Exception {
        // /stage gui opens the control screen, button 0 spawns the band, and /stagegui opens the
        // same screen again. The split checks that this second screen appears after that command.
        String out = ServerConsole.run("!join Alice", "op Alice", "/stage gui", "!screen", "!press 0", "/stagegui", "!wait 1", "!screen");
        assertTrue(out.contains("[screen Alice] StageControlScreen 'Stage Control'"), out);
        assertTrue(out.contains("[button 3] 'Stop' at 138,148 150x20"), out);
        assertTrue(out.contains("[to Alice] [Stage] Kapela spawnuta na pevné stage souřadnice."), out);
        assertTrue(out.split("> /stagegui")[1].contains("[screen] StageControlScreen 'Stage Control'"), out);
    }

    @Test
    void concertMusicPlaysAroundTheStageUntilStopped() throws Exception {
        // The song plays at the stage position, looping, at volume 1.00. After stop, the same
        // sound is reported at 0.50 and then 0.00, so stopping fades it out instead of cutting it.
        String out = ServerConsole.run(StageTest.STAGE, "/stage songA", "!wait 2", "/stage stop", "!wait 2");
        assertTrue(out.contains("[client sound] play zenvotix:concert.song_a (record) at -111.5 70.5 -407.5 volume 1.00 looping"), out);
        assertTrue(out.contains("[client sound] zenvotix:concert.song_a (record) at -111.5 70.5 -407.5 volume 0.50 looping"), out);
        assertTrue(out.contains("[client sound] zenvotix:concert.song_a (record) at -111.5 70.5 -407.5 volume 0.00 looping"), out);
    }

    @Test
    void bandMembersAreDrawnWithTheirSongPose() throws Exception {
        // Once songA starts, the band member's right arm renders in the song pose, with -1.40 and
        // 0.20 as its first two angles.
        String out = ServerConsole.run(StageTest.STAGE, "!world", "/stage songA", "!world");
        assertTrue(out.contains("zenvotix:band_member 'band_member' texture zenvotix:textures/entity/band_member.png pose head"), out);
        assertTrue(out.contains(" right_arm -1.40/0.20/"), out);
    }

    @Test
    void theSkinPickerOpensOnJoinAndSendsThePick() throws Exception {
        // The picker opens on join, and pressing button 4 closes it and sends an apply_skin
        // payload with skinId a2.
        String out = ServerConsole.run("!join Alice", "!screen", "!press 4");
        assertTrue(out.contains("[draw] face of zenvotix:textures/skin/girl/g2.png (72px) at 177,133"), out);
        assertTrue(out.contains("[screen Alice] closed"), out);
        assertTrue(out.contains("[payload Alice] zenvotix:apply_skin ApplySkinPayload[playerId=10920508-d5d8-3eed-93d2-92f193afe7d7, skinId=a2]"), out);
    }

    @Test
    void skinsFromTheServerShowWithTheirTextureAndArms() throws Exception {
        // SkinGachaTest.SET followed by a skin id sets that skin: s2 renders as b2 with wide arms
        // and a3 as g3 with slim arms.
        String out = ServerConsole.run("!join Alice", SkinGachaTest.SET + "s2", "!join Bob", SkinGachaTest.SET + "a3", "!world");
        assertTrue(out.contains("[render] #1 minecraft:player 'Alice' skin zenvotix:textures/skin/boy/b2.png wide"), out);
        assertTrue(out.contains("[render] #2 minecraft:player 'Bob' skin zenvotix:textures/skin/girl/g3.png slim"), out);
    }

    @Test
    void aPremiumSkinIsDownloadedAndShown() throws Exception {
        byte[] png = ClientTest.class.getResourceAsStream("/assets/zenvotix/textures/skin/boy/b1.png").readAllBytes();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // skin URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/knight.png", x -> { x.sendResponseHeaders(200, png.length); x.getResponseBody().write(png); x.close(); });
        http.start();
        try {
            ServerConsole.sql("shop_db", "DELETE FROM zenvotix_premium_skins WHERE player_name = 'bob'", "INSERT INTO zenvotix_premium_skins (player_name, skin_name, skin_url, source) VALUES ('bob', 'knight', 'http://127.0.0.1:"
                    + http.getAddress().getPort() + "/knight.png', 'web')");
            String out = ServerConsole.run("!join Bob", "/premiumskin set knight", "!sleep 500", "!world", SkinGachaTest.SET + "s1", "!world");
            // After /premiumskin set, the downloaded image is registered as a 64x64 texture under
            // remote_skins and used for the render. Setting a regular skin afterwards replaces it
            // with b1.
            assertTrue(out.matches("(?s).*\\[client texture] zenvotix:remote_skins/\\d+ registered \\(64x64\\).*\\[render] #1 minecraft:player 'Bob' skin zenvotix:remote_skins/\\d+ wide.*"), out);
            assertTrue(out.contains("[render] #1 minecraft:player 'Bob' skin zenvotix:textures/skin/boy/b1.png wide"), out);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    void theDailyScreenRollsAndRevealsTheReward() throws Exception {
        ServerConsole.run("tps");
        // With a single enabled reward of weight 1 and min equal to max at 2, the roll can only
        // give 2 diamonds, so the drawn item and text are fixed.
        ServerConsole.sql("canvas_db", "DELETE FROM daily_claims", "DELETE FROM daily_rewards",
                "INSERT INTO daily_rewards (item_id, min_amount, max_amount, weight, enabled) VALUES ('minecraft:diamond', 2, 2, 1, 1)");
        String out = ServerConsole.run("!join Alice", "/daily", "!screen", "!press 0", "!sleep 2100", "!screen");
        assertTrue(out.contains("[button 0] 'Rollnout daily' at 133,110 160x20"), out);
        assertTrue(out.contains("[draw] item 2 minecraft:diamond at 201,75"), out);
        assertTrue(out.contains("[draw] text 'Daily odměny: minecraft:diamond x2' at 111,140"), out);
    }

    @Test
    void theWarehouseScreenShowsTheMenuUntilItCloses() throws Exception {
        ServerConsole.run("tps");
        ServerConsole.sql("shop_db", "DELETE FROM shop_warehouse_items WHERE player_name = 'Eve'",
                "INSERT INTO shop_warehouse_items (player_name, item_id, amount, source) VALUES ('Eve', 'minecraft:diamond', 3, 'web')");
        // "!screen 140 30" dumps the screen with the mouse at 140,30, which produces the tooltip
        // for the item under it. The 126 px background height is six rows at 18 px plus 18, the
        // screen's top part.
        String out = ServerConsole.run("!join Eve", "/warehouse", "!screen 140 30", "!close", "!screen");
        assertTrue(out.contains("[draw] texture minecraft:textures/gui/container/generic_54.png [0,0 176x126] at 125,8"), out);
        assertTrue(out.contains("[draw] item 3 minecraft:diamond at 133,26"), out);
        assertTrue(out.contains("[draw] tooltip 3 minecraft:diamond at 140,30"), out);
        assertTrue(out.contains("[screen Eve] closed\n> !screen\n[screen] none"), out);
    }

    @Test
    void ghostBarriersShowWhileTheItemIsHeld() throws Exception {
        // The first world dump, taken before the item is held, must show no item render for the
        // placed barrier, and the second must show it.
        String out = ServerConsole.run("!join Alice", "setblock 2 64 2 zenvotix:player_ghost_barrier", "!world", "give Alice zenvotix:player_ghost_barrier", "!world");
        assertTrue(out.contains("[render] item 1 zenvotix:player_ghost_barrier (field_4318) at 2.0 -1.1 2.0"), out);
        assertFalse(out.split("> !world")[1].contains("[render] item"), out);
    }

    @Test
    void theDungeonScreenListsTheDungeonsAndEntersOnlyAnOpenOne() throws Exception {
        Path dir = Files.createDirectories(Files.createTempDirectory("zenvotix-run").resolve("config/zenvotix/dungeons"));
        Files.writeString(dir.resolve("cave.json"), "{\"id\":\"cave\",\"pokemonPool\":[{\"id\":\"zubat\",\"weight\":1}]}");
        Files.writeString(dir.resolve("vault.json"), "{\"id\":\"vault\",\"requiredUnlockId\":\"cave\",\"pokemonPool\":[{\"id\":\"gastly\",\"weight\":1}]}");
        // The run directory is three levels above the dungeons folder. The vault requires the cave
        // unlock, so it shows the lock label, its enter button stays inactive and pressing it does
        // nothing. Entering the open cave closes the screen, and the test server then reports that
        // the dungeon dimension is not available.
        String out = ServerConsole.run(dir.getParent().getParent().getParent(), "!join Alice", "/dungeon gui", "!press 51 81", "!screen", "!press 2", "!press 51 63", "!press 2");
        assertTrue(out.contains("[draw] text 'ZÁM' at 159,81"), out);
        assertTrue(out.contains("[button 2] 'Vstoupit' at 293,200 90x20 inactive"), out);
        assertTrue(out.contains("> !press 2\n[press] nothing happens"), out);
        assertTrue(out.contains("[screen Alice] closed\n[to Alice] §cDungeon dimenze není dostupná."), out);
    }
}
