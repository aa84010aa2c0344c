// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its test cases name.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    private static class_4970.class_2251 settings() { return class_4970.class_2251.method_9637(); }

    private static <T extends class_2248> T register(String id, T block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block);
    }

    public static final class_2248 field_10124 = register("air", new class_2248(settings()));
    public static final class_2248 field_10340 = register("stone", new class_2248(settings()));
    public static final class_2248 field_10034 = register("chest", new class_2281(settings()));
    public static final class_2248 field_10380 = register("trapped_chest", new class_2531(settings()));
    public static final class_2248 field_16328 = register("barrel", new class_3708(settings()));
    public static final class_2248 field_10603 = register("shulker_box", new class_2480(settings()));
    /**
     * A plain block here, where the game uses its own ender chest class, so type checks on it
     * differ.
     */
    public static final class_2248 field_10443 = register("ender_chest", new class_2248(settings()));
    static {
        register("end_stone", new class_2248(settings()));
        register("red_bed", new class_2244(settings()));
        register("flower_pot", new class_2362(settings()));
        register("stone_slab", new class_2482(settings()));
        register("oak_door", new class_2323(settings()));
        register("oak_trapdoor", new class_2533(settings()));
        register("oak_fence_gate", new class_2349(settings()));
        register("lever", new class_2401(settings()));
        register("stone_button", new class_2269(settings()));
    }

    /** The block the End lightning trap looks for; the stand-in names it end_stone_bricks. */
    public static final class_2248 field_10107 = register("end_stone_bricks", new class_2248(settings()));
    /**
     * From here on these are plain blocks, while the game gives glass, cactus, fire, campfires,
     * powder snow and the berry bush their own block classes.
     */
    public static final class_2248 field_10033 = register("glass", new class_2248(settings()));
    public static final class_2248 field_10029 = register("cactus", new class_2248(settings()));
    public static final class_2248 field_10036 = register("fire", new class_2248(settings()));
    public static final class_2248 field_22089 = register("soul_fire", new class_2248(settings()));
    public static final class_2248 field_17350 = register("campfire", new class_2248(settings()));
    public static final class_2248 field_23860 = register("soul_campfire", new class_2248(settings()));
    public static final class_2248 field_27879 = register("powder_snow", new class_2248(settings()));
    public static final class_2248 field_16999 = register("sweet_berry_bush", new class_2248(settings()));
    /** Blocks RtpCommand avoids whose vanilla ids the stand-in does not claim: registered under their field names. */
    public static final class_2248 field_10092 = register("field_10092", new class_2248(settings()));
    public static final class_2248 field_10027 = register("field_10027", new class_2248(settings()));
    public static final class_2248 field_10613 = register("field_10613", new class_2248(settings()));
    public static final class_2248 field_10316 = register("field_10316", new class_2248(settings()));
}
