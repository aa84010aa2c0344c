/*
 * Builds a menu of ROWS rows whose first 54 slot indices show the listings of one shop and turn
 * clicks into purchases. The constructor fills the container from EventShopDatabase through
 * loadFromDb and keeps bySlot as the map from slot index to listing. A click only buys when both
 * the shown stack and the bySlot entry exist. A purchase first charges either a currency item from
 * the buyer's inventory or points on the cobblemon_dollars scoreboard objective. It then delivers
 * a real item, a TitleManager title token, or a title through the givetitle command.
 */
package org.zenvotix.shop;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7923;
import net.minecraft.class_9014;
import net.minecraft.class_9015;
import net.minecraft.class_9334;

import org.zenvotix.titles.TitleManager;

public class EventShopMenu extends class_1707
{
    public static final int ROWS = 6;
    public static final int SHOP_SLOTS = 9 * ROWS;

    private static final String SCOREBOARD_OBJ = "cobblemon_dollars";

    // Item ids with these prefixes are virtual: they grant a title or a title token instead of a real item.
    private static final String V_TITLE_GRANT_PREFIX = "zenvotix:title_grant/";
    private static final String V_TITLE_TOKEN_PREFIX = "zenvotix:title_token/";

    private final class_1263 shopContainer;
    /**
     * Listing for each filled shop slot. A slot without an entry does nothing when clicked.
     */
    private final Map<Integer, EventShopDatabase.EventShopItem> bySlot = new HashMap<>();
    private final String shopId;

    public static EventShopMenu create(int syncId, class_1661 inv, String shopId)
    {
        return new EventShopMenu(syncId, inv, new class_1277(SHOP_SLOTS), shopId);
    }

    public EventShopMenu(int syncId, class_1661 playerInventory, class_1263 container, String shopId)
    {
        super(class_3917.field_17327, syncId, playerInventory, container, ROWS);
        this.shopContainer = container;
        this.shopId = (shopId == null || shopId.isBlank()) ? "default" : shopId;
        // The database query runs inside the constructor, so each opened menu shows the rows as
        // they are at that moment, and a database failure gives an empty shop.
        loadFromDb();
    }

    private void loadFromDb()
    {
        bySlot.clear();

        // Every slot is blanked first, so slots without an enabled row show nothing.
        for (int i = 0; i < SHOP_SLOTS; i++) shopContainer.method_5447(i, class_1799.field_8037);

        var items = EventShopDatabase.getItems(shopId);
        for (var it : items)
        {
            int slot = it.slot();
            if (slot < 0 || slot >= SHOP_SLOTS) continue;

            class_1799 display = buildDisplayStack(it);
            shopContainer.method_5447(slot, display);
            bySlot.put(slot, it);
        }
    }

    private class_1799 buildDisplayStack(EventShopDatabase.EventShopItem it)
    {
        // An amount of 0 shows 1 and 100 shows 64, the same bounds handlePurchase delivers.
        int amount = clamp(it.amount(), 1, 64);

        // Virtual title listings have no real item id to look up, so they are shown as a
        // class_1802.field_8448 stack instead.
        if (isVirtualTitleGrant(it.itemId()) || isVirtualTitleToken(it.itemId()))
        {
            var stack = new class_1799(class_1802.field_8448, amount);

            if (it.title() != null && !it.title().isBlank())
            {
                stack.method_57379(
                        class_9334.field_49631,
                        class_2561.method_43470(it.title())
                );
            }
            else
            {
                // With no row title, the name comes from TitleManager's definition for the title
                // id, or "§f" plus the raw id when no definition is found.
                String tid = extractTitleId(it.itemId());
                if (tid != null && !tid.isBlank())
                {
                    String shown = TitleManager.getTitleDef(tid)
                            .map(d -> d.displayName())
                            .orElse("§f" + tid);

                    stack.method_57379(class_9334.field_49631, class_2561.method_43470(shown));
                }
            }

            String priceInfo = priceLabel(it);
            if (priceInfo != null)
            {
                // The price is appended to whatever name the stack has at this point, e.g. title
                // "VIP" with price 100 gives "VIP §7(100$§7)".
                var base = stack.method_7964();
                stack.method_57379(
                        class_9334.field_49631,
                        class_2561.method_43470(base.getString() + " §7(" + priceInfo + "§7)")
                );
            }

            return stack;
        }

        var item = class_7923.field_41178.method_10223(class_2960.method_60654(it.itemId()));
        var stack = new class_1799(item, amount);

        if (it.title() != null && !it.title().isBlank())
        {
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(it.title()));
        }

        String priceInfo = priceLabel(it);
        if (priceInfo != null)
        {
            var base = stack.method_7964();
            stack.method_57379(
                    class_9334.field_49631,
                    class_2561.method_43470(base.getString() + " §7(" + priceInfo + "§7)")
            );
        }

        return stack;
    }

    /**
     * Uses the same amount rule as handlePurchase, so the label matches the charge and both must
     * change together. With a currency item, currencyAmount wins when positive, else price, else
     * 1, e.g. currencyAmount 0 and price 5 give "5× " plus the currency id. Without one, price 20
     * gives "20$" and price 0 gives null, so no label is added.
     */
    private String priceLabel(EventShopDatabase.EventShopItem it)
    {
        if (it.currencyItemId() != null && !it.currencyItemId().isBlank())
        {
            int need = it.currencyAmount() > 0 ? it.currencyAmount() : it.price();
            if (need <= 0) need = 1;
            return need + "× " + it.currencyItemId();
        }

        if (it.price() > 0) return it.price() + "$";
        return null;
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 clickType, class_1657 player)
    {
        // Clicks on shop slots never reach the superclass click handling. Indices 54 and up are
        // passed to it unchanged.
        if (slotIndex >= 0 && slotIndex < SHOP_SLOTS)
        {
            var it = bySlot.get(slotIndex);
            var shown = shopContainer.method_5438(slotIndex);

            // Clicks on unmapped or empty slots do nothing. The button and click type are ignored,
            // so any click on a filled slot buys once.
            if (it == null || shown.method_7960()) return;

            // The purchase only runs when method_37908().field_9236 is false and the player is a
            // class_3222, the type handlePurchase needs.
            if (player.method_37908().field_9236) return;
            if (!(player instanceof class_3222 sp)) return;

            handlePurchase(sp, it);
            return;
        }

        super.method_7593(slotIndex, button, clickType, player);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index)
    {
        return class_1799.field_8037;
    }

    private void handlePurchase(class_3222 buyer, EventShopDatabase.EventShopItem it)
    {
        // A title item without a title id is refused before anything is paid.
        String titleId = extractTitleId(it.itemId());
        if ((isVirtualTitleGrant(it.itemId()) || isVirtualTitleToken(it.itemId())) && (titleId == null || titleId.isBlank()))
        {
            buyer.method_7353(class_2561.method_43470("§cChyba: titleId je prázdné."), false);
            return;
        }

        if (it.currencyItemId() != null && !it.currencyItemId().isBlank())
        {
            // When currencyItemId is set, dollars are never charged; price only serves as a
            // fallback count of currency items.
            int need = it.currencyAmount() > 0 ? it.currencyAmount() : it.price();
            if (need <= 0) need = 1;

            boolean paid = takeCurrencyItem(buyer, it.currencyItemId(), need);
            if (!paid)
            {
                buyer.method_7353(class_2561.method_43470("§cNemáš dost měny: §f" + need + "× " + it.currencyItemId()), false);
                return;
            }
        }
        else
        {
            int price = Math.max(0, it.price());
            if (price > 0)
            {
                boolean paid = takeDollars(buyer, price);
                if (!paid)
                {
                    buyer.method_7353(class_2561.method_43470("§cNemáš dost dolarů. (§f" + price + "$§c)"), false);
                    return;
                }
            }
        }

        // Delivery starts only after payment succeeded, and each branch below returns, so exactly
        // one kind of reward is given.
        if (isVirtualTitleGrant(it.itemId()))
        {
            int count = clamp(it.amount(), 1, 64);

            try
            {
                // Builds e.g. "givetitle <name> hero 3" from method_7334().getName(), the
                // normalised title id and the clamped amount. It then runs the command with the
                // source from method_3739().method_9217().
                String cmd = "givetitle " + buyer.method_7334().getName() + " " + titleId + " " + count;

                buyer.method_5682().method_3734().method_44252(
                        buyer.method_5682().method_3739().method_9217(),
                        cmd
                );

                buyer.method_7353(class_2561.method_43470("§aZakoupen title: §f" + titleId + " §7(x" + count + ")"), false);
            }
            catch (Throwable t)
            {
                buyer.method_7353(class_2561.method_43470("§cNepodařilo se udělit title (givetitle): " + t.getClass().getSimpleName()), false);
            }

            return;
        }

        if (isVirtualTitleToken(it.itemId()))
        {
            int count = clamp(it.amount(), 1, 64);

            class_1799 token = TitleManager.createTitleTokenStack(titleId, count);

            boolean added = buyer.method_31548().method_7394(token);
            if (!added) buyer.method_7328(token, false);

            buyer.method_7353(class_2561.method_43470("§aZakoupen Title Token: §f" + titleId + " §7(x" + count + ")"), false);
            return;
        }

        class_1799 toGive = new class_1799(
                class_7923.field_41178.method_10223(class_2960.method_60654(it.itemId())),
                clamp(it.amount(), 1, 64)
        );

        // The count is read before method_7394, so the message reports the amount bought even if
        // that call changes the stack.
        int given = toGive.method_7947();
        boolean added = buyer.method_31548().method_7394(toGive);
        if (!added) buyer.method_7328(toGive, false);

        buyer.method_7353(class_2561.method_43470("§aZakoupeno: §f" + given + "× " + it.itemId()), false);
    }

    /**
     * The first pass only counts matching stacks and stops once enough is found, so a shortfall
     * leaves the inventory untouched. The second pass removes items from stacks in inventory
     * order. E.g. need 10 with stacks of 4 and 8: the count reaches 12, then 4 come from the first
     * stack and 6 from the second, leaving 2. An id that method_17966 cannot resolve fails the
     * purchase.
     */
    private boolean takeCurrencyItem(class_3222 player, String itemId, int amount)
    {
        class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(itemId)).orElse(null);
        if (item == null) return false;

        int has = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++)
        {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960()) continue;
            if (!stack.method_31574(item)) continue;

            has += stack.method_7947();
            if (has >= amount) break;
        }
        if (has < amount) return false;

        int remaining = amount;
        for (int i = 0; i < player.method_31548().method_5439(); i++)
        {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960()) continue;
            if (!stack.method_31574(item)) continue;

            int take = Math.min(remaining, stack.method_7947());
            stack.method_7934(take);
            remaining -= take;

            if (remaining <= 0) break;
        }

        return true;
    }

    /**
     * Fails when the cobblemon_dollars objective does not exist or the score is below the amount.
     * Otherwise it sets the score to the difference, e.g. 50 and 20 leave 30.
     */
    private boolean takeDollars(class_3222 player, int amount)
    {
        class_269 scoreboard = player.method_5682().method_3845();

        class_266 objective = scoreboard.method_1170(SCOREBOARD_OBJ);
        if (objective == null) return false;

        class_9014 score = scoreboard.method_1180(class_9015.method_55422(player.method_5820()), objective);
        int cur = score.method_55409();
        if (cur < amount) return false;

        score.method_55410(cur - amount);
        return true;
    }

    private static boolean isVirtualTitleGrant(String itemId)
    {
        return itemId != null && itemId.startsWith(V_TITLE_GRANT_PREFIX);
    }

    private static boolean isVirtualTitleToken(String itemId)
    {
        return itemId != null && itemId.startsWith(V_TITLE_TOKEN_PREFIX);
    }

    /**
     * Returns the part after either virtual prefix, passed through TitleManager.normalizeId, e.g.
     * "zenvotix:title_token/hero" gives normalizeId("hero"). Any other id gives null.
     */
    private static String extractTitleId(String itemId)
    {
        if (itemId == null) return null;

        if (itemId.startsWith(V_TITLE_GRANT_PREFIX))
            return TitleManager.normalizeId(itemId.substring(V_TITLE_GRANT_PREFIX.length()));

        if (itemId.startsWith(V_TITLE_TOKEN_PREFIX))
            return TitleManager.normalizeId(itemId.substring(V_TITLE_TOKEN_PREFIX.length()));

        return null;
    }

    private static int clamp(int v, int min, int max)
    {
        return Math.max(min, Math.min(max, v));
    }
}
