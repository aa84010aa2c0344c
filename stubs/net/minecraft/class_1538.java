// Stand-in for Minecraft's LightningEntity: strikes where it spawns and is gone two ticks later.
package net.minecraft;

public class class_1538 extends class_1297 {
    private int age;

    public class_1538(class_1299<? extends class_1538> type, class_1937 world) { super(type, world); }

    @Override public void method_5773() { if (++age >= 2) method_31472(); }
}
