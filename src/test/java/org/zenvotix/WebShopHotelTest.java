/*
 * Checks the web-shop warehouse menu, the event shop and hotel rooms through scripted runs, with
 * rows seeded in shop_db and server_db. Warehouse tests claim purchase rows from a 90-slot menu.
 * The event shop charges the cobblemon_dollars scoreboard or an item currency. Hotel tests
 * register a room on a door, add its box, rent or buy it with CobbleDollars, and check door
 * access.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The web-shop warehouse, the event shop and the hotel. */
class WebShopHotelTest {
    @Test
    void theShopTablesAreCreatedAtStart() throws Exception {
        // Drops the shop and hotel tables; the run's start recreates them and the selects reach
        // each one.
        ServerConsole.sql("shop_db", "DROP TABLE IF EXISTS shop_warehouse_items", "DROP TABLE IF EXISTS event_shop_items");
        ServerConsole.sql("server_db", "DROP TABLE IF EXISTS zenvotix_hotel_room_boxes", "DROP TABLE IF EXISTS zenvotix_hotel_rooms");
        ServerConsole.run("tps");
        ServerConsole.sql("shop_db", "SELECT 1 FROM shop_warehouse_items", "SELECT 1 FROM event_shop_items");
        ServerConsole.sql("server_db", "SELECT 1 FROM zenvotix_hotel_rooms", "SELECT 1 FROM zenvotix_hotel_room_boxes");
    }

    @Test
    void warehouseHandsOutUnclaimedPurchasesOnce() throws Exception {
        // Started once first, so the warehouse table exists before the delete.
        ServerConsole.run("tps");
        ServerConsole.sql("shop_db", "DELETE FROM shop_warehouse_items",
                "INSERT INTO shop_warehouse_items (player_name, item_id, amount, source) VALUES ('Alice', 'minecraft:diamond', 3, 'web'), ('Alice', 'zenvotix:nothing', 1, 'web')");
        String out = ServerConsole.run("!join Alice", "/warehouse", "!menu", "!click 0", "!close", "!inv", "/warehouse", "!menu", "!join Bob", "/warehouse");
        assertTrue(out.contains("[menu Alice] opened 'Web Warehouse' (zenvotix:warehouse, 90 slots)"), out);
        assertTrue(out.contains("[inv Alice] 0=3 minecraft:diamond"), out);
        // In the 90-slot menu, 81 is 54 menu slots plus 27 main-inventory slots, which makes it
        // hotbar slot 0 with the claimed 3 diamonds. Nothing else is listed, so the warehouse side
        // shows nothing left, not even the second row.
        assertTrue(out.contains("[menu Alice] zenvotix:warehouse cursor=0 minecraft:air: 81=3 minecraft:diamond\n"), out);
        assertTrue(out.contains("[to Bob] §7Sklad je prázdný. (Žádné nevyzvednuté nákupy z web shopu)"), out);
    }

    @Test
    void aClaimGivesTheWholeRowAndADoubleClickLeavesTheWarehouseAlone() throws Exception {
        ServerConsole.run("tps");
        ServerConsole.sql("shop_db", "DELETE FROM shop_warehouse_items",
                "INSERT INTO shop_warehouse_items (player_name, item_id, amount, source) VALUES ('Alice', 'minecraft:diamond', 70, 'web'), ('Alice', 'minecraft:stick', 3, 'web')");
        // Alice's one stick sits in slot 81, so claiming the 70 diamonds puts 64 in 82 and 6 in
        // 83. She then picks up the stick and double-clicks. The 3 sticks in warehouse slot 1 must
        // not be gathered onto her cursor.
        String out = ServerConsole.run("!join Alice", "give Alice minecraft:stick", "/warehouse", "!click 0", "!click 81", "!click 81 0 pickup_all", "!menu");
        assertTrue(out.contains("[menu Alice] zenvotix:warehouse cursor=1 minecraft:stick: 1=3 minecraft:stick 82=64 minecraft:diamond 83=6 minecraft:diamond\n"), out);
    }

    @Test
    void theEventShopSellsItemsAndTitles() throws Exception {
        ServerConsole.run("tps");
        // Slot 0 sells 2 diamonds for 30 dollars and slot 1 grants the snowking title for 50. Slot
        // 2 is a stick whose currency is set to 2 emeralds below.
        ServerConsole.sql("shop_db", "DELETE FROM event_shop_items",
                "INSERT INTO event_shop_items (shop_id, slot, item_id, amount, price, enabled) VALUES ('default', 0, 'minecraft:diamond', 2, 30, 1), "
                        + "('default', 1, 'zenvotix:title_grant/snowking', 1, 50, 1), ('default', 2, 'minecraft:stick', 1, 0, 1)");
        ServerConsole.sql("shop_db", "UPDATE event_shop_items SET currency_item_id = 'minecraft:emerald', currency_amount = 2 WHERE slot = 2");
        ServerConsole.sql("example_canvas", "REPLACE INTO event_titles (id, display_name, group_name, enabled, sort_order) VALUES ('snowking', '§bSnow King', 'title_snowking', 1, 100)");
        // Alice starts with 60 dollars, and the diamonds cost 30, leaving 30. The 50-dollar title
        // is then refused, the stick is refused for lack of emeralds, and the final score reads
        // 30. The slash form is unknown to her, while the console form opens the shop.
        String out = ServerConsole.run("!join Alice", "scoreboard objectives add cobblemon_dollars dummy", "scoreboard players set Alice cobblemon_dollars 60",
                "/eventshop Alice", "eventshop Alice", "!menu", "!click 0", "!click 1", "!click 2", "!sleep 300", "!inv", "scoreboard players get Alice cobblemon_dollars", "lp user Alice info");
        assertTrue(out.contains("[to Alice] Unknown or incomplete command"), out);
        assertTrue(out.contains("[menu Alice] opened 'Event Shop: default'"), out);
        assertTrue(out.contains("[inv Alice] 0=2 minecraft:diamond"), out);
        assertTrue(out.contains("[to Alice] §aZakoupeno: §f2× minecraft:diamond"), out);
        assertTrue(out.contains("[to Alice] §cNemáš dost dolarů. (§f50$§c)"), out);
        assertTrue(out.contains("[to Alice] §cNemáš dost měny: §f2× minecraft:emerald"), out);
        assertTrue(out.contains("Alice has 30 [cobblemon_dollars]"), out);
        // A fresh run with 60 dollars and no earlier purchase makes the 50-dollar title
        // affordable.
        String rich = ServerConsole.run("!join Alice", "scoreboard objectives add cobblemon_dollars dummy", "scoreboard players set Alice cobblemon_dollars 60",
                "eventshop Alice", "!click 1", "!sleep 300", "lp user Alice info");
        assertTrue(rich.contains("[to Alice] §aTitle owned: §r§bSnow King"), rich);
        assertTrue(rich.contains("zenvotix.title.owned.snowking"), rich);
    }

    /** Room 101: a door at 5 64 5, the room box 4..8 64..66 4..8; Admin is an op, Bob has 100 and Carl none. */
    static final String[] HOTEL = {"!join Admin", "op Admin", "!join Bob", "!join Carl", "cobbledollars set Bob 100", "!as Admin",
            "setblock 5 64 5 minecraft:oak_door[half=lower]", "setblock 5 65 5 minecraft:oak_door[half=upper]", "tp Admin 5.5 64 2.5", "!look 5 64 5"};

    /**
     * Starts the server once so the hotel tables exist, then empties them so each hotel test
     * begins with no rooms.
     */
    static void clean() throws Exception {
        ServerConsole.run("tps");
        ServerConsole.sql("server_db", "DELETE FROM zenvotix_hotel_rooms", "DELETE FROM zenvotix_hotel_room_boxes");
    }

    @Test
    void roomsAreCreatedOnADoorBoxedAndListed() throws Exception {
        clean();
        // The second create looks at 0 63 2, which is not a door, and is refused. After looking
        // back at the door, the box is added to 101.
        String out = ServerConsole.run(HOTEL, "/hotel roomcreate 101 20 500", "!look 0 63 2", "/hotel roomcreate 102 20 500", "!look 5 64 5",
                "/hotel addbox 101 4 64 4 8 66 8", "/hotel list");
        assertTrue(out.contains("Pokoj '101' byl zaregistrován."), out);
        assertTrue(out.contains("Blok, na který se díváš, nejsou dveře."), out);
        assertTrue(out.contains("Do pokoje '101' přidán box"), out);
        assertTrue(out.contains("101: VOLNÝ"), out);
    }

    @Test
    void rentingChargesTheDailyPrice() throws Exception {
        clean();
        // At 20 a day, Carl, who has nothing, is told 2 days cost 40. 107374183 days cost
        // 2147483660, past the int maximum 2147483647, and the message shows the full sum. Bob
        // pays 40 of his 100. Carl's later rents, even a permanent one with 500, find the room
        // taken by Bob.
        String out = ServerConsole.run(HOTEL, "/hotel roomcreate 101 20 500", "/hotel addbox 101 4 64 4 8 66 8", "!as Carl", "/hotel rent 101 day 2",
                "/hotel rent 101 day 107374183", "!as Bob", "/hotel rent 101 day 2", "cobbledollars query Bob", "!as Carl", "/hotel rent 101 day 1",
                "cobbledollars set Carl 500", "/hotel rent 101 permanent", "/hotel list");
        assertTrue(out.contains("Nemáš dost CobbleDollarů (40)."), out);
        assertTrue(out.contains("Nemáš dost CobbleDollarů (2147483660)."), out);
        assertTrue(out.contains("Pokoj '101' pronajatý / prodloužený na 2 dní"), out);
        assertTrue(out.contains("Bob has 60 CobbleDollars"), out);
        assertTrue(out.contains("už je pronajatý hráči Bob."), out);
        assertTrue(out.contains("101: Pronajatý: Bob"), out);
    }

    @Test
    void aRoomIsBoughtForGood() throws Exception {
        clean();
        // The permanent price of 80 leaves Bob 20, and his following day rent is refused without a
        // charge. Carl finds the room already owned, and as a non-op he cannot run addbox.
        String out = ServerConsole.run(HOTEL, "/hotel roomcreate 101 20 80", "!as Bob", "/hotel rent 101 permanent", "/hotel rent 101 day 1", "cobbledollars query Bob",
                "!as Carl", "/hotel rent 101 permanent", "/hotel addbox 101 4 64 4 8 66 8");
        assertTrue(out.contains("Pokoj '101' je teď tvůj PERMANENTNĚ. Cena: 80 CobbleDollarů."), out);
        assertTrue(out.contains("Pokoj '101' už vlastníš permanentně."), out);
        assertTrue(out.contains("Bob has 20 CobbleDollars"), out);
        assertTrue(out.contains("už někdo vlastní permanentně (Bob)."), out);
        assertTrue(out.contains("[to Carl] Unknown or incomplete command"), out);
    }

    @Test
    void theDoorOpensOnlyForItsTenantWhoHasFullAccessInside() throws Exception {
        clean();
        // Carl is refused at the lower door half. Bob opens the door from the upper half, then
        // eats a burger at food level 10 inside the box.
        String out = ServerConsole.run(HOTEL, "/hotel roomcreate 101 20 80", "/hotel addbox 101 4 64 4 8 66 8", "!as Bob", "/hotel rent 101 day 1",
                "!as Carl", "!use 5 64 5", "!as Bob", "!use 5 65 5", "tp Bob 6.5 64 6.5", "give Bob zenvotix:burger", "!food 10", "!useitem");
        assertTrue(out.contains("[actionbar Carl] Tohle není tvůj hotelový pokoj. (Patří: Bob)"), out);
        assertTrue(out.contains("[use Carl] minecraft:oak_door[half=lower,open=false] at 5, 64, 5 -> refused"), out);
        assertTrue(out.contains("[door] opened at 5, 65, 5"), out);
        assertTrue(out.contains("[eat Bob] zenvotix:burger"), out);
    }
}
