// Stand-in for Minecraft's Items: a block item for every block, and the vanilla items test cases use.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), item);
    }

    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));

    static {
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            if (!id.method_12832().equals("air")) class_2378.method_10230(class_7923.field_41178, id, new class_1747(block, new class_1792.class_1793()));
        }
        for (String id : new String[]{"bucket", "water_bucket", "lava_bucket", "powder_snow_bucket", "flint_and_steel", "fire_charge"}) {
            register(id, new class_1792(new class_1792.class_1793().method_7889(id.equals("fire_charge") ? 64 : 1)));
        }
        register("diamond", new class_1792(new class_1792.class_1793()));
        register("stick", new class_1792(new class_1792.class_1793()));
    }
}
