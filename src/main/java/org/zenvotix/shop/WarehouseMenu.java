/*
 * A six-row chest-style menu shows up to 54 warehouse rows, one per slot, above the player's 27
 * inventory slots and 9 hotbar slots. loadFromItems fills the slots and records each row's
 * database id and full amount in arrays indexed by the same slot number. A pickup or quick-move
 * click on a filled warehouse slot, on the server, gives the whole amount in stacks of at most 64
 * and drops what does not fit. It then empties the slot, zeroes its id and marks the row claimed.
 * Quick-move transfer returns nothing and double-click gathering skips the warehouse container, so
 * items leave it only through that claim.
 */
package org.zenvotix.shop;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

import org.zenvotix.Main;

public class WarehouseMenu extends class_1703 {

    public static final int ROWS = 6;
    /**
     * 6 rows of 9 give 54 warehouse slots, which are also the first 54 menu slot indices.
     */
    public static final int SLOTS = ROWS * 9;

    /**
     * Stays null until WarehouseMenus.init assigns it, and the constructor passes it to the
     * superclass.
     */
    public static class_3917<WarehouseMenu> TYPE;

    private final class_1263 container;

    /**
     * dbIds[i] is the row id shown in warehouse slot i. A value of 0 marks an empty or already
     * claimed slot, and clicks on it do nothing.
     */
    private final long[] dbIds;

    /** amounts[i] is the whole amount of the row in container slot i, which may exceed the 64 shown. */
    private final int[] amounts;

    public WarehouseMenu(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, new class_1277(SLOTS));
    }

    public WarehouseMenu(int syncId, class_1661 playerInventory, class_1263 container) {

        super(TYPE, syncId);

        method_17359(container, SLOTS);

        this.container = container;
        this.dbIds = new long[SLOTS];
        this.amounts = new int[SLOTS];

        // Paired with the container close call in method_7595, so the container sees both the open
        // and the close of this menu.
        container.method_5435(playerInventory.field_7546);

        // Warehouse slots are added first, so menu index i is container slot i, and method_7593
        // relies on that when it tests slotIndex < SLOTS. Example: index 10 is row 1, col 1, at x
        // = 8 + 18 = 26, y = 18 + 18 = 36.
        int index = 0;
        int startX = 8;
        int startY = 18;

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                int x = startX + col * 18;
                int y = startY + row * 18;
                this.method_7621(new class_1735(container, index, x, y));
                index++;
            }
        }

        // invY = 18 + 6 * 18 + 14 = 140, which leaves a 14-pixel gap below the warehouse grid.
        int invY = startY + ROWS * 18 + 14;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = startX + col * 18;
                int y = invY + row * 18;
                // Player inventory indices 9 to 35 are the main rows and become menu slots 54 to
                // 80.
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, x, y));
            }
        }

        // hotbarY = 140 + 58 = 198. Inventory indices 0 to 8 become menu slots 81 to 89.
        int hotbarY = invY + 58;

        for (int col = 0; col < 9; col++) {
            int x = startX + col * 18;
            this.method_7621(new class_1735(playerInventory, col, x, hotbarY));
        }
    }

    public void loadFromItems(List<ItemShopWarehouse.WarehouseItem> items) {
        // Ids and stacks are reset before loading. amounts is not cleared, but a slot's amount is
        // rewritten whenever its id is set, and a claim needs a nonzero id.
        Arrays.fill(dbIds, 0L);

        for (int i = 0; i < container.method_5439(); i++) {
            container.method_5447(i, class_1799.field_8037);
        }

        // slot advances only when a row is placed, so rows that are skipped or fail leave no gaps.
        int slot = 0;

        for (ItemShopWarehouse.WarehouseItem warehouseItem : items) {
            // Rows past the 54th are not shown and are not claimed from this menu.
            if (slot >= SLOTS) {
                Main.LOGGER.warn("WarehouseMenu: více než {} položek ve skladu, další se nezobrazí.", SLOTS);
                break;
            }

            try {
                String itemId = warehouseItem.itemId();
                int amount = warehouseItem.amount();

                if (amount <= 0) {
                    Main.LOGGER.warn("WarehouseMenu: řádek id={} má amount <= 0, přeskočeno.", warehouseItem.id());
                    continue;
                }

                // Each slot shows at most 64, whatever the row's amount; a claim gives the whole amount.
                if (amount > 64) {
                    Main.LOGGER.warn("WarehouseMenu: řádek id={} má amount {}, ořezávám na 64.", warehouseItem.id(), amount);
                    amount = 64;
                }

                // A malformed id throws and lands in the catch below. A well-formed but unknown id
                // yields null from the registry lookup and is skipped.
                class_2960 resourceLocation = class_2960.method_60654(itemId);

                class_1792 item = class_7923.field_41178.method_17966(resourceLocation).orElse(null);
                if (item == null) {
                    Main.LOGGER.warn("WarehouseMenu: neznámý item_id '{}' (DB id={}), přeskočeno.", itemId, warehouseItem.id());
                    continue;
                }

                class_1799 stack = new class_1799(item, amount);

                container.method_5447(slot, stack);
                dbIds[slot] = warehouseItem.id();
                // The uncapped amount is kept: a row of 150 shows 64 in the slot but stores 150
                // here.
                amounts[slot] = warehouseItem.amount();

                slot++;
            } catch (Exception e) {
                Main.LOGGER.error("WarehouseMenu: chyba při zpracování řádku id={} (item_id={})",
                        warehouseItem.id(), warehouseItem.itemId(), e);
            }
        }
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        this.container.method_5432(player);
    }

    /** A double-click gathers only from the player's own slots: warehouse stacks leave through a claim alone. */
    @Override
    public boolean method_7613(class_1799 stack, class_1735 slot) {
        return slot.field_7871 != this.container && super.method_7613(stack, slot);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Quick-move transfer always yields an empty stack, so shift-clicks on the player's own
        // slots move nothing. Shift-clicks on warehouse slots are handled in method_7593 before
        // reaching here.
        return class_1799.field_8037;
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 clickType, class_1657 player) {
        // Negative indices and the player's slots (54 to 89) keep the default click handling.
        if (slotIndex < 0 || slotIndex >= SLOTS) {
            super.method_7593(slotIndex, button, clickType, player);
            return;
        }

        // Warehouse slots only react to pickup and quick-move clicks; everything else is ignored.
        if (clickType == class_1713.field_7790 || clickType == class_1713.field_7794) {
            long dbId = dbIds[slotIndex];
            class_1799 stackInSlot = container.method_5438(slotIndex);

            // A zero id or an empty stack means the slot is unused or already claimed.
            if (dbId <= 0 || stackInSlot.method_7960()) {
                return;
            }

            // The claim runs only on the server and only for a server player, and on the client
            // this branch leaves the slot untouched.
            if (!player.method_37908().field_9236 && player instanceof class_3222 serverPlayer) {

                // The row's whole amount is given, in stacks of at most 64 like the one shown.
                for (int left = amounts[slotIndex]; left > 0; left -= 64) {
                    // Each pass copies the shown item with a new count: an amount of 150 gives 64,
                    // then 64, then 22.
                    class_1799 toGive = stackInSlot.method_46651(Math.min(left, 64));
                    boolean added = serverPlayer.method_31548().method_7394(toGive);

                    if (!added) {
                        // A stack that the inventory does not fully take is dropped at the player.
                        player.method_7328(toGive, false);
                    }
                }

                // The slot and its id are cleared before the claim is recorded, so a repeated
                // click on this slot returns at the zero-id check.
                container.method_5447(slotIndex, class_1799.field_8037);
                dbIds[slotIndex] = 0L;

                ItemShopWarehouse.markItemClaimed(dbId);
            }

            // Returning without calling super keeps the default pickup from moving the warehouse
            // stack onto the cursor.
            return;
        }
    }
}
