// Stand-in for Minecraft's ParticleTypes.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}
    /**
     * Unlike the game's particle ids, the first two ids here are built from their field names.
     */
    public static final class_2400 field_11207 = new class_2400("minecraft:field_11207");
    public static final class_2400 field_11214 = new class_2400("minecraft:field_11214");
    public static final class_2400 field_11224 = new class_2400("minecraft:note");
}
