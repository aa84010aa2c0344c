// Stand-in for Minecraft's EntityModel: poses its parts for an entity each frame.
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public abstract void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch);
}
