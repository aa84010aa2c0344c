/*
 * Builds a 9×3 grid of named item buttons above the viewer's inventory and hotbar slots, showing
 * and editing one chest's ChestShopData entry, keyed by the viewer's dimension and the given
 * position. rebuild fills the grid from the entry and first creates a default entry owned by the
 * viewer if none exists. method_7593 routes grid clicks by slot index: it rejects non-owners, then
 * toggles selling, steps prices or deletes the shop. After a change the entry is stored again and
 * the hologram refresh is requested, then the grid is redrawn and method_7623 is called; clicks
 * outside the grid go to the superclass.
 */
package org.zenvotix.chestshop;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9334;

public class ChestShopConfigMenu extends class_1703 {
    /**
     * Grid width and height; W * H = 27 is both the container size and the bound that separates
     * button clicks from inventory clicks in method_7593.
     */
    private static final int W = 9;
    private static final int H = 3;

    private final class_3222 viewer;
    private final class_2338 chestPosNormalized;
    private final ChestShopData.ShopKey key;

    private final class_1277 ui;

    public ChestShopConfigMenu(int syncId, class_1661 viewerInv, class_3222 viewer, class_2338 chestPosNormalized) {
        super(class_3917.field_17326, syncId);
        this.viewer = viewer;
        this.chestPosNormalized = chestPosNormalized;
        // The key is fixed at construction from the viewer's level at that moment, so every later
        // lookup targets that dimension and position.
        this.key = new ChestShopData.ShopKey(viewer.method_37908().method_27983(), chestPosNormalized);

        this.ui = new class_1277(W * H);
        // rebuild runs before any slot is added, so the container already holds the buttons; it
        // may also create and store a default entry.
        rebuild();

        int startX = 8;
        int startY = 18;
        int slotSize = 18;

        for (int row = 0; row < H; row++) {
            for (int col = 0; col < W; col++) {
                // Row-major index, e.g. row 1, col 3 gives 1 * 9 + 3 = 12, which matches the slot
                // numbers used in rebuild and in the click switch.
                int idx = row * W + col;
                this.method_7621(new class_1735(ui, idx, startX + col * slotSize, startY + row * slotSize) {
                    @Override public boolean method_7674(class_1657 player) { return false; }
                    @Override public boolean method_7680(class_1799 stack) { return false; }
                });
            }
        }

        // The inventory block starts 14 pixels below the grid: 18 + 3 * 18 + 14 = 86.
        int invY = startY + H * slotSize + 14;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices start at 9 because 0–8 are the hotbar, added below; in
                // add order these become menu slot ids 27–53.
                this.method_7621(new class_1735(viewerInv, col + row * 9 + 9, startX + col * slotSize, invY + row * slotSize));
            }
        }
        for (int hot = 0; hot < 9; hot++) {
            // The hotbar row sits 58 pixels below the inventory top (three 18-pixel rows plus a
            // 4-pixel gap) and takes menu slot ids 54–62.
            this.method_7621(new class_1735(viewerInv, hot, startX + hot * slotSize, invY + 58));
        }
    }

    private static void setName(class_1799 stack, String legacyText) {
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(legacyText));
    }

    private class_1799 btn(class_1792 item, String name) {
        class_1799 stack = new class_1799(item);
        setName(stack, name);
        return stack;
    }

    private void clear() {
        for (int i = 0; i < ui.method_5439(); i++) ui.method_5447(i, class_1799.field_8037);
    }

    /**
     * Returns the stored entry, or creates, stores and returns one owned by the viewer with buy
     * 100, sell 50 and selling off, so simply opening the menu on an unregistered position
     * registers a shop.
     */
    private ChestShopData.ShopEntry mustGet() {
        ChestShopData data = ChestShopData.get(viewer.method_37908());
        ChestShopData.ShopEntry e = data.get(key);
        if (e == null) {
            e = new ChestShopData.ShopEntry();
            e.ownerUuid = viewer.method_5667();
            e.ownerName = viewer.method_7334().getName();
            e.buyPrice = 100;
            e.sellPrice = 50;
            e.allowSell = false;
            data.put(key, e);
        }
        return e;
    }

    // money(): 100 -> "100", 99.9 -> "99.9", 99.95 -> "99.95"
    private static String money(double value) {
        // Values within 1e-7 of a whole number print without decimals; others are rounded to
        // cents, e.g. 7.125 -> 712.5 -> rounds to 713 -> "7.13".
        if (Math.abs(value - Math.rint(value)) < 1e-7) {
            return Long.toString((long) Math.rint(value));
        }
        double r2 = Math.round(value * 100.0) / 100.0;
        return Double.toString(r2);
    }

    private void rebuild() {
        // Clearing first keeps slots without a button empty after a redraw; every index set below
        // must match a case in method_7593.
        clear();
        ChestShopData.ShopEntry e = mustGet();

        ui.method_5447(0, btn(class_1802.field_8077, "§cZavřít"));
        ui.method_5447(8, btn(class_1802.field_8187, "§4Smazat shop"));
        ui.method_5447(4, btn(class_1802.field_8106, "§eChestShop nastavení"));

        // Both the item and the label switch on allowSell, so the toggle state stays visible after
        // each click.
        ui.method_5447(10, btn(e.allowSell ? class_1802.field_8131 : class_1802.field_8298,
                "§eVýkup: " + (e.allowSell ? "§aZAP" : "§cVYP") + " §7(klik)"));

        ui.method_5447(12, btn(class_1802.field_8687, "§eCena (BUY): §a" + money(e.buyPrice) + "§a$"));

        // „+“ na BUY
        ui.method_5447(13, btn(class_1802.field_8397, "§a+1$"));
        ui.method_5447(14, btn(class_1802.field_8695, "§a+10$"));
        ui.method_5447(15, btn(class_1802.field_8494, "§a+100$"));

        // „-“ na BUY
        ui.method_5447(11, btn(class_1802.field_8145, "§c-1$"));
        ui.method_5447(20, btn(class_1802.field_8713, "§c-10$"));
        ui.method_5447(21, btn(class_1802.field_8281, "§c-100$"));

        ui.method_5447(16, btn(class_1802.field_8477, "§eVýkup (SELL): §b" + money(e.sellPrice) + "§b$"));

        // „+“ na SELL
        ui.method_5447(17, btn(class_1802.field_8477, "§b+1$"));
        ui.method_5447(26, btn(class_1802.field_8603, "§b+10$"));

        // „-“ na SELL
        ui.method_5447(23, btn(class_1802.field_8662, "§3-1$"));
        ui.method_5447(24, btn(class_1802.field_20404, "§3-10$"));

        // Slot 22 is only a label; a click on it hits the default case but still triggers a
        // redraw.
        ui.method_5447(22, btn(class_1802.field_8407, "§7Tip: PKM kupuje, LKM prodává"));
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        // Clicks from a player that is not a class_3222 are ignored completely.
        if (!(player instanceof class_3222 serverPlayer)) return;

        // Only grid ids 0–26 are handled here; inventory ids 27–62 and negative ids keep the
        // superclass behaviour.
        if (slotId < 0 || slotId >= (W * H)) {
            super.method_7593(slotId, button, clickType, player);
            return;
        }

        ChestShopData data = ChestShopData.get(serverPlayer.method_37908());
        ChestShopData.ShopEntry e = data.get(key);
        // The entry may have been removed since the menu opened; mustGet then recreates it with
        // the viewer, not the clicker, as owner.
        if (e == null) e = mustGet();

        // An entry with no owner accepts clicks from anyone; a different owner gets the message
        // and the menu closes.
        if (e.ownerUuid != null && !e.ownerUuid.equals(serverPlayer.method_5667())) {
            serverPlayer.method_7353(class_2561.method_43470("§cTenhle shop nepatří tobě."), true);
            serverPlayer.method_7346();
            return;
        }

        boolean changed = false;

        switch (slotId) {
            case 0 -> { serverPlayer.method_7346(); return; }
            // Delete returns before rebuild, so mustGet does not recreate the entry it just
            // removed.
            case 8 -> {
                data.remove(key);
                changed = true;
                serverPlayer.method_7353(class_2561.method_43470("§cChestShop smazán."), true);
                serverPlayer.method_7346();
                ChestShopFeature.forceRemoveHologram(serverPlayer.method_51469(), chestPosNormalized);
                return;
            }

            case 10 -> { e.allowSell = !e.allowSell; changed = true; }

            // BUY + / -
            case 13 -> { e.buyPrice += 1; changed = true; }
            case 14 -> { e.buyPrice += 10; changed = true; }
            case 15 -> { e.buyPrice += 100; changed = true; }
            // Decrements clamp at zero: buy 5 minus 10 gives 0, not -5.
            case 11 -> { e.buyPrice = Math.max(0, e.buyPrice - 1); changed = true; }
            case 20 -> { e.buyPrice = Math.max(0, e.buyPrice - 10); changed = true; }
            case 21 -> { e.buyPrice = Math.max(0, e.buyPrice - 100); changed = true; }

            // SELL + / -
            case 17 -> { e.sellPrice += 1; changed = true; }
            case 26 -> { e.sellPrice += 10; changed = true; }
            case 23 -> { e.sellPrice = Math.max(0, e.sellPrice - 1); changed = true; }
            case 24 -> { e.sellPrice = Math.max(0, e.sellPrice - 10); changed = true; }

            default -> {}
        }

        // These clamps also cover negative prices that came from saved data, since the increments
        // never check them.
        if (e.buyPrice < 0) e.buyPrice = 0;
        if (e.sellPrice < 0) e.sellPrice = 0;

        if (changed) {
            // put also calls method_80 on the store, which editing the entry's fields alone does
            // not.
            data.put(key, e);
            ChestShopFeature.ensureHologramUpToDate(serverPlayer.method_51469(), chestPosNormalized);
        }

        // Redraws on every grid click, even ones that change nothing, so labels always show the
        // current prices.
        rebuild();
        this.method_7623();
    }

    @Override public boolean method_7597(class_1657 player) { return true; }
    @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
}
