// Stand-in for Minecraft's ItemRenderer: records each item drawn in the world and where (relative to the camera).
package net.minecraft;

public class class_918 {
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices, class_4597 consumers, class_1937 world, int seed) {
        consumers.drawn().add("item " + stack + " (" + mode + ") at " + matrices.position());
    }
}
