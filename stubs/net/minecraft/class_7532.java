// Stand-in for Minecraft's PlayerSkinDrawer: draws the face of a skin texture.
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    public static void method_44443(class_332 context, class_2960 texture, int x, int y, int size) {
        context.record("face of " + texture + " (" + size + "px)", x, y);
    }
}
