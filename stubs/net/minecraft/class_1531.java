// Stand-in for Minecraft's ArmorStandEntity, with its pose.
package net.minecraft;

public class class_1531 extends class_1309 {
    private class_2379 head, leftArm, rightArm, leftLeg, rightLeg;

    public class_1531(class_1299<? extends class_1531> type, class_1937 world) { super(type, world); }

    public void method_6919(class_2379 a) { head = a; }
    public void method_6910(class_2379 a) { leftArm = a; }
    public void method_6925(class_2379 a) { rightArm = a; }
    public void method_6909(class_2379 a) { leftLeg = a; }
    public void method_6926(class_2379 a) { rightLeg = a; }
    /**
     * Null until a head pose is set, unlike the game, which starts with a default pose.
     */
    public class_2379 method_6921() { return head; }
}
