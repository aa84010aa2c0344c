// Stand-in for Minecraft's FeatureFlags.
package net.minecraft;

public final class class_7701 {
    private class_7701() {}
    /**
     * Both fields share one set that holds no flags, whereas the game's feature sets carry flag
     * bits.
     */
    public static final class_7699 field_40182 = new class_7699();
    public static final class_7699 field_40183 = field_40182;
}
