// Stand-in for Minecraft's ShapeContext.
package net.minecraft;

public interface class_3726 {
    static class_3726 method_16194(class_1297 entity) { return new class_3727(entity); }
}
