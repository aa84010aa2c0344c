// Stand-in for Minecraft's PlayerInventory: 36 main slots (0-8 hotbar), 4 armor, 1 off-hand.
package net.minecraft;

import java.util.List;

public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    public final class_1657 field_7546;
    public int field_7545;

    public class_1661(class_1657 player) { this.field_7546 = player; }

    private List<class_2371<class_1799>> parts() { return List.of(field_7547, field_7548, field_7544); }

    @Override public int method_5439() { return 41; }

    @Override
    public class_1799 method_5438(int slot) {
        for (class_2371<class_1799> part : parts()) {
            if (slot < part.size()) return part.get(slot);
            slot -= part.size();
        }
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        for (class_2371<class_1799> part : parts()) {
            if (slot < part.size()) { part.set(slot, stack); return; }
            slot -= part.size();
        }
    }

    public class_1799 method_7391() { return field_7547.get(field_7545); }

    /** Merges into matching stacks, then fills empty main slots; the given stack shrinks by what went in. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Merging walks the main slots in index order only, where the game first tries the
        // selected slot and the off-hand.
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < 36 && !stack.method_7960(); i++) {
                class_1799 s = field_7547.get(i);
                if (pass == 0 && !s.method_7960() && class_1799.method_31577(s, stack)) {
                    int n = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                    s.method_7933(n);
                    stack.method_7934(n);
                } else if (pass == 1 && s.method_7960()) {
                    field_7547.set(i, stack.method_7971(Math.min(stack.method_7947(), stack.method_7914())));
                }
            }
        }
        return stack.method_7960();
    }

    /** Inserts what fits and drops the rest at the player's feet. */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960()) field_7546.method_7328(stack, false);
    }
}
