package org.zenvotix.item;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_2561;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Opens a 54-slot view: the player's ender chest plus an equally sized store kept inside this
 * satchel stack.
 */
public class EnderSatchelItem extends class_1792 {
    public EnderSatchelItem(class_1792.class_1793 props) {
        super(props.method_7889(1));
    }

    @Override public class_1839 method_7853(class_1799 stack) { return class_1839.field_8952; }
    @Override public int method_7881(class_1799 stack, class_1309 user) { return 1; }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The menu is opened only on the server. The client just reports the result.
        if (!world.field_9236) {
            int lockedInvSlot = getLockedInventorySlot(player, hand);
            player.method_17355(new SatchelMenuProvider(player, stack, lockedInvSlot));
        }
        // The second argument is the client flag, the same as in the food items' use.
        return class_1271.method_29237(stack, world.field_9236);
    }

    /**
     * Returns the held hotbar index, or 40, the off-hand's inventory index, for the other hand.
     */
    private static int getLockedInventorySlot(class_1657 player, class_1268 hand) {
        // Lock the selected hotbar slot for the main hand, the off-hand slot (inventory 40) otherwise.
        if (hand == class_1268.field_5808) {
            return player.method_31548().field_7545; // 0..8
        }
        return 40;
    }

    /**
     * Keeps the exact satchel stack that was used, because SatchelContainer writes the extra slots
     * back into that same object.
     */
    private static class SatchelMenuProvider implements class_3908 {
        private final class_1657 player;
        private final class_1799 satchelStack;
        private final int lockedInvSlot; // inventory index (0..8 hotbar, 40 off-hand), -1 if none

        SatchelMenuProvider(class_1657 player, class_1799 satchelStack, int lockedInvSlot) {
            this.player = player;
            this.satchelStack = satchelStack;
            this.lockedInvSlot = lockedInvSlot;
        }

        @Override
        public class_2561 method_5476() {
            // Reuses the ender chest translation key, so the screen carries the ender chest title.
            return class_2561.method_43471("container.enderchest");
        }

        @Override
        public class_1703 createMenu(int syncId, class_1661 inv, class_1657 player) {
            class_1263 ender = player.method_7274();
            // The player passed to createMenu supplies the ender chest. The satchel stack comes
            // from the one captured at use time.
            class_1263 combined = new SatchelContainer(ender, satchelStack);
            return new EnderSatchelMenu(syncId, inv, combined, lockedInvSlot);
        }
    }

    /**
     * Slot order is fixed: 0..53 container, 54..80 main inventory, 81..89 hotbar.
     * computeLockedMenuSlot and method_7601 both depend on this order.
     */
    private static class EnderSatchelMenu extends class_1703 {
        private static final int CONTAINER_COLUMNS = 9;
        private static final int CONTAINER_ROWS = 6;
        private static final int CONTAINER_SLOTS = CONTAINER_COLUMNS * CONTAINER_ROWS; // 54
        private static final int PLAYER_INV_SLOTS = 9 * 3; // 27

        private final class_1263 container;

        // Menu slot index corresponding to inventory hotbar slot (0..8)
        // -1 if not available/needed
        private final int lockedMenuSlot;

        // Hotbar or off-hand slot that must not be touched by a SWAP click (its button id equals the slot index)
        private final int lockedHotbarSlot; // 0..8, 40, or -1

        /**
         * The container must expose at least 54 slots. With a 27-slot ender chest the
         * SatchelContainer gives exactly 27 + 27 = 54.
         */
        EnderSatchelMenu(int syncId, class_1661 playerInv, class_1263 container, int lockedInvSlot) {
            super(class_3917.field_17327, syncId);
            this.container = container;

            // Container top area (54): ender chest slots + satchel slots
            for (int row = 0; row < CONTAINER_ROWS; row++) {
                for (int col = 0; col < CONTAINER_COLUMNS; col++) {
                    int idx = col + row * CONTAINER_COLUMNS; // 0..53
                    // Slots are 18 px apart. Column 8 sits at x = 8 + 8*18 = 152, and row 5 at y =
                    // 18 + 5*18 = 108.
                    this.method_7621(new class_1735(container, idx, 8 + col * 18, 18 + row * 18));
                }
            }

            // Player main inventory (27)
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    int invIdx = col + row * 9 + 9; // 9..35
                    this.method_7621(new class_1735(playerInv, invIdx, 8 + col * 18, 140 + row * 18));
                }
            }

            // Hotbar (9)
            for (int col = 0; col < 9; col++) {
                // The hotbar sits at y 198, below the main rows at 140, 158 and 176.
                this.method_7621(new class_1735(playerInv, col, 8 + col * 18, 198)); // inv 0..8
            }

            // Compute menu slot index for the locked hotbar slot
            this.lockedMenuSlot = computeLockedMenuSlot(lockedInvSlot);

            // Also map inventory index (0..8, 40) -> swap button id is itself (inventory slots 0..8 are hotbar, 40 the off-hand)
            this.lockedHotbarSlot = (lockedInvSlot >= 0 && lockedInvSlot <= 8) || lockedInvSlot == 40 ? lockedInvSlot : -1;
        }

        /**
         * Maps an inventory index to its menu slot. For example, hotbar 3 maps to 81 + 3 = 84, and
         * inventory 20 maps to 54 + 11 = 65.
         */
        private static int computeLockedMenuSlot(int lockedInvSlot) {
            if (lockedInvSlot < 0) return -1;

            if (lockedInvSlot >= 0 && lockedInvSlot <= 8) {
                // hotbar -> menu slots 81..89
                return 81 + lockedInvSlot;
            }

            if (lockedInvSlot >= 9 && lockedInvSlot <= 35) {
                // main inventory -> menu slots 54..80
                return 54 + (lockedInvSlot - 9);
            }

            return -1; // inv slot 36..39 are armor in Java inventory, 40 the off-hand; ignore
        }

        private boolean isLockedSlotId(int slotId) {
            return this.lockedMenuSlot >= 0 && slotId == this.lockedMenuSlot;
        }

        /**
         * For a SWAP click the button is the hotbar index (40 for the off-hand key), so this catches
         * swaps that reach the satchel's slot from any clicked slot.
         */
        private boolean isLockedBySwapButton(int button, class_1713 clickType) {
            return clickType == class_1713.field_7791 && this.lockedHotbarSlot >= 0 && button == this.lockedHotbarSlot;
        }

        /**
         * Main gate for normal clicks + shift clicks + swap.
         */
        @Override
        public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {

            // If the click targets the locked slot -> block
            if (slotId >= 0) {
                // Both branches apply the swap check, so a SWAP into the satchel's hotbar slot is
                // refused whatever slotId says. This keeps the satchel in place while the menu is
                // open.
                if (isLockedSlotId(slotId)) return;

                // If it's a swap (number-key swap / offhand swap), block if it targets the locked slot indirectly
                if (isLockedBySwapButton(button, clickType)) return;
            } else {
                // slotId < 0 is special (dragging/out-of-bounds). Still block if swap tries to touch locked slot.
                if (isLockedBySwapButton(button, clickType)) return;
            }

            super.method_7593(slotId, button, clickType, player);
        }

        @Override
        public boolean method_7613(class_1799 carried, class_1735 slot) {
            // The size check guards the get call. With 90 slots, menu indexes 81..89 always pass.
            if (lockedMenuSlot >= 0 && this.field_7761.size() > lockedMenuSlot && slot == this.field_7761.get(lockedMenuSlot)) {
                return false;
            }
            return super.method_7613(carried, slot);
        }

        /**
         * Same lock as method_7613, applied to the other slot test.
         */
        @Override
        public boolean method_7615(class_1735 slot) {
            if (lockedMenuSlot >= 0 && this.field_7761.size() > lockedMenuSlot && slot == this.field_7761.get(lockedMenuSlot)) {
                return false;
            }
            return super.method_7615(slot);
        }

        /**
         * Shift-click transfer. It moves between the container range 0..53 and the player range
         * 54..89, and never within one range.
         */
        @Override
        public class_1799 method_7601(class_1657 player, int index) {
            // If someone attempts to touch the locked slot in any way, do nothing
            if (isLockedSlotId(index)) return class_1799.field_8037;

            class_1735 slot = this.field_7761.get(index);
            if (!slot.method_7681()) {
                return class_1799.field_8037;
            }

            class_1799 original = slot.method_7677();
            // The copy is taken before merging, so the return value is the stack as it stood
            // before the move. An empty return means nothing moved.
            class_1799 moved = original.method_7972();

            final int PLAYER_SLOTS = 36; // 27 inv + 9 hotbar
            final int TOTAL_SLOTS = CONTAINER_SLOTS + PLAYER_SLOTS; // 90

            if (index < CONTAINER_SLOTS) {
                // Container -> Player (may move into the locked hotbar slot)
                if (!this.method_7616(original, CONTAINER_SLOTS, TOTAL_SLOTS, true)) {
                    return class_1799.field_8037;
                }
            } else {
                // Player -> Container
                if (!this.method_7616(original, 0, CONTAINER_SLOTS, false)) {
                    return class_1799.field_8037;
                }
            }

            // Whatever the merge left behind decides whether the source slot is emptied or just
            // marked changed.
            if (original.method_7960()) {
                slot.method_53512(class_1799.field_8037);
            } else {
                slot.method_7668();
            }

            return moved;
        }

        /**
         * The menu stays valid regardless of where the player is, because no block backs it.
         */
        @Override public boolean method_7597(class_1657 player) { return true; }

        @Override
        public void method_7595(class_1657 player) {
            // The close handling runs first, then method_5431 saves both the ender chest and the
            // satchel contents.
            super.method_7595(player);
            // Save ender chest when closing.
            container.method_5431();
        }
    }

    /**
     * Inventory wrapper:
     * - first N slots map to real Ender Chest (N = 27 in vanilla)
     * - extra slots stored inside the Satchel stack via its container data component
     */
    private static class SatchelContainer implements class_1263 {
        /**
         * The ender part is delegated live. The extra part is an in-memory copy that every change
         * writes back to satchelStack at once.
         */
        private final class_1263 enderChest;
        private final class_1799 satchelStack;
        private final class_2371<class_1799> extraSlots;

        SatchelContainer(class_1263 enderChest, class_1799 satchelStack) {
            this.enderChest = enderChest;
            this.satchelStack = satchelStack;

            // Extra slots match the ender chest size, so the total is twice that: 54 when the base
            // is 27.
            int baseSize = enderChest.method_5439(); // usually 27
            this.extraSlots = class_2371.method_10213(baseSize, class_1799.field_8037);

            loadExtra();
        }

        /**
         * Clears first, so a stack without stored contents opens with every extra slot empty.
         */
        private void loadExtra() {
            // reset
            for (int i = 0; i < extraSlots.size(); i++) extraSlots.set(i, class_1799.field_8037);

            class_9288 contents = satchelStack.method_57824(class_9334.field_49622);
            if (contents == null) return;

            contents.method_57492(extraSlots);
        }

        private void saveExtra() {
            class_9288 contents = class_9288.method_57493(extraSlots);
            satchelStack.method_57379(class_9334.field_49622, contents);
        }

        /**
         * Indexes below the ender size go to the ender chest. The rest are offset by that size, so
         * index 30 with a base of 27 becomes extra slot 3.
         */
        private boolean isEnderSlot(int index) {
            return index < enderChest.method_5439();
        }

        private int extraIndex(int index) {
            return index - enderChest.method_5439();
        }

        @Override
        public int method_5439() {
            return enderChest.method_5439() + extraSlots.size();
        }

        @Override
        public boolean method_5442() {
            for (int i = 0; i < method_5439(); i++) {
                if (!method_5438(i).method_7960()) return false;
            }
            return true;
        }

        /**
         * Out-of-range indexes return the empty stack instead of throwing.
         */
        @Override
        public class_1799 method_5438(int index) {
            if (isEnderSlot(index)) {
                return enderChest.method_5438(index);
            }
            int ei = extraIndex(index);
            if (ei >= 0 && ei < extraSlots.size()) {
                return extraSlots.get(ei);
            }
            return class_1799.field_8037;
        }

        @Override
        public class_1799 method_5434(int index, int count) {
            if (isEnderSlot(index)) {
                return enderChest.method_5434(index, count);
            }
            int ei = extraIndex(index);
            if (ei >= 0 && ei < extraSlots.size()) {
                class_1799 stack = extraSlots.get(ei);
                if (stack.method_7960()) return class_1799.field_8037;

                class_1799 result;
                // If count covers the whole stack, the stack itself is handed out and the slot
                // emptied. Otherwise count items are split off.
                if (stack.method_7947() <= count) {
                    result = stack;
                    extraSlots.set(ei, class_1799.field_8037);
                } else {
                    result = stack.method_7971(count);
                }
                // Saved after every change, so the satchel stack never lags behind the open view.
                saveExtra();
                return result;
            }
            return class_1799.field_8037;
        }

        @Override
        public class_1799 method_5441(int index) {
            if (isEnderSlot(index)) {
                return enderChest.method_5441(index);
            }
            int ei = extraIndex(index);
            if (ei >= 0 && ei < extraSlots.size()) {
                class_1799 stack = extraSlots.get(ei);
                if (stack.method_7960()) return class_1799.field_8037;
                extraSlots.set(ei, class_1799.field_8037);
                saveExtra();
                return stack;
            }
            return class_1799.field_8037;
        }

        /**
         * Indexes past the extra range are silently ignored.
         */
        @Override
        public void method_5447(int index, class_1799 stack) {
            if (isEnderSlot(index)) {
                enderChest.method_5447(index, stack);
                return;
            }
            int ei = extraIndex(index);
            if (ei >= 0 && ei < extraSlots.size()) {
                extraSlots.set(ei, stack);
                saveExtra();
            }
        }

        /**
         * The stack limit comes from the ender chest for both halves.
         */
        @Override public int method_5444() { return enderChest.method_5444(); }

        @Override
        public void method_5431() {
            enderChest.method_5431();
            saveExtra();
        }

        @Override public boolean method_5443(class_1657 player) { return true; }

        /**
         * Clears both halves and persists the emptied extra slots.
         */
        @Override
        public void method_5448() {
            enderChest.method_5448();
            for (int i = 0; i < extraSlots.size(); i++) extraSlots.set(i, class_1799.field_8037);
            saveExtra();
        }
    }
}
