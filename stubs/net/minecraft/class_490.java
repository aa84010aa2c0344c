// Stand-in for Minecraft's InventoryScreen: its entity preview drawing.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class class_490 {
    private class_490() {}

    public static void method_48472(class_332 context, float x, float y, float size, Vector3f offset, Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        // Records a line with the entity's name and skin instead of rendering the entity as the
        // game does.
        context.record("entity " + entity.method_5820() + (entity instanceof class_742 p ? " skin " + p.method_52814() : ""), (int) x, (int) y);
    }
}
