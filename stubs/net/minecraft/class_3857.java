// Stand-in for Minecraft's ThrownItemEntity: a projectile that shows the item it was thrown as.
package net.minecraft;

public abstract class class_3857 extends class_1676 {
    private class_1799 stack = class_1799.field_8037;

    protected class_3857(class_1299<?> type, class_1937 world) { super(type, world); }

    public void method_16940(class_1799 stack) { this.stack = stack; }
    public class_1799 method_7495() { return stack; }
}
