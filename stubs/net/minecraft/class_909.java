// Stand-in for Minecraft's MobEntityRenderer: poses the model for the entity's age and look, then says what it draws.
package net.minecraft;

public abstract class class_909<T extends class_1308, M extends class_583<T>> extends class_897<T> {
    protected final M model;

    public class_909(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    @Override
    public String render(T entity, float tickDelta) {
        model.method_17087(entity, 0, 0, entity.field_6012 + tickDelta, 0, entity.method_36455());
        return super.render(entity, tickDelta) + " pose " + model;
    }
}
