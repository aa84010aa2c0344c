/*
 * Checks the auction house and sneak-created chest shops, both paid in CobbleDollars. The auction
 * tests list held items, persist listings between runs, buy, reprice and cancel through the GUI.
 * The chest-shop tests build a shop with shop(), configure it from its menu, then buy by use and
 * sell by hit, checking balances, inventories and the hologram. MONEY seeds balances, and the
 * local run() joins the fixed set-up, a shop and the test's own lines into one server run.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The auction and chest shops, paid in CobbleDollars. */
class ShopTest {
    /** Alice and Bob with CobbleDollars; Carl has none. */
    static final String[] MONEY = {"!join Alice", "!join Bob", "!join Carl", "cobbledollars set Alice 1000", "cobbledollars set Bob 500", "!as Alice"};

    /**
     * Two runs over one folder: the first lists a diamond, the second must load it.
     */
    @Test
    void listingsSurviveARestart() throws Exception {
        // The same folder is reused, so the second run reads what the first saved.
        Path dir = Files.createTempDirectory("zenvotix-run");
        ServerConsole.run(dir, "!join Alice", "give Alice minecraft:diamond", "/auction sell 100");
        // Bob joins only in the second run, so the listing he sees can only have come from the
        // saved file.
        String out = ServerConsole.run(dir, "!join Bob", "/auction", "!menu");
        assertTrue(out.contains("0=1 minecraft:diamond {minecraft:custom_name='§bminecraft:diamond §7(§e100§7)';}"), out);
    }

    /**
     * A listings file that cannot be parsed is moved aside rather than overwritten by the first
     * save.
     */
    @Test
    void anUnreadableListingsFileIsKeptBeforeTheNextSave() throws Exception {
        Path dir = Files.createTempDirectory("zenvotix-run");
        Files.createDirectories(dir.resolve("config"));
        // A truncated JSON array the loader cannot parse.
        Files.writeString(dir.resolve("config/zenvotix-auction.json"), "[{\"id\":");
        // Selling forces a save, which must not replace the broken file in place.
        ServerConsole.run(dir, "!join Alice", "give Alice minecraft:diamond", "/auction sell 100");
        try (var files = Files.list(dir.resolve("config"))) {
            // Some file whose name starts with the listings name plus ".broken" must remain in
            // config.
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("zenvotix-auction.json.broken")));
        }
    }

    @Test
    void theAuctionShowsListingsNewestFirst() throws Exception {
        // The diamond in slot 0 is listed for 100, then the stick in slot 1 for 5. Bob's menu
        // shows the stick in slot 0, the later listing first.
        String out = ServerConsole.run(MONEY, "give Alice minecraft:diamond", "give Alice minecraft:stick", "/auction sell 100", "!hold 1", "/auction sell 5", "!as Bob", "/auction", "!menu");
        assertTrue(out.contains("[menu Bob] opened 'Aukce' (generic_9x6, 90 slots)"), out);
        assertTrue(out.contains("0=1 minecraft:stick {minecraft:custom_name='§bminecraft:stick §7(§e5§7)';} 1=1 minecraft:diamond"), out);
    }

    @Test
    void sellingNeedsAnItemInHand() throws Exception {
        // Selling with an empty hand fails. With two diamonds held, one is listed and one stays,
        // at 1 of the 5 allowed listings.
        String out = ServerConsole.run(MONEY, "/auction sell 100", "give Alice minecraft:diamond 2", "/auction sell 100", "!inv");
        assertTrue(out.contains("[to Alice] §cMusíš držet item v ruce."), out);
        assertTrue(out.contains("[to Alice] §aItem přidán do aukce za §e100§a. (§71/5§a)"), out);
        assertTrue(out.contains("[inv Alice] 0=1 minecraft:diamond"), out);
    }

    @Test
    void buyingPaysTheSellerOnlyWhenTheBuyerCanPay() throws Exception {
        // Alice leaves before any purchase. Carl has no money and is refused, while Bob pays 100.
        // Alice ends at 1000+100=1100 and Bob at 500-100=400, so an offline seller is still paid.
        String out = ServerConsole.run(MONEY, "give Alice minecraft:diamond", "/auction sell 100", "!leave Alice", "!as Carl", "/auction", "!click 0",
                "!as Bob", "/auction", "!click 0", "!inv Bob", "cobbledollars query Alice", "cobbledollars query Bob");
        assertTrue(out.contains("[to Carl] §cNemáš dost dolarů. Máš §f0§c, potřebuješ §f100"), out);
        assertTrue(out.contains("[to Bob] §aItem zakoupen za §e100§a."), out);
        assertTrue(out.contains("[inv Bob] 0=1 minecraft:diamond"), out);
        assertTrue(out.contains("Alice has 1100 CobbleDollars"), out);
        assertTrue(out.contains("Bob has 400 CobbleDollars"), out);
    }

    @Test
    void theSellerEditsThePrice() throws Exception {
        // The seller clicking her own listing opens the editor instead of buying. The clicks there
        // end with a saved price of 101, one above the first, which Bob then pays.
        String out = ServerConsole.run(MONEY, "give Alice minecraft:diamond", "/auction sell 100", "/auction", "!click 0", "!click 16", "!click 10", "!click 15", "!click 22",
                "!as Bob", "/auction", "!click 0");
        assertTrue(out.contains("[menu Alice] opened 'Edit aukce'"), out);
        assertTrue(out.contains("[to Alice] §aCena upravena na §e101§a."), out);
        assertTrue(out.contains("[to Bob] §aItem zakoupen za §e101§a."), out);
    }

    @Test
    void theSellerCancelsAndGetsTheItemBack() throws Exception {
        // Slot 26 of the editor cancels the listing, and the diamond returns to Alice's slot 0.
        String out = ServerConsole.run(MONEY, "give Alice minecraft:diamond", "/auction sell 100", "/auction", "!click 0", "!click 26", "!inv", "!as Bob", "/auction", "!menu");
        assertTrue(out.contains("[to Alice] §aAukce zrušena, item vrácen."), out);
        assertTrue(out.contains("[inv Alice] 0=1 minecraft:diamond"), out);
        // Bob's auction view no longer shows any 100-priced listing.
        assertFalse(out.contains("§e100§7)"), out);
    }

    /** Alice's shop on a chest at 3 64 3 holding the given diamonds. */
    static String[] shop(int diamonds) {
        // In the chest's 63-slot view, slot 54 is Alice's first inventory slot, so quick-move puts
        // the diamonds into the chest. The sneaking use then turns the chest into a shop and opens
        // its menu.
        return new String[]{"setblock 3 64 3 minecraft:chest", "give Alice minecraft:diamond " + diamonds, "!use 3 64 3", "!click 54 0 quick_move", "!close",
                "!sneak on", "!use 3 64 3", "!sneak off"};
    }

    /**
     * Concatenates a set-up, a shop and the test's own lines in that order for one server run.
     */
    static String run(String[] first, String[] second, String... rest) throws Exception {
        String[] all = new String[first.length + second.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        System.arraycopy(rest, 0, all, first.length + second.length, rest.length);
        return ServerConsole.run(all);
    }

    @Test
    void sneakingOnAChestCreatesAShop() throws Exception {
        // MONEY leaves Alice active, so she is the one who places, fills and converts the chest.
        String out = run(MONEY, shop(3));
        assertTrue(out.contains("[actionbar Alice] §aChestShop vytvořen. Nastav ho v GUI."), out);
        assertTrue(out.contains("[menu Alice] opened 'ChestShop'"), out);
    }

    @Test
    void theOwnerConfiguresPricesAndSellingOnly() throws Exception {
        // In the owner menu, slot 13 raises the buy price from 100 to 101 and slot 10 turns
        // buy-back on. Bob's plain use then buys at 101.
        String out = run(MONEY, shop(3), "!click 13", "!click 10", "!menu", "!close", "!as Bob", "!use 3 64 3");
        assertTrue(out.contains("12=1 minecraft:emerald {minecraft:custom_name='§eCena (BUY): §a101§a$';}"), out);
        assertTrue(out.contains("§eVýkup: §aZAP"), out);
        assertTrue(out.contains("[actionbar Bob] §aKoupeno: §f1× minecraft:diamond §7za §e101§e$"), out);
    }

    @Test
    void aShopIsDeletedFromItsMenuOrByBreakingTheChest() throws Exception {
        // The hologram is listed, the shop is deleted from its menu, then recreated by sneaking
        // and deleted again by breaking the chest, with the entities listed after each deletion.
        String out = run(MONEY, shop(3), "!entities", "!click 8", "!entities", "!sneak on", "!use 3 64 3", "!sneak off", "!close", "!break 3 64 3", "!entities");
        assertTrue(out.contains("[actionbar Alice] §cChestShop smazán."), out);
        // Splitting into 2 parts means exactly one text_display is listed, so each deletion also
        // removed the hologram.
        assertTrue(out.split("minecraft:text_display", -1).length == 2, out);
    }

    @Test
    void buyersPayTheOwnerAndGetTheLastItemToo() throws Exception {
        // Carl with no money is refused. Bob buys the only diamond, and his next use finds the
        // shop empty. Alice ends at 1000+100=1100.
        String out = run(MONEY, shop(1), "!close", "!as Carl", "!use 3 64 3", "!as Bob", "!use 3 64 3", "!use 3 64 3", "!inv Bob", "cobbledollars query Alice");
        assertTrue(out.contains("[actionbar Carl] §cNemáš dost peněz. Máš §f0§c, potřebuješ §f100"), out);
        assertTrue(out.contains("[actionbar Bob] §aKoupeno: §f1× minecraft:diamond §7za §e100§e$"), out);
        assertTrue(out.contains("[inv Bob] 0=1 minecraft:diamond"), out);
        assertTrue(out.contains("[actionbar Bob] §cChestShop: Shop je prázdný."), out);
        assertTrue(out.contains("Alice has 1100 CobbleDollars"), out);
    }

    @Test
    void sellersArePaidByTheOwnerWhenSellingIsOn() throws Exception {
        // Bob's first hit is refused while buy-back is off. Alice then turns it on with slot 10,
        // Bob sells one diamond for 50, and a stick held in slot 1 is rejected as the wrong ware.
        // Bob ends at 500+50=550.
        String out = run(MONEY, shop(1), "!as Bob", "give Bob minecraft:diamond 2", "!hit 3 64 3", "!as Alice", "!sneak on", "!use 3 64 3", "!click 10", "!close",
                "!sneak off", "!as Bob", "!hit 3 64 3", "give Bob minecraft:stick", "!hold 1", "!hit 3 64 3", "cobbledollars query Bob");
        assertTrue(out.contains("[actionbar Bob] §7Tenhle shop nevykupuje."), out);
        assertTrue(out.contains("[actionbar Bob] §aProdáno: §f1× minecraft:diamond §7za §e50§e$"), out);
        assertTrue(out.contains("[actionbar Bob] §cTento shop vykupuje pouze: §fminecraft:diamond"), out);
        assertTrue(out.contains("Bob has 550 CobbleDollars"), out);
    }

    @Test
    void theHologramShowsWareAndPrices() throws Exception {
        String out = run(MONEY, shop(2), "!click 13", "!entities");
        // The display sits over the chest's centre at 3.5, one block up and a little more at 65.1,
        // with lines joined by '|'. Its price shows 101 after the click on slot 13.
        assertTrue(out.contains("'text_display: §fminecraft:diamond|§eCena: §f101$|§7[§ePKM§7] Koupit  §8[§7LKM§8] §8Prodat' in minecraft:overworld at 3.5 65.1 3.5"), out);
    }
}
