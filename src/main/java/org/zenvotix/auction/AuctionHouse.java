/*
 * A chest-style auction market on a Fabric server. The /auction command opens a paged grid of
 * listings, and /auction sell <price> moves one item from the player's hand into a new listing.
 * Listings live in one concurrent map keyed by listing id. That map is loaded from a JSON file
 * when the server starts, and saveAll runs after each new listing, price save, cancellation and
 * purchase, and again on stop. Clicking a listing buys it through the CobbleDollars bridge, or
 * opens the edit menu when the clicker is its seller. Each menu works from a snapshot built when
 * it opens, so changes show by opening a fresh menu; the edit menu's price label is the one thing
 * redrawn in place.
 */
package org.zenvotix.auction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.Main;
import org.zenvotix.chestshop.CobbleDollarsBridge;
import org.zenvotix.vip.VipManager;

public final class AuctionHouse {

    /**
     * Six rows of nine slots. The first five rows (slots 0–44) hold listings and the sixth row
     * holds the navigation buttons.
     */
    private static final int CHEST_SIZE = 54;
    private static final int PAGE_SIZE = 45;

    /**
     * The first, middle and last slots of the sixth row (45, 49, 53). All three are at or above
     * PAGE_SIZE, so they never overlap a listing slot.
     */
    private static final int SLOT_PREV = 45;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_NEXT = 53;

    private static final class_2561 TITLE = class_2561.method_43470("Aukce");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Both stay null until SERVER_STARTING fires. While storagePath is null, saveAll and loadAll
     * return at once. While server is null, stacks are neither encoded nor decoded.
     */
    private static MinecraftServer server;
    private static Path storagePath;

    /**
     * The iterators of a ConcurrentHashMap are weakly consistent, so saveAll, buildView and
     * countListingsBySeller can iterate while entries are added or removed without a
     * ConcurrentModificationException.
     */
    private static final Map<UUID, Listing> LISTINGS = new ConcurrentHashMap<>();

    /**
     * Registers the lifecycle hooks and the command. It has to run before the server starts, or
     * the SERVER_STARTING listener misses the event and nothing is ever loaded or saved.
     */
    public static void init() {
        ServerLifecycleEvents.SERVER_STARTING.register(s -> {
            // Assigned before loadAll runs, because loading needs storagePath to find the file and
            // server to decode item stacks.
            server = s;
            storagePath = s.method_3831().resolve("config").resolve("zenvotix-auction.json");
            loadAll();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> saveAll());

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            // Command tree: a bare /auction opens page 0. /auction sell <price> uses
            // IntegerArgumentType.integer(1), so Brigadier rejects 0 or negative prices before
            // sellFromHand is called.
            dispatcher.register(class_2170.method_9247("auction")
                    .executes(ctx -> {
                        open(ctx.getSource().method_9207(), 0);
                        return 1;
                    })
                    .then(class_2170.method_9247("sell")
                            .then(class_2170.method_9244("price", IntegerArgumentType.integer(1))
                                    .executes(ctx -> {
                                        class_3222 player = ctx.getSource().method_9207();
                                        int price = IntegerArgumentType.getInteger(ctx, "price");
                                        return sellFromHand(player, price);
                                    })))
            );
        });
    }

    /**
     * Returns 1 when a listing was created and 0 when the hand is empty or the seller is at their
     * limit. The player gets a chat message in every case.
     */
    private static int sellFromHand(class_3222 player, int price) {
        class_1799 hand = player.method_6047();
        if (hand.method_7960()) {
            player.method_43496(class_2561.method_43470("§cMusíš držet item v ruce."));
            return 0;
        }

        // The limit counts every listing this seller has in the map. For example, a player with no
        // VIP tier and 5 listings is refused, and the message reads limit 5, has 5.
        int max = getMaxListings(player);
        int cur = countListingsBySeller(player.method_5667());
        if (cur >= max) {
            player.method_43496(class_2561.method_43470("§cMáš plnou aukci. Limit: §e" + max + "§c (máš " + cur + ")."));
            return 0;
        }

        // The copy is taken before one item is removed from the hand. Removing first would leave
        // an empty stack to copy when the player holds a single item. Holding 16 gives a listing
        // of 1 and leaves 15 in the hand.
        class_1799 stack = hand.method_7972();
        stack.method_7939(1);
        hand.method_7934(1);

        Listing l = new Listing(
                UUID.randomUUID(),
                player.method_5667(),
                player.method_5477().getString(),
                price,
                Instant.now().toEpochMilli(),
                stack
        );
        // Saved straight away, so a new listing survives a crash. The confirmation shows cur + 1,
        // so the third listing of a VIP1 player reads 3/10.
        LISTINGS.put(l.id, l);
        saveAll();

        player.method_43496(class_2561.method_43470("§aItem přidán do aukce za §e" + price + "§a. (§7" + (cur + 1) + "/" + max + "§a)"));
        return 1;
    }

    /**
     * VIP2 allows 20 listings, VIP1 allows 10, and any other tier returns 5.
     */
    private static int getMaxListings(class_3222 p) {
        VipManager.VipTier t = VipManager.getVipTier(p);
        return switch (t) {
            case VIP2 -> 20;
            case VIP1 -> 10;
            default -> 5;
        };
    }

    /**
     * A linear scan over all listings, called once per sell command.
     */
    private static int countListingsBySeller(UUID seller) {
        int c = 0;
        for (Listing l : LISTINGS.values()) {
            if (l.seller.equals(seller)) c++;
        }
        return c;
    }

    /**
     * Every call builds a new snapshot from the live map. An out-of-range page is clamped inside
     * buildView, so callers can pass page ± 1 without checking.
     */
    public static void open(class_3222 player, int page) {
        View view = buildView(page);
        player.method_17355(new AuctionMenuProvider(view));
    }

    /**
     * Sorts newest first by comparing the negated createdAt. With 100 listings there are
     * ceil(100/45) = 3 pages. Page 2 shows sorted indices 90–99 in slots 0–9, and a request for
     * page 7 is clamped to 2. An empty map still yields one page, holding only the buttons.
     */
    private static View buildView(int page) {
        List<Listing> sorted = new ArrayList<>(LISTINGS.values());
        sorted.sort(Comparator.comparingLong(l -> -l.createdAt));

        int totalPages = Math.max(1, (int) Math.ceil(sorted.size() / (double) PAGE_SIZE));
        int p = class_3532.method_15340(page, 0, totalPages - 1);

        class_1277 inv = new class_1277(CHEST_SIZE);
        List<UUID> ids = new ArrayList<>();

        int from = p * PAGE_SIZE;
        int to = Math.min(sorted.size(), from + PAGE_SIZE);

        for (int i = from; i < to; i++) {
            Listing l = sorted.get(i);
            // Only the copy is renamed to include the price, so the stored stack and the item a
            // buyer receives keep their own name.
            class_1799 s = l.stack.method_7972();
            s.method_57379(class_9334.field_49631, class_2561.method_43470("§b" + s.method_7964().getString() + " §7(§e" + l.price + "§7)"));
            inv.method_5447(i - from, s);
            // listingIds is kept parallel to slots 0..n-1. The click handler relies on this to map
            // slot i to listingIds.get(i).
            ids.add(l.id);
        }

        // The arrows are drawn on every page, even where there is nowhere to go. The click handler
        // ignores them at the first and last page.
        inv.method_5447(SLOT_PREV, button(class_1802.field_8107, "§e←"));
        inv.method_5447(SLOT_INFO, button(class_1802.field_8407, "§7Strana " + (p + 1) + "/" + totalPages));
        inv.method_5447(SLOT_NEXT, button(class_1802.field_8107, "§e→"));

        return new View(inv, p, totalPages, ids);
    }

    /**
     * An immutable snapshot of one page. page is the clamped value, and listingIds can be shorter
     * than PAGE_SIZE on the last page.
     */
    private record View(class_1277 container, int page, int totalPages, List<UUID> listingIds) {}

    /**
     * Hands each new menu the same prebuilt View, so the menu shows the map as it was when open
     * was called.
     */
    private static final class AuctionMenuProvider implements class_3908 {
        private final View view;

        AuctionMenuProvider(View view) {
            this.view = view;
        }

        @Override
        public class_2561 method_5476() {
            return TITLE;
        }

        @Override
        public class_1703 createMenu(int syncId, class_1661 inv, class_1657 player) {
            return new AuctionMenu(syncId, inv, view);
        }
    }

    /**
     * The handler's slot list has 54 read-only auction slots (0–53), then the 27 main inventory
     * slots (54–80), then the 9 hotbar slots (81–89). Only the first 54 are handled specially on
     * click.
     */
    private static final class AuctionMenu extends class_1703 {
        private final View view;

        AuctionMenu(int syncId, class_1661 playerInv, View view) {
            super(class_3917.field_17327, syncId);
            this.view = view;

            for (int i = 0; i < CHEST_SIZE; i++) {
                // Slots are laid out on an 18-pixel grid from (8, 18). The overridden method
                // returns false for every stack, so nothing can be placed into a display slot.
                this.method_7621(new class_1735(view.container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                    @Override public boolean method_7680(class_1799 stack) { return false; }
                });
            }

            // The player inventory starts below the six chest rows. The hotbar sits 58 pixels
            // lower: three 18-pixel rows plus a 4-pixel gap. Player indices c + r*9 + 9 cover
            // 9–35, and the hotbar loop covers 0–8.
            int y = 140;
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 9; c++) {
                    this.method_7621(new class_1735(playerInv, c + r * 9 + 9, 8 + c * 18, y + r * 18));
                }
            }
            y += 58;
            for (int c = 0; c < 9; c++) {
                this.method_7621(new class_1735(playerInv, c, 8 + c * 18, y));
            }
        }

        @Override
        public void method_7593(int slotId, int btn, class_1713 type, class_1657 p) {
            // Clicks from anything other than a server player are ignored. The range check drops
            // clicks that match no slot, such as negative ids.
            if (!(p instanceof class_3222 sp)) return;

            if (slotId < 0 || slotId >= this.field_7761.size()) return;
            class_1735 slot = this.field_7761.get(slotId);

            // Clicks in the player's own slots get the default handling. Clicks in auction slots
            // never reach super, so the default item movement does not run for them.
            if (slot.field_7871 != view.container) {
                super.method_7593(slotId, btn, type, p);
                return;
            }

            int i = slot.method_34266();

            // Going to the previous or next page opens a new menu, which rebuilds the view and
            // picks up listings added or removed in the meantime.
            if (i == SLOT_PREV) {
                if (view.page > 0) AuctionHouse.open(sp, view.page - 1);
                return;
            }
            if (i == SLOT_NEXT) {
                if (view.page < view.totalPages - 1) AuctionHouse.open(sp, view.page + 1);
                return;
            }

            // Covers empty slots on a partial page and the info slot 49, which is always at or
            // above listingIds.size() because a page holds at most 45 ids.
            if (i < 0 || i >= view.listingIds.size()) return;

            UUID id = view.listingIds.get(i);
            // The snapshot can be stale. A listing bought or cancelled since this page opened is
            // no longer in the map, and the click does nothing.
            Listing l = LISTINGS.get(id);
            if (l == null) return;

            // pokud je to moje aukce, otevřu edit UI
            if (l.seller.equals(sp.method_5667())) {
                openEdit(sp, id);
                return;
            }

            buy(sp, l);
        }

        @Override
        public class_1799 method_7601(class_1657 p, int i) {
            return class_1799.field_8037;
        }

        @Override
        public boolean method_7597(class_1657 p) {
            return true;
        }
    }

    // ---------------- EDIT UI (jen pro prodávajícího) ----------------

    private static void openEdit(class_3222 player, UUID listingId) {
        // Existence and ownership are checked again on every open, because this runs from click
        // handlers whose snapshot may be out of date.
        Listing l = LISTINGS.get(listingId);
        if (l == null) {
            player.method_43496(class_2561.method_43470("§cTenhle listing už neexistuje."));
            return;
        }
        if (!l.seller.equals(player.method_5667())) {
            player.method_43496(class_2561.method_43470("§cTohle není tvoje aukce."));
            return;
        }
        EditView view = buildEditView(l);
        player.method_17355(new EditMenuProvider(view));
    }

    /**
     * The pending price is not stored here but in the EditMenu that uses this view. Each openEdit
     * builds a new container.
     */
    private record EditView(class_1277 container, UUID listingId) {}

    private static EditView buildEditView(Listing l) {
        // Layout of the three-row grid: price label at 4, −10 and −1 at 10 and 11, item at 13, +1
        // and +10 at 15 and 16, back at 18, save at 22 and cancel at 26. EditMenu's click handler
        // matches these same indices.
        class_1277 inv = new class_1277(27);

        // item ukázka uprostřed
        class_1799 center = l.stack.method_7972();
        // The preview copy carries the plain item name without the price, and the stored stack is
        // left unchanged.
        center.method_57379(class_9334.field_49631, class_2561.method_43470("§b" + center.method_7964().getString()));
        inv.method_5447(13, center);

        // price paper
        inv.method_5447(4, button(class_1802.field_8407, "§eCena: §f" + l.price + " §7$"));

        // buttons
        inv.method_5447(10, button(class_1802.field_8879, "§c-10"));
        inv.method_5447(11, button(class_1802.field_8879, "§c-1"));
        inv.method_5447(15, button(class_1802.field_8581, "§a+1"));
        inv.method_5447(16, button(class_1802.field_8581, "§a+10"));

        inv.method_5447(18, button(class_1802.field_8107, "§7Zpět"));
        inv.method_5447(22, button(class_1802.field_8687, "§aUložit cenu"));
        inv.method_5447(26, button(class_1802.field_8077, "§cZrušit aukci (vrátit item)"));

        return new EditView(inv, l.id);
    }

    /**
     * The title component is created on each call rather than shared like TITLE.
     */
    private static final class EditMenuProvider implements class_3908 {
        private final EditView view;

        EditMenuProvider(EditView view) {
            this.view = view;
        }

        @Override
        public class_2561 method_5476() {
            return class_2561.method_43470("Edit aukce");
        }

        @Override
        public class_1703 createMenu(int syncId, class_1661 inv, class_1657 player) {
            return new EditMenu(syncId, inv, view);
        }
    }

    /**
     * pendingPrice belongs to this menu instance only. The −/+ buttons change it, and it reaches
     * the listing only when save (slot 22) is clicked.
     */
    private static final class EditMenu extends class_1703 {
        private final EditView view;
        private int pendingPrice;

        EditMenu(int syncId, class_1661 playerInv, EditView view) {
            super(class_3917.field_17326, syncId);
            this.view = view;

            Listing l = LISTINGS.get(view.listingId);
            // Starts from the live price, never below 1. If the listing has vanished it starts at
            // 1, and any later save or cancel reports that the listing no longer exists.
            this.pendingPrice = (l == null) ? 1 : Math.max(1, l.price);

            // top 27 slots (read-only)
            for (int i = 0; i < 27; i++) {
                // The same read-only slot pattern as AuctionMenu, three rows deep.
                this.method_7621(new class_1735(view.container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                    @Override public boolean method_7680(class_1799 stack) { return false; }
                });
            }

            // player inv
            int y = 86;
            // y starts at 86 because there are three chest rows instead of six, and the hotbar
            // again sits 58 pixels lower.
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 9; c++) {
                    this.method_7621(new class_1735(playerInv, c + r * 9 + 9, 8 + c * 18, y + r * 18));
                }
            }
            y += 58;
            for (int c = 0; c < 9; c++) {
                this.method_7621(new class_1735(playerInv, c, 8 + c * 18, y));
            }

            // Redraws slot 4 from pendingPrice, so the label matches the value the buttons will
            // change.
            updatePricePaper();
        }

        /**
         * Overwrites slot 4 of this view's own container. This is the only in-place update in
         * either menu.
         */
        private void updatePricePaper() {
            view.container.method_5447(4, button(class_1802.field_8407, "§eCena: §f" + pendingPrice + " §7$"));
        }

        @Override
        public void method_7593(int slotId, int btn, class_1713 type, class_1657 p) {
            // Routing works as in AuctionMenu: player slots get the default handling, and only
            // edit-grid indices reach the button checks below.
            if (!(p instanceof class_3222 sp)) return;

            if (slotId < 0 || slotId >= this.field_7761.size()) return;
            class_1735 slot = this.field_7761.get(slotId);

            if (slot.field_7871 != view.container) {
                super.method_7593(slotId, btn, type, p);
                return;
            }

            int i = slot.method_34266();

            // zpět
            if (i == 18) {
                AuctionHouse.open(sp, 0);
                return;
            }

            // price buttons
            if (i == 10) {
                // A decrease is floored at 1. From 7, −10 gives max(1, −3) = 1, and −1 at 1 stays
                // 1.
                pendingPrice = Math.max(1, pendingPrice - 10);
                updatePricePaper();
                return;
            }
            if (i == 11) {
                pendingPrice = Math.max(1, pendingPrice - 1);
                updatePricePaper();
                return;
            }
            if (i == 15) {
                // The sum is computed as a long and capped at 1,000,000,000, so the int cannot
                // overflow. 999,999,995 + 10 gives 1,000,000,000.
                pendingPrice = (int) Math.min(1_000_000_000L, pendingPrice + 1L);
                updatePricePaper();
                return;
            }
            if (i == 16) {
                pendingPrice = (int) Math.min(1_000_000_000L, pendingPrice + 10L);
                updatePricePaper();
                return;
            }

            // uložit
            if (i == 22) {
                // The listing and its owner are checked again at the moment of saving, since the
                // listing may have been bought or cancelled while this menu was open.
                Listing l = LISTINGS.get(view.listingId);
                if (l == null) {
                    sp.method_43496(class_2561.method_43470("§cListing už neexistuje."));
                    AuctionHouse.open(sp, 0);
                    return;
                }
                if (!l.seller.equals(sp.method_5667())) {
                    sp.method_43496(class_2561.method_43470("§cTohle není tvoje aukce."));
                    AuctionHouse.open(sp, 0);
                    return;
                }

                // Changes the shared Listing object, so browse views built after this show the new
                // price. saveAll then writes it to disk.
                l.price = pendingPrice;
                AuctionHouse.saveAll();
                sp.method_43496(class_2561.method_43470("§aCena upravena na §e" + pendingPrice + "§a."));

                // refresh edit view
                AuctionHouse.openEdit(sp, view.listingId);
                // The preceding openEdit has already reopened the menu with a fresh view, which
                // starts pendingPrice from the saved price.
                return;
            }

            // zrušit aukci (vrátí item)
            if (i == 26) {
                // The listing is removed and saved before the item is handed back. A second click
                // on the same stale menu then finds no listing and returns no second item.
                Listing l = LISTINGS.get(view.listingId);
                if (l == null) {
                    sp.method_43496(class_2561.method_43470("§cListing už neexistuje."));
                    AuctionHouse.open(sp, 0);
                    return;
                }
                if (!l.seller.equals(sp.method_5667())) {
                    sp.method_43496(class_2561.method_43470("§cTohle není tvoje aukce."));
                    AuctionHouse.open(sp, 0);
                    return;
                }

                LISTINGS.remove(l.id);
                AuctionHouse.saveAll();

                class_1799 back = l.stack.method_7972();
                // The copy goes to the player's inventory. When that insert reports false, the
                // copy is passed to method_7328 on the player instead.
                boolean added = sp.method_31548().method_7394(back);
                if (!added) {
                    sp.method_7328(back, false);
                }
                sp.method_43496(class_2561.method_43470("§aAukce zrušena, item vrácen."));
                AuctionHouse.open(sp, 0);
            }
        }

        @Override
        public class_1799 method_7601(class_1657 p, int i) {
            return class_1799.field_8037;
        }

        @Override
        public boolean method_7597(class_1657 p) {
            return true;
        }
    }

    // ---------------- BUY ----------------

    private static void buy(class_3222 buyer, Listing l) {
        // A repeat of the own-listing check that the browse click handler already makes before
        // calling buy.
        if (l.seller.equals(buyer.method_5667())) {
            buyer.method_43496(class_2561.method_43470("§cTohle je tvoje aukce. Klikni na to pro edit."));
            return;
        }

        CobbleDollarsBridge.BalanceResult br =
                CobbleDollarsBridge.queryBalance(buyer.method_5682(), buyer.method_7334().getName());
        // The balance is checked only when the query succeeded; otherwise the decision is left to
        // pay. The 0.0001 margin absorbs rounding. A balance of 99.99995 against a price of 100
        // passes, since 100.00005 is not below 100.
        if (br.ok && (br.balance + 0.0001) < l.price) {
            buyer.method_43496(class_2561.method_43470("§cNemáš dost dolarů. Máš §f" + prettyMoney(br.balance)
                    + "§c, potřebuješ §f" + prettyMoney(l.price)));
            return;
        }

        // Payment comes before the item transfer and is addressed by the seller's stored name. If
        // it fails, the listing stays untouched and the buyer receives nothing.
        boolean paid = CobbleDollarsBridge.pay(buyer, l.sellerName, l.price);
        if (!paid) {
            buyer.method_43496(class_2561.method_43470("§cPlatba selhala."));
            return;
        }

        // The buyer gets a copy. If the inventory insert fails, the copy goes to method_7328. Only
        // after that is the listing removed and the removal saved.
        class_1799 bought = l.stack.method_7972();
        boolean added = buyer.method_31548().method_7394(bought);
        if (!added) buyer.method_7328(bought, false);

        LISTINGS.remove(l.id);
        saveAll();

        buyer.method_43496(class_2561.method_43470("§aItem zakoupen za §e" + l.price + "§a."));
    }

    private static String prettyMoney(double v) {
        // Whole values print with no decimals, so 12.0 gives "12". Other values get two decimals
        // with a dot from Locale.ROOT, so 12.5 gives "12.50".
        if (Math.abs(v - Math.rint(v)) < 0.000001) return String.valueOf((long) Math.rint(v));
        return String.format(Locale.ROOT, "%.2f", v);
    }

    // ---------------- persistence (raw SNBT string) ----------------

    private static void saveAll() {
        // Rewrites the whole file from the current map on every call, as a JSON array with one
        // object per listing.
        if (storagePath == null) return;

        try {
            Files.createDirectories(storagePath.getParent());

            JsonArray arr = new JsonArray();
            for (Listing l : LISTINGS.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l.id.toString());
                o.addProperty("seller", l.seller.toString());
                o.addProperty("name", l.sellerName);
                o.addProperty("price", l.price);
                o.addProperty("time", l.createdAt);

                // The stack is wrapped in a compound under the key "stack" and stored as its SNBT
                // string. This is the shape loadAll parses back.
                class_2487 wrap = new class_2487();
                class_2520 stackTag;
                try {
                    // If there is no server or encoding throws, an empty compound is stored in
                    // place of the stack.
                    if (server != null) {
                        stackTag = l.stack.method_57358(server.method_30611());
                    } else {
                        stackTag = new class_2487();
                    }
                } catch (Throwable t) {
                    stackTag = new class_2487();
                }
                wrap.method_10566("stack", stackTag);

                o.addProperty("stack_snbt", wrap.toString()); // ✅ jen string
                arr.add(o);
            }

            // I/O errors are swallowed, so a failed write leaves the in-memory listings as they
            // were, with no report.
            Files.writeString(storagePath, GSON.toJson(arr), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    private static void loadAll() {
        // Cleared first, so a missing, unreadable or non-array file leaves no listings. If parsing
        // fails partway through, the entries read before the failure remain. An unreadable or
        // non-array file is first copied beside itself, since the next save rewrites it.
        LISTINGS.clear();
        if (storagePath == null) return;
        if (!Files.exists(storagePath)) return;

        try {
            String raw = Files.readString(storagePath, StandardCharsets.UTF_8);
            JsonElement el = JsonParser.parseString(raw);
            if (!el.isJsonArray()) throw new IllegalStateException("not a JSON array");

            JsonArray arr = el.getAsJsonArray();
            for (JsonElement e : arr) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();

                // A missing or malformed id or seller makes the entry be skipped below. A missing
                // name becomes "Unknown", a missing time becomes the current time, and the price
                // is floored at 1, so a stored −5 loads as 1.
                UUID id = safeUuid(o, "id");
                UUID seller = safeUuid(o, "seller");
                String name = safeStr(o, "name", "Unknown");
                int price = safeInt(o, "price", 1);
                long time = safeLong(o, "time", System.currentTimeMillis());

                class_1799 stack = class_1799.field_8037;

                String snbt = safeStr(o, "stack_snbt", null);
                // A stack is decoded only when the SNBT string is non-blank and the server is set.
                // Any parse failure leaves the stack empty, and the entry is then skipped.
                if (snbt != null && !snbt.isBlank() && server != null) {
                    try {
                        class_2487 wrap = class_2522.method_10718(snbt);
                        class_2520 t = wrap.method_10580("stack");
                        // Anything other than a compound under "stack" leaves the stack empty.
                        if (t instanceof class_2487 st) {
                            stack = class_1799.method_57359(server.method_30611(), st);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                if (id == null || seller == null || stack.method_7960()) continue;

                Listing l = new Listing(id, seller, name, Math.max(1, price), time, stack);
                LISTINGS.put(l.id, l);
            }

        } catch (Throwable t) {
            // The copy is named after the file plus ".broken-" and the current millis. A copy that
            // fails is ignored, so no backup remains in that case.
            Path kept = storagePath.resolveSibling(storagePath.getFileName() + ".broken-" + System.currentTimeMillis());
            Main.LOGGER.error("AuctionHouse: {} is unreadable, kept as {}", storagePath, kept, t);
            try {
                Files.copy(storagePath, kept);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null for a missing key, a non-string value or a malformed UUID such as "abc".
     * loadAll then drops the entry.
     */
    private static UUID safeUuid(JsonObject o, String k) {
        try {
            if (!o.has(k)) return null;
            return UUID.fromString(o.get(k).getAsString());
        } catch (Throwable t) { return null; }
    }

    /**
     * Returns def for a missing key, a JSON null, or a value that getAsString cannot read, such as
     * an object.
     */
    private static String safeStr(JsonObject o, String k, String def) {
        try {
            if (!o.has(k)) return def;
            JsonElement e = o.get(k);
            if (e == null || e.isJsonNull()) return def;
            return e.getAsString();
        } catch (Throwable t) { return def; }
    }

    /**
     * Returns def for a missing key or a value that cannot be read as an int. A price of "abc"
     * becomes 1.
     */
    private static int safeInt(JsonObject o, String k, int def) {
        try {
            if (!o.has(k)) return def;
            return o.get(k).getAsInt();
        } catch (Throwable t) { return def; }
    }

    /**
     * Returns def for a missing key or a value that cannot be read as a long.
     */
    private static long safeLong(JsonObject o, String k, long def) {
        try {
            if (!o.has(k)) return def;
            return o.get(k).getAsLong();
        } catch (Throwable t) { return def; }
    }

    /**
     * The stack is never changed in place. Display, edit preview, purchase and cancellation each
     * work on a copy. price is the only field that can change after construction, and only the
     * edit menu's save changes it.
     */
    private static final class Listing {
        final UUID id;
        final UUID seller;
        final String sellerName;
        volatile int price;
        final long createdAt;
        final class_1799 stack;

        Listing(UUID id, UUID seller, String sellerName, int price, long createdAt, class_1799 stack) {
            this.id = id;
            this.seller = seller;
            this.sellerName = sellerName;
            this.price = price;
            this.createdAt = createdAt;
            this.stack = stack;
        }
    }

    /**
     * Builds a new one-item stack whose custom name is the given text. Used for the navigation and
     * edit controls.
     */
    private static class_1799 button(class_1792 item, String name) {
        class_1799 s = new class_1799(item);
        s.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        return s;
    }
}
