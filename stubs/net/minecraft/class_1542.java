// Stand-in for Minecraft's ItemEntity: a dropped stack lying in the world.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.ITEM, world);
        this.stack = stack;
        method_5814(x, y, z);
    }

    public class_1799 method_6983() { return stack; }
    public void method_6988() {}
    public void method_35190() {}

    @Override public class_2561 method_5477() { return class_2561.method_43470("item " + stack); }
}
