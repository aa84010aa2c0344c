// Stand-in for Minecraft's Items: a block item for every block, and the vanilla items test cases use.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), item);
    }

    /**
     * Air is a plain item here, where the game uses its air block item class.
     */
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));

    static {
        // Each block already in the block registry when this runs gets a block item. So blocks
        // such as fire or powder snow, which have no item in the game, can get one here.
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            if (!id.method_12832().equals("air")) class_2378.method_10230(class_7923.field_41178, id, new class_1747(block, new class_1792.class_1793()));
        }
        // Plain items stand in for the game's bucket, flint and steel and fire charge classes, so
        // type checks on them fail. The empty bucket also stacks to 1 here instead of 16.
        for (String id : new String[]{"bucket", "water_bucket", "lava_bucket", "powder_snow_bucket", "flint_and_steel", "fire_charge"}) {
            register(id, new class_1792(new class_1792.class_1793().method_7889(id.equals("fire_charge") ? 64 : 1)));
        }
        register("stick", new class_1792(new class_1792.class_1793()));
    }

    public static final class_1792 field_8477 = register("diamond", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8695 = register("gold_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8687 = register("emerald", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8077 = register("barrier", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8407 = register("paper", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8448 = register("name_tag", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8529 = register("book", new class_1792(new class_1792.class_1793()));
    /** Menu icons whose vanilla ids the stand-in does not claim: registered under their field names. */
    public static final class_1792 field_20404 = register("field_20404", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8361 = register("field_8361", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8107 = register("field_8107", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8145 = register("field_8145", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8187 = register("field_8187", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8281 = register("field_8281", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8494 = register("field_8494", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8603 = register("field_8603", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8662 = register("field_8662", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8713 = register("field_8713", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8879 = register("field_8879", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8895 = register("field_8895", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8378 = register("field_8378", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8777 = register("field_8777", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8157 = register("field_8157", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8871 = register("field_8871", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8725 = register("field_8725", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8137 = register("field_8137", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8557 = register("field_8557", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8865 = register("field_8865", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8656 = register("field_8656", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8581 = register("field_8581", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8131 = register("field_8131", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8298 = register("field_8298", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8857 = register("field_8857", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8575 = register("field_8575", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8251 = register("field_8251", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8660 = register("field_8660", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8634 = register("field_8634", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_27063 = register("field_27063", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8397 = register("field_8397", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8371 = register("field_8371", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8106 = register("field_8106", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8295 = register("field_8295", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8463 = register("field_8463", new class_1792(new class_1792.class_1793()));
}
