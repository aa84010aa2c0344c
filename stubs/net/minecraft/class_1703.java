// Stand-in for Minecraft's ScreenHandler: slots, the cursor stack and the game's click rules.
package net.minecraft;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    public final int field_7763;
    private final class_3917<?> type;
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) { this.type = type; this.field_7763 = syncId; }

    protected static void method_17359(class_1263 inventory, int expected) {
        if (inventory.method_5439() < expected) throw new IllegalArgumentException("Container size " + inventory.method_5439() + " is smaller than expected " + expected);
    }

    public class_3917<?> method_17358() { return type; }
    public abstract boolean method_7597(class_1657 player);
    public abstract class_1799 method_7601(class_1657 player, int slot);

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public boolean method_7613(class_1799 stack, class_1735 slot) { return true; }
    public boolean method_7615(class_1735 slot) { return true; }
    public class_1735 method_7611(int index) { return field_7761.get(index); }
    public class_1799 method_34255() { return cursor; }
    public void method_34254(class_1799 stack) { cursor = stack; }
    /**
     * Does nothing here, unlike the game, which sends changed slots to the player.
     */
    public void method_7623() {}

    public void method_7595(class_1657 player) {
        if (!cursor.method_7960()) player.method_31548().method_7398(cursor);
        cursor = class_1799.field_8037;
    }

    /** Moves the stack into slots [start, end), merging first, as the game's quick-move helper does. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - k : start + k);
                class_1799 s = slot.method_7677();
                if (pass == 0 && !s.method_7960() && class_1799.method_31577(s, stack)) {
                    int n = Math.min(stack.method_7947(), slot.method_7676(s) - s.method_7947());
                    if (n > 0) { s.method_7933(n); stack.method_7934(n); slot.method_7668(); moved = true; }
                } else if (pass == 1 && s.method_7960() && slot.method_7680(stack)) {
                    // Keeps filling empty slots while the stack lasts, where the game fills one
                    // empty slot and stops.
                    slot.method_7673(stack.method_7971(slot.method_7676(stack)));
                    moved = true;
                }
            }
        }
        return moved;
    }

    public void method_7593(int index, int button, class_1713 action, class_1657 player) {
        // A click outside the window does nothing here, unlike the game, which drops the cursor
        // stack on such a click.
        if (index < 0 || index >= field_7761.size()) return;
        class_1735 slot = field_7761.get(index);
        class_1799 inSlot = slot.method_7677();
        switch (action) {
            case field_7790 -> {
                if (cursor.method_7960()) {
                    if (inSlot.method_7960() || !slot.method_7674(player)) return;
                    int n = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
                    cursor = slot.method_7671(n);
                    slot.method_7667(player, cursor);
                } else if (inSlot.method_7960()) {
                    if (!slot.method_7680(cursor)) return;
                    int n = Math.min(button == 0 ? cursor.method_7947() : 1, slot.method_7676(cursor));
                    slot.method_7673(cursor.method_7971(n));
                } else if (class_1799.method_31577(inSlot, cursor)) {
                    if (!slot.method_7680(cursor)) return;
                    int n = Math.min(button == 0 ? cursor.method_7947() : 1, slot.method_7676(inSlot) - inSlot.method_7947());
                    if (n > 0) { inSlot.method_7933(n); cursor.method_7934(n); slot.method_7668(); }
                } else if (slot.method_7680(cursor) && slot.method_7674(player)) {
                    class_1799 taken = inSlot;
                    slot.method_7673(cursor);
                    cursor = taken;
                }
                if (cursor.method_7960()) cursor = class_1799.field_8037;
            }
            case field_7794 -> {
                if (!slot.method_7674(player)) return;
                class_1799 moved = method_7601(player, index);
                while (!moved.method_7960() && class_1799.method_31577(slot.method_7677(), moved)) moved = method_7601(player, index);
            }
            case field_7791 -> {
                class_1661 inv = player.method_31548();
                class_1799 hotbar = inv.method_5438(button);
                if (!inSlot.method_7960() && !slot.method_7674(player)) return;
                if (!hotbar.method_7960() && !slot.method_7680(hotbar)) return;
                inv.method_5447(button, inSlot);
                slot.method_7673(hotbar);
            }
            case field_7793 -> {
                // double-click: gathers stacks like the cursor's onto it from the first (or last) slot on, partial stacks before full ones
                if (cursor.method_7960() || (!inSlot.method_7960() && slot.method_7674(player))) return;
                for (int pass = 0; pass < 2; pass++) {
                    for (int k = 0; k < field_7761.size() && cursor.method_7947() < cursor.method_7914(); k++) {
                        class_1735 s = field_7761.get(button == 0 ? k : field_7761.size() - 1 - k);
                        class_1799 st = s.method_7677();
                        if (st.method_7960() || !class_1799.method_31577(st, cursor) || !s.method_7674(player) || !method_7613(cursor, s)) continue;
                        if (pass == 0 && st.method_7947() == st.method_7914()) continue;
                        cursor.method_7933(s.method_7671(Math.min(st.method_7947(), cursor.method_7914() - cursor.method_7947())).method_7947());
                    }
                }
            }
            // The three remaining action kinds do nothing here, unlike the game, which handles
            // each.
            default -> {}
        }
    }
}
