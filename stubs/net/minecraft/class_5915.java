// Stand-in for Minecraft's GlowItemFrameEntity.
package net.minecraft;

public class class_5915 extends class_1533 {
    public class_5915(class_1299<? extends class_5915> type, class_1937 world) { super(type, world); }
}
