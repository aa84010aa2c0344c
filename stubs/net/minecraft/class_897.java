// Stand-in for Minecraft's EntityRenderer: draws nothing, it says what it would draw.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 context) {}

    public abstract class_2960 method_3931(T entity);

    /** One frame of the entity: what the renderer would draw. */
    public String render(T entity, float tickDelta) { return "texture " + method_3931(entity); }
}
