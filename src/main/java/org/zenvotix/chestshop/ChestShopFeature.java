/*
 * Turns chests into player-run shops on the server and keeps a floating text label above each one.
 * init registers the handlers: sneak-using a chest creates or configures a shop, using or
 * attacking someone else's shop buys from or sells into it, and breaking a chest drops its shop
 * record and label. Every path first reduces the clicked position to one normalized chest position
 * with LockUtil, so both halves of a double chest share one ChestShopData key made of the world
 * key and that position. Purchases pay through CobbleDollarsBridge, while sales move money between
 * file-stored balances under per-player locks and then try to sync the balances through console
 * commands. After most outcomes the label is rebuilt from the chest's first non-empty slot and the
 * shop's prices.
 */
package org.zenvotix.chestshop;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_747;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.lock.LockUtil;

public final class ChestShopFeature {

    /**
     * Scoreboard tag given to every label entity spawned here; findTextDisplayNear relies on it to
     * recover a label whose stored UUID was lost.
     */
    private static final String HOLO_TAG = "zenvotix_chestshop_holo_text";
    /**
     * Vertical offset of the label from the chest block's corner; with the 0.5 horizontal offsets,
     * a chest at (10, 64, -3) gets its label at (10.5, 65.1, -2.5).
     */
    private static final double HOLO_Y = 1.1;

    private ChestShopFeature() {}

    /**
     * Call once at startup; each extra call registers every handler again, and each event would
     * then run it twice.
     */
    public static void init() {
        UseBlockCallback.EVENT.register(ChestShopFeature::onUseBlock);
        AttackBlockCallback.EVENT.register(ChestShopFeature::onAttackBlock);

        // Runs after the block is gone, so the removed block's state is passed in and used for
        // normalizing instead of reading the world.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(world instanceof class_3218 sl)) return;
            if (!(state.method_26204() instanceof class_2281)) return;

            // Normalizing with the broken half's state lets either half of a double chest find the
            // same shop entry.
            class_2338 norm = LockUtil.normalizeChestPos(sl, pos, state);
            ChestShopData data = ChestShopData.get(sl);
            ChestShopData.ShopKey key = new ChestShopData.ShopKey(sl.method_27983(), norm);
            var e = data.get(key);
            if (e == null) return;

            // The label goes first, while the entry still exists, because forceRemoveHologram
            // reads the stored entity UUIDs from it.
            forceRemoveHologram(sl, norm);
            data.remove(key);
        });
    }

    /**
     * Right-click on a chest. Sneaking creates a shop with default prices, reopens the config for
     * the owner, or buys a full stack for anyone else; a plain click gives the owner normal chest
     * access and buys one item for anyone else. Returning the pass result lets vanilla open the
     * chest.
     */
    private static class_1269 onUseBlock(class_1657 player, class_1937 world, class_1268 hand, class_3965 hit) {
        // Client-side calls are passed through; the later cast to a server world relies on this
        // check.
        if (world.field_9236) return class_1269.field_5811;
        if (!(player instanceof class_3222 sp)) return class_1269.field_5811;

        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        if (!(state.method_26204() instanceof class_2281)) return class_1269.field_5811;

        class_3218 sl = (class_3218) world;
        class_2338 norm = LockUtil.normalizeChestPos(sl, pos, state);

        ChestShopData data = ChestShopData.get(sl);
        ChestShopData.ShopKey key = new ChestShopData.ShopKey(sl.method_27983(), norm);
        ChestShopData.ShopEntry shop = data.get(key);

        // Sneaking picks both the mode for the owner and the buy amount for others: a full stack
        // instead of one item.
        if (sp.method_5715()) {
            if (shop == null) {
                // create
                ChestShopData.ShopEntry created = new ChestShopData.ShopEntry();
                // Defaults: buy price 100, sell price 50, with selling switched off until the
                // owner enables it.
                created.ownerUuid = sp.method_5667();
                created.ownerName = sp.method_7334().getName();
                created.buyPrice = 100.0;
                created.sellPrice = 50.0;
                created.allowSell = false;

                // The entry is stored before the menu and the label are built, because
                // ensureHologramUpToDate returns without doing anything when no entry exists for
                // the position.
                data.put(key, created);
                openConfig(sp, norm);
                ensureHologramUpToDate(sl, norm);

                sp.method_7353(class_2561.method_43470("§aChestShop vytvořen. Nastav ho v GUI."), true);
                return class_1269.field_5812;
            }

            // A shop with no owner UUID has no owner here, so every player, including whoever made
            // it, ends up on the buy path.
            boolean isOwner = shop.ownerUuid != null && shop.ownerUuid.equals(sp.method_5667());
            if (isOwner) {
                openConfig(sp, norm);
                ensureHologramUpToDate(sl, norm);
                return class_1269.field_5812;
            }

            return tryBuy(sp, sl, norm, true);
        }

        // Plain clicks on a chest that is not a shop are left to vanilla.
        if (shop == null) return class_1269.field_5811;

        boolean isOwner = shop.ownerUuid != null && shop.ownerUuid.equals(sp.method_5667());
        if (isOwner) {
            ensureHologramUpToDate(sl, norm);
            return class_1269.field_5811; // owner může normálně otevřít GUI chestky
        }

        return tryBuy(sp, sl, norm, false);
    }

    /**
     * Left-click on a chest. Non-owners sell the held item into the shop, the whole held stack
     * when sneaking; owners and non-shop chests get the pass result, so breaking goes on as usual.
     */
    private static class_1269 onAttackBlock(class_1657 player, class_1937 world, class_1268 hand, class_2338 pos, class_2350 direction) {
        if (world.field_9236) return class_1269.field_5811;
        if (!(player instanceof class_3222 sp)) return class_1269.field_5811;

        class_2680 state = world.method_8320(pos);
        if (!(state.method_26204() instanceof class_2281)) return class_1269.field_5811;

        class_3218 sl = (class_3218) world;
        class_2338 norm = LockUtil.normalizeChestPos(sl, pos, state);

        ChestShopData data = ChestShopData.get(sl);
        ChestShopData.ShopKey key = new ChestShopData.ShopKey(sl.method_27983(), norm);
        ChestShopData.ShopEntry shop = data.get(key);
        if (shop == null) return class_1269.field_5811;

        boolean isOwner = shop.ownerUuid != null && shop.ownerUuid.equals(sp.method_5667());
        if (isOwner) {
            ensureHologramUpToDate(sl, norm);
            return class_1269.field_5811; // owner může normálně rozbíjet chestku
        }

        // trySell returns the pass result only when the entry has vanished, so a non-owner's
        // attack on a shop chest never reaches normal breaking.
        return trySell(sp, sl, norm, sp.method_5715());
    }

    /**
     * The menu factory runs when the screen opens and receives the sync id and inventory from the
     * server; the player and chest position are captured from this call.
     */
    private static void openConfig(class_3222 sp, class_2338 normChestPos) {
        class_3908 provider = new class_747(
                (syncId, inv, p) -> new ChestShopConfigMenu(syncId, inv, sp, normChestPos),
                class_2561.method_43470("ChestShop")
        );
        sp.method_17355(provider);
    }

    /**
     * Moves 1 item, or the item's maximum stack size when stack is set, from the chest to the
     * buyer. Checks run in this order: entry, owner name, chest, stock, price, balance, payment,
     * removal, delivery. Payment happens before removal, so a failed removal leaves the money
     * already moved, as the message there tells the buyer.
     */
    private static class_1269 tryBuy(class_3222 buyer, class_3218 level, class_2338 normChestPos, boolean stack) {
        ChestShopData data = ChestShopData.get(level);
        ChestShopData.ShopKey key = new ChestShopData.ShopKey(level.method_27983(), normChestPos);
        ChestShopData.ShopEntry shop = data.get(key);
        if (shop == null) return class_1269.field_5811;

        if (shop.ownerName == null || shop.ownerName.isBlank()) {
            buyer.method_7353(class_2561.method_43470("§cChestShop: Chybí owner."), true);
            return class_1269.field_5814;
        }

        class_2586 be = level.method_8321(normChestPos);
        // When the block entity at the normalized position is not a chest, the first chest found
        // on a horizontal neighbour is used.
        class_2595 chest = (be instanceof class_2595 c) ? c : findAnyChestEntity(level, normChestPos);
        if (chest == null) {
            buyer.method_7353(class_2561.method_43470("§cChestShop: Chestka nenalezena."), true);
            return class_1269.field_5814;
        }

        // The first non-empty slot decides what the shop sells. A copy is kept, because removing the
        // bought items can empty that very stack.
        class_1799 template = findFirstSellableStack(chest).method_7972();
        if (template.method_7960()) {
            buyer.method_7353(class_2561.method_43470("§cChestShop: Shop je prázdný."), true);
            ensureHologramUpToDate(level, normChestPos);
            return class_1269.field_5814;
        }

        // Max(1, …) keeps the amount positive; an item that stacks to 16 sells 16 per sneaking
        // click, one that stacks to 64 sells 64.
        int maxStack = Math.max(1, template.method_7914());
        int amount = stack ? maxStack : 1;

        // Stock counts every slot holding the same item with the same data, not only the first
        // slot.
        int available = countMatching(chest, template);
        if (available < amount) {
            buyer.method_7353(class_2561.method_43470("§cChestShop: Není dost itemů. Má: §f" + available + "§c."), true);
            ensureHologramUpToDate(level, normChestPos);
            return class_1269.field_5814;
        }

        double pricePer = shop.buyPrice;
        if (pricePer <= 0) {
            buyer.method_7353(class_2561.method_43470("§cChestShop: Cena není nastavená."), true);
            return class_1269.field_5814;
        }

        // For example, a buy price of 100 and a sneaking purchase of 64 items gives a total of
        // 6400.
        double total = pricePer * amount;

        CobbleDollarsBridge.BalanceResult br = CobbleDollarsBridge.queryBalance(buyer.method_5682(), buyer.method_7334().getName());
        // The balance query is only a pre-check: when it reports not ok, the purchase goes on and
        // pay decides. The 0.0001 margin lets a balance equal to the total within floating-point
        // error through.
        if (br.ok && (br.balance + 0.0001) < total) {
            buyer.method_7353(class_2561.method_43470("§cNemáš dost peněz. Máš §f" + prettyMoney(br.balance) + "§c, potřebuješ §f" + prettyMoney(total)), true);
            return class_1269.field_5814;
        }

        boolean paid = CobbleDollarsBridge.pay(buyer, shop.ownerName, total);
        if (!paid) {
            buyer.method_7353(class_2561.method_43470("§cPlatba selhala."), true);
            return class_1269.field_5814;
        }

        // removeMatching takes from several slots if needed; false means fewer than amount
        // matching items were left, though it still took all it found.
        boolean removed = removeMatching(chest, template, amount);
        if (!removed) {
            buyer.method_7353(class_2561.method_43470("§cChestShop: Itemy už v chestce nejsou. (Platba už proběhla)"), true);
            ensureHologramUpToDate(level, normChestPos);
            return class_1269.field_5814;
        }

        // A fresh copy of the template, sized to amount, is what the buyer receives.
        class_1799 toGive = template.method_7972();
        toGive.method_7939(amount);

        boolean added = buyer.method_31548().method_7394(toGive);
        // Whatever the inventory could not take is dropped as an item by the player instead of
        // being lost.
        if (!added) {
            buyer.method_7328(toGive, false);
        }

        buyer.method_7353(class_2561.method_43470("§aKoupeno: §f" + amount + "× " + displayName(template) + " §7za §e" + prettyMoney(total) + "§e$"), true);

        ensureHologramUpToDate(level, normChestPos);
        return class_1269.field_5812;
    }

    /**
     * Takes 1 item, or the whole held stack when stack is set, from the seller's main hand into
     * the chest and has the owner pay for it. Items go into the chest first, then money moves,
     * then the hand is reduced; each failure after storing removes the stored amount again. The
     * success result is returned on most refusals so the left-click does not go on to break the
     * chest.
     */
    private static class_1269 trySell(class_3222 seller, class_3218 level, class_2338 normChestPos, boolean stack) {
        ChestShopData data = ChestShopData.get(level);
        ChestShopData.ShopKey key = new ChestShopData.ShopKey(level.method_27983(), normChestPos);
        ChestShopData.ShopEntry shop = data.get(key);
        if (shop == null) return class_1269.field_5811;

        // SELL must be explicitly allowed
        if (!shop.allowSell) {
            seller.method_7353(class_2561.method_43470("§7Tenhle shop nevykupuje."), true);
            return class_1269.field_5812; // swallow
        }

        if (shop.sellPrice <= 0) {
            seller.method_7353(class_2561.method_43470("§cChestShop: Výkupní cena není nastavená."), true);
            return class_1269.field_5812; // swallow
        }

        if (shop.ownerUuid == null || shop.ownerName == null || shop.ownerName.isBlank()) {
            seller.method_7353(class_2561.method_43470("§cChestShop: Chybí owner."), true);
            return class_1269.field_5814;
        }

        class_2586 be = level.method_8321(normChestPos);
        class_2595 chest = (be instanceof class_2595 c) ? c : findAnyChestEntity(level, normChestPos);
        if (chest == null) {
            seller.method_7353(class_2561.method_43470("§cChestShop: Chestka nenalezena."), true);
            return class_1269.field_5814;
        }

        // The chest's first non-empty stack fixes the only item this shop will accept.
        class_1799 template = findFirstSellableStack(chest);
        if (template.method_7960()) {
            seller.method_7353(class_2561.method_43470("§cChestShop: Shop je prázdný – není jasné, co vykupuje."), true);
            ensureHologramUpToDate(level, normChestPos);
            return class_1269.field_5814;
        }

        class_1799 inHand = seller.method_6047();
        if (inHand == null || inHand.method_7960()) {
            seller.method_7353(class_2561.method_43470("§7Drž item v ruce."), true);
            return class_1269.field_5812; // swallow
        }

        // The held item must equal the template in item and data, so for example a renamed copy of
        // the same item is refused.
        if (!class_1799.method_31577(inHand, template)) {
            seller.method_7353(class_2561.method_43470("§cTento shop vykupuje pouze: §f" + displayName(template)), true);
            return class_1269.field_5812; // swallow
        }

        int amount = stack ? inHand.method_7947() : 1;
        // The held stack was checked non-empty above, so this only guards a count of zero or less.
        if (amount <= 0) return class_1269.field_5812;

        // Add items to chest; if not enough space, reject
        class_1799 toStore = inHand.method_7972();
        toStore.method_7939(amount);

        // The count before storing gives the part that did fit if adding fails: with 10 already
        // there and 64 offered of which 30 fit, the count becomes 40 and 40 − 10 = 30 are taken
        // back.
        int before = countMatching(chest, template);
        boolean stored = addToContainer(chest, toStore);
        if (!stored) {
            // take back whatever part did fit
            removeMatching(chest, template, countMatching(chest, template) - before);
            seller.method_7353(class_2561.method_43470("§cV chestce není místo."), true);
            return class_1269.field_5812;
        }

        double total = shop.sellPrice * amount;
        // Balances move in whole units, so the total is rounded: 0.25 × 6 = 1.5 becomes 2, while
        // 0.2 × 2 = 0.4 becomes 0 and is refused below.
        long totalLong = (long) Math.max(0, Math.round(total));

        if (totalLong <= 0) {
            seller.method_7353(class_2561.method_43470("§cChestShop: Neplatná cena."), true);
            // rollback items back
            removeMatching(chest, template, amount);
            return class_1269.field_5814;
        }

        // OWNER PAYS SELLER (player vs player) - offline safe
        MinecraftServer server = seller.method_5682();
        if (server == null) {
            // rollback
            removeMatching(chest, template, amount);
            return class_1269.field_5814;
        }

        // The owner is the payer and the seller the receiver; the owner does not need to be online
        // because the balance files are read and written directly.
        boolean moneyOk = transferMoneyOfflineSafe(
                server,
                shop.ownerUuid, shop.ownerName,
                seller.method_5667(), seller.method_7334().getName(),
                totalLong
        );

        if (!moneyOk) {
            // rollback items back (because we can't pay); the hand was not touched yet
            removeMatching(chest, template, amount);
            seller.method_7353(class_2561.method_43470("§cShop owner nemá dost peněz (nebo není dostupný jeho balance soubor)."), true);
            return class_1269.field_5812;
        }

        // Consume items from hand
        inHand.method_7934(amount);

        // The message shows the rounded amount actually paid, not the raw total.
        seller.method_7353(class_2561.method_43470("§aProdáno: §f" + amount + "× " + displayName(template) + " §7za §e" + prettyMoney(totalLong) + "§e$"), true);
        ensureHologramUpToDate(level, normChestPos);
        return class_1269.field_5812;
    }

    /**
     * Offline-safe money transfer from payer to receiver.
     * - reads and updates the balances directly in the balance files
     * - (best-effort) syncs the new absolute balance and/or delta via commands
     */
    private static boolean transferMoneyOfflineSafe(MinecraftServer server,
                                                    UUID fromUuid,
                                                    String fromName,
                                                    UUID toUuid,
                                                    String toName,
                                                    long amount) {
        // Each false return before the debit leaves both balance files unchanged; a failed credit
        // refunds the payer before returning false.
        if (server == null) return false;
        if (fromUuid == null || toUuid == null) return false;
        if (amount <= 0) return false;

        // lock both (avoid race)
        Object lockA = econLockFor(fromUuid);
        Object lockB = econLockFor(toUuid);
        Object first = lockA;
        Object second = lockB;
        // Locks are always taken in identity-hash order, so two transfers between the same pair in
        // opposite directions do not each hold one lock while waiting for the other. When both
        // UUIDs are equal both locks are the same object, and Java monitors are reentrant.
        if (System.identityHashCode(first) > System.identityHashCode(second)) {
            first = lockB;
            second = lockA;
        }

        synchronized (first) {
            synchronized (second) {
                // Verify balance of payer exact from file (source truth)
                CobbleDollarsBridge.FileBalanceResult payerCur = CobbleDollarsBridge.readExactBalanceFromFile(server, fromUuid);
                if (!payerCur.ok) return false;
                if (payerCur.balance < amount) return false;

                // Debit payer
                CobbleDollarsBridge.FileBalanceResult payerNew = CobbleDollarsBridge.applyDeltaToFile(server, fromUuid, fromName, -amount);
                if (!payerNew.ok) return false;

                // Credit receiver
                CobbleDollarsBridge.FileBalanceResult recNew = CobbleDollarsBridge.applyDeltaToFile(server, toUuid, toName, amount);
                if (!recNew.ok) {
                    // rollback payer
                    CobbleDollarsBridge.applyDeltaToFile(server, fromUuid, fromName, amount);
                    return false;
                }

                // best-effort: sync online accounts so GUI/commands don't overwrite file immediately
                trySyncAbsoluteOrDelta(server, fromName, payerNew.balance, -amount);
                trySyncAbsoluteOrDelta(server, toName, recNew.balance, amount);

                return true;
            }
        }
    }

    /**
     * One lock object per player UUID, created on first use; computeIfAbsent gives concurrent
     * callers the same object for the same UUID, and this class never removes entries.
     */
    private static final ConcurrentMap<UUID, Object> ECON_LOCKS = new ConcurrentHashMap<>();

    private static Object econLockFor(UUID u) {
        return ECON_LOCKS.computeIfAbsent(u, k -> new Object());
    }

    /**
     * Hologram je TextDisplay entity.
     * Udržuj si jen UUID, a když chybí/zmizí, dohledej podle tagu nebo vytvoř nový.
     */
    public static void ensureHologramUpToDate(class_3218 level, class_2338 normChestPos) {
        // Finds the label entity by stored UUID, then by tag near the chest, and spawns one only
        // when both fail; any UUID change is saved to the entry at once. Text, flags and position
        // are then rewritten on every call.
        if (level == null) return;

        ChestShopData data = ChestShopData.get(level);
        ChestShopData.ShopKey key = new ChestShopData.ShopKey(level.method_27983(), normChestPos);
        ChestShopData.ShopEntry shop = data.get(key);
        if (shop == null) return;

        // smaž staré armorstandy (legacy cleanup)
        cleanupLegacyArmorStands(level, shop, normChestPos);

        // najdi item pro text
        class_2586 be = level.method_8321(normChestPos);
        class_2595 chest = (be instanceof class_2595 c) ? c : findAnyChestEntity(level, normChestPos);
        class_1799 template = class_1799.field_8037;
        if (chest != null) template = findFirstSellableStack(chest);

        // text (multi-line)
        String line0 = template.method_7960() ? "§7—" : ("§f" + displayName(template));
        String line1;
        if (shop.allowSell) {
            line1 = "§eCena: §f" + prettyMoney(shop.buyPrice) + "$ §8| §bVýkup: §f" + prettyMoney(shop.sellPrice) + "$";
        } else {
            line1 = "§eCena: §f" + prettyMoney(shop.buyPrice) + "$";
        }
        // With selling off, the sell hint stays visible but greyed out.
        String line2 = shop.allowSell
                ? "§7[§ePKM§7] Koupit  §7[§eLKM§7] Prodat"
                : "§7[§ePKM§7] Koupit  §8[§7LKM§8] §8Prodat";

        class_2561 text = class_2561.method_43470(line0 + "\n" + line1 + "\n" + line2);

        // najdi/vytvoř entity dle UUID
        class_8113.class_8123 td = null;

        if (shop.textDisplayUuid != null) {
            class_1297 e = level.method_14190(shop.textDisplayUuid);
            // An entity that cannot be found or is flagged as removed clears the stored UUID so
            // the search below can take over.
            if (e instanceof class_8113.class_8123 t && !t.method_31481()) td = t;
            else {
                shop.textDisplayUuid = null;
                data.put(key, shop);
            }
        }

        if (td == null) {
            td = findTextDisplayNear(level, normChestPos);
            if (td != null) {
                shop.textDisplayUuid = td.method_5667();
                data.put(key, shop);
            }
        }

        if (td == null) {
            td = spawnTextDisplay(level, normChestPos);
            shop.textDisplayUuid = td.method_5667();
            data.put(key, shop);
        }

        // aktualizuj vizuál
        td.method_48911(text);
        td.method_48847(class_8113.class_8114.field_42409);

        // bez gravitace, nezranitelný
        td.method_5875(true);
        td.method_5684(true);

        // přesně nad chest
        td.method_5808(normChestPos.method_10263() + 0.5,
                normChestPos.method_10264() + HOLO_Y,
                normChestPos.method_10260() + 0.5, 0.0F, 0.0F);

        // The final put saves the entry even when no UUID changed, which keeps the cleared legacy
        // fields.
        data.put(key, shop);
    }

    /**
     * Removes the label by stored UUID and any tagged label near the chest, plus legacy armor
     * stands. The shop entry itself is kept with its label UUID cleared; the nearby search runs
     * even when no entry exists.
     */
    public static void forceRemoveHologram(class_3218 level, class_2338 normChestPos) {
        if (level == null) return;

        ChestShopData data = ChestShopData.get(level);
        ChestShopData.ShopKey key = new ChestShopData.ShopKey(level.method_27983(), normChestPos);
        ChestShopData.ShopEntry shop = data.get(key);

        if (shop != null) {
            if (shop.textDisplayUuid != null) {
                class_1297 e = level.method_14190(shop.textDisplayUuid);
                if (e != null) e.method_31472();
                shop.textDisplayUuid = null;
            }

            cleanupLegacyArmorStands(level, shop, normChestPos);
            data.put(key, shop);
        }

        // side cleanup
        class_8113.class_8123 near = findTextDisplayNear(level, normChestPos);
        if (near != null) near.method_31472();
    }

    /**
     * Discards entities by the four legacy UUID fields, clears those fields, then discards every
     * nearby armor stand that is invisible, has no gravity and shows its custom name.
     */
    private static void cleanupLegacyArmorStands(class_3218 level, ChestShopData.ShopEntry shop, class_2338 normChestPos) {
        if (shop == null) return;

        // legacy entity UUIDs
        discardUuid(level, shop.hologramUuid0);
        discardUuid(level, shop.hologramUuid1);
        discardUuid(level, shop.hologramUuid2);
        discardUuid(level, shop.hologramUuid); // starý field

        shop.hologramUuid0 = null;
        shop.hologramUuid1 = null;
        shop.hologramUuid2 = null;
        shop.hologramUuid = null;

        // side cleanup: kdyby zůstaly staré armorstandy (invisible / s viditelným jménem)
        List<class_1531> legacy = findLegacyArmorstandsNear(level, normChestPos);
        for (class_1531 as : legacy) as.method_31472();
    }

    private static void discardUuid(class_3218 level, UUID uuid) {
        if (uuid == null) return;
        class_1297 e = level.method_14190(uuid);
        if (e != null) e.method_31472();
    }

    // ===============================
    // Entities: TextDisplay
    // ===============================

    private static class_8113.class_8123 spawnTextDisplay(class_3218 level, class_2338 normChestPos) {
        // The display starts with empty text; ensureHologramUpToDate fills it right after
        // spawning, and the thrown exception reaches that caller.
        class_8113.class_8123 td = class_1299.field_42457.method_5883(level);
        if (td == null) throw new IllegalStateException("EntityType.TEXT_DISPLAY.create(level) returned null");

        td.method_5780(HOLO_TAG);

        td.method_48911(class_2561.method_43470(""));
        td.method_48847(class_8113.class_8114.field_42409);
        td.method_5875(true);
        td.method_5684(true);

        td.method_5808(normChestPos.method_10263() + 0.5,
                normChestPos.method_10264() + HOLO_Y,
                normChestPos.method_10260() + 0.5, 0.0F, 0.0F);

        level.method_8649(td);
        return td;
    }

    private static class_8113.class_8123 findTextDisplayNear(class_3218 level, class_2338 normChestPos) {
        // For a chest at (10, 64, -3) the box spans x 9.25–11.75, y 63.25–66.75 and z -3.75 to
        // -1.25, which holds a label at height 65.1; the first tagged display in the list is
        // returned.
        class_238 box = new class_238(normChestPos.method_10263() - 0.75, normChestPos.method_10264() - 0.75,
                normChestPos.method_10260() - 0.75, normChestPos.method_10263() + 1.75,
                normChestPos.method_10264() + 2.75, normChestPos.method_10260() + 1.75);
        List<class_8113.class_8123> list = level.method_18467(class_8113.class_8123.class, box);
        for (class_8113.class_8123 td : list) {
            if (td.method_5752().contains(HOLO_TAG)) return td;
        }
        return null;
    }

    private static List<class_1531> findLegacyArmorstandsNear(class_3218 level, class_2338 normChestPos) {
        // široký area check kolem chestky
        class_238 box = new class_238(normChestPos.method_10263() - 0.75, normChestPos.method_10264() - 0.25,
                normChestPos.method_10260() - 0.75, normChestPos.method_10263() + 1.75,
                normChestPos.method_10264() + 3.0, normChestPos.method_10260() + 1.75);
        List<class_1531> out = new ArrayList<>();

        for (class_1531 as : level.method_18467(class_1531.class, box)) {
            if (!as.method_5767()) continue;
            if (!as.method_5740()) continue;
            if (!as.method_5807()) continue;
            // “legacy” nám stačí jako invisible + no gravity + viditelné jméno
            out.add(as);
        }
        return out;
    }

    // ===============================
    // Chest helpers
    // ===============================

    private static class_2595 findAnyChestEntity(class_3218 level, class_2338 norm) {
        // Checks the normalized position, then the north, south, west and east neighbours in that
        // order, returning the first chest block entity found.
        class_2586 be = level.method_8321(norm);
        if (be instanceof class_2595 c) return c;

        class_2350[] dirs = {class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034};
        for (class_2350 d : dirs) {
            class_2586 other = level.method_8321(norm.method_10093(d));
            if (other instanceof class_2595 c2) return c2;
        }
        return null;
    }

    /**
     * Returns the chest's own stack, not a copy, or the shared empty stack when every slot is
     * empty; tryBuy copies the result before changing the chest.
     */
    private static class_1799 findFirstSellableStack(class_1263 chest) {
        for (int i = 0; i < chest.method_5439(); i++) {
            class_1799 s = chest.method_5438(i);
            if (s == null || s.method_7960()) continue;
            return s;
        }
        return class_1799.field_8037;
    }

    /**
     * Sums the counts of every slot whose stack equals the template in item and data.
     */
    private static int countMatching(class_1263 chest, class_1799 template) {
        int total = 0;
        for (int i = 0; i < chest.method_5439(); i++) {
            class_1799 s = chest.method_5438(i);
            if (s == null || s.method_7960()) continue;
            if (class_1799.method_31577(s, template)) {
                total += s.method_7947();
            }
        }
        return total;
    }

    /**
     * Takes from slots front to back: with 10 in slot 3 and 64 in slot 7, removing 20 empties slot
     * 3 and leaves 54 in slot 7. Emptied slots get the shared empty stack and the chest is marked
     * changed even when nothing matched. An amount of zero or less returns true at once.
     */
    private static boolean removeMatching(class_1263 chest, class_1799 template, int amount) {
        int remaining = amount;

        for (int i = 0; i < chest.method_5439() && remaining > 0; i++) {
            class_1799 s = chest.method_5438(i);
            if (s == null || s.method_7960()) continue;

            if (class_1799.method_31577(s, template)) {
                int take = Math.min(remaining, s.method_7947());
                s.method_7934(take);
                remaining -= take;
                chest.method_5447(i, s.method_7960() ? class_1799.field_8037 : s);
            }
        }

        chest.method_5431();
        return remaining <= 0;
    }

    /**
     * Returns true if ALL items fitted into the container.
     */
    private static boolean addToContainer(class_1263 chest, class_1799 stack) {
        if (stack == null || stack.method_7960()) return true;

        int remaining = stack.method_7947();

        // fill existing same stacks
        for (int i = 0; i < chest.method_5439() && remaining > 0; i++) {
            class_1799 cur = chest.method_5438(i);
            if (cur == null || cur.method_7960()) continue;
            if (!class_1799.method_31577(cur, stack)) continue;

            int max = Math.min(cur.method_7914(), chest.method_5444());
            int can = max - cur.method_7947();
            if (can <= 0) continue;

            int add = Math.min(can, remaining);
            cur.method_7933(add);
            remaining -= add;
            chest.method_5447(i, cur);
        }

        // put into empty slots
        for (int i = 0; i < chest.method_5439() && remaining > 0; i++) {
            class_1799 cur = chest.method_5438(i);
            if (cur != null && !cur.method_7960()) continue;

            int max = Math.min(stack.method_7914(), chest.method_5444());
            int add = Math.min(max, remaining);

            class_1799 put = stack.method_7972();
            put.method_7939(add);

            chest.method_5447(i, put);
            remaining -= add;
        }

        chest.method_5431();
        return remaining <= 0;
    }

    private static String displayName(class_1799 stack) {
        // Any error while reading the name falls back to "item", so a message is never lost
        // because of a name.
        try {
            return stack.method_7964().getString();
        } catch (Throwable ignored) {
            return "item";
        }
    }

    /**
     * Picks the largest suffix the value reaches before rounding: 1500 gives "1.5K", 2,000,000
     * gives "2M", but 999.96 rounds in trim to "1000" without a suffix. Negative values skip every
     * branch.
     */
    private static String prettyMoney(double v) {
        if (v >= 1_000_000_000d) return trim(v / 1_000_000_000d) + "B";
        if (v >= 1_000_000d) return trim(v / 1_000_000d) + "M";
        if (v >= 1_000d) return trim(v / 1_000d) + "K";
        return trim(v);
    }

    private static String trim(double v) {
        // Rounds to one decimal and prints whole results without ".0": 2.34 gives "2.3", 7.0 gives
        // "7".
        double r = Math.round(v * 10.0) / 10.0;
        if (Math.abs(r - Math.rint(r)) < 1e-7) return Long.toString((long) Math.rint(r));
        return Double.toString(r);
    }

    /**
     * Best-effort sync: try multiple common command formats.
     * Returns true if one attempt succeeded (result != 0).
     */
    private static boolean trySyncAbsoluteOrDelta(MinecraftServer server, String playerName, long absoluteNewBalance, long delta) {
        // The set command with the new absolute balance is tried first; the four delta variants
        // run only if it fails and delta is non-zero, stopping at the first non-zero result. Since
        // execCommand turns errors into 0, an unknown subcommand just moves on to the next one.
        if (server == null || playerName == null || playerName.isBlank()) return false;

        List<String> cmds = new ArrayList<>();
        cmds.add("cobbledollars set " + playerName + " " + absoluteNewBalance);

        if (delta != 0) {
            cmds.add("cobbledollars give " + playerName + " " + delta);
            cmds.add("cobbledollars add " + playerName + " " + delta);
            cmds.add("cobbledollars credit " + playerName + " " + delta);
            cmds.add("cobbledollars deposit " + playerName + " " + delta);
        }

        for (String cmd : cmds) {
            int res = execCommand(server, cmd);
            if (res != 0) return true;
        }
        return false;
    }

    private static int execCommand(MinecraftServer server, String cmd) {
        try {
            // Runs the command in the overworld at the origin with zero rotation and permission
            // level 4; the dispatcher's result is returned, and a missing world or any throwable
            // gives 0.
            class_3218 level = server.method_30002();
            if (level == null) return 0;

            var source = new class_2168(
                    new SilentCommandSource(),
                    class_243.field_1353,
                    class_241.field_1340,
                    level,
                    4, // permission level: owner/op
                    "ChestShop",
                    class_2561.method_43470("ChestShop"),
                    server,
                    null
            );

            return server.method_3734().method_9235().execute(cmd, source);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Command source that drops every message and returns false for each of its three output
     * flags, so synced commands produce no visible output.
     */
    private static class SilentCommandSource implements class_2165 {
        @Override public void method_43496(class_2561 component) {}
        @Override public boolean method_9200() { return false; }
        @Override public boolean method_9202() { return false; }
        @Override public boolean method_9201() { return false; }
    }
}
