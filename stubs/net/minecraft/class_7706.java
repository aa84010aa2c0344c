// Stand-in for Minecraft's ItemGroups: the vanilla tabs mods add entries to.
package net.minecraft;

public final class class_7706 {
    private class_7706() {}

    private static class_5321<class_1761> register(String id) {
        class_2960 key = class_2960.method_60655("minecraft", id);
        // Both tabs get the top row's first column, no icon and no items, unlike the game, whose
        // tabs each have their own slot, icon and entries.
        class_2378.method_10230(class_7923.field_44687, key, class_1761.method_47307(class_1761.class_7915.field_41049, 0).method_47321(class_2561.method_43471("itemGroup." + id)).method_47324());
        return class_5321.method_29179(class_5321.method_29180(class_2960.method_60655("minecraft", "item_group")), key);
    }

    public static final class_5321<class_1761> field_41061 = register("food_and_drink");
    public static final class_5321<class_1761> field_41060 = register("tools_and_utilities");
}
