// Stand-in for Minecraft's Inventory.
package net.minecraft;

public interface class_1263 {
    int method_5439();
    class_1799 method_5438(int slot);
    void method_5447(int slot, class_1799 stack);

    default class_1799 method_5434(int slot, int amount) {
        class_1799 s = method_5438(slot);
        if (s.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 split = s.method_7971(amount);
        if (s.method_7960()) method_5447(slot, class_1799.field_8037);
        method_5431();
        return split;
    }

    default class_1799 method_5441(int slot) {
        class_1799 s = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return s;
    }

    /**
     * A no-op default here; Minecraft's Inventory leaves markDirty to each implementation.
     */
    default void method_5431() {}
    default void method_5435(class_1657 player) {}
    default void method_5432(class_1657 player) {}
    default int method_5444() { return 99; }
    /**
     * Allows every player; Minecraft's Inventory has no default for this.
     */
    default boolean method_5443(class_1657 player) { return true; }

    default boolean method_5442() {
        for (int i = 0; i < method_5439(); i++) if (!method_5438(i).method_7960()) return false;
        return true;
    }

    default void method_5448() { for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037); }
}
