// Stand-in for Minecraft's TrackedDataHandlerRegistry.
package net.minecraft;

/**
 * These handlers are empty markers, unlike the game's, which also encode values for syncing.
 */
public final class class_2943 {
    private class_2943() {}
    public static final class_2941<Byte> field_13319 = new class_2941<>() {};
    public static final class_2941<Integer> field_13327 = new class_2941<>() {};
    public static final class_2941<Boolean> field_13323 = new class_2941<>() {};
}
