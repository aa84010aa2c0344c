// Stand-in for Minecraft's MobEntity: goals, persistence, default attributes.
package net.minecraft;

public class class_1308 extends class_1309 {
    public final class_1355 field_6201 = new class_1355();
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        method_5959();
    }

    protected void method_5959() {}
    public void method_5971() { persistent = true; }
    public boolean method_5947() { return persistent; }

    public static class_5132.class_5133 method_26828() {
        // Sets just two attributes, unlike the game, whose builder also carries every
        // living-entity attribute.
        return new class_5132.class_5133().method_26868(class_5134.field_23716, 20).method_26868(class_5134.field_23719, 0.7);
    }
}
