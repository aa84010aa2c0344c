// Stand-in for Minecraft's BipedEntityModel: head, body, arms and legs; the head follows the look, the rest stays at rest.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397;

    public class_572(class_630 root) {
        field_3398 = root.method_32086("head");
        field_3394 = root.method_32086("hat");
        field_3391 = root.method_32086("body");
        field_3401 = root.method_32086("right_arm");
        field_27433 = root.method_32086("left_arm");
        field_3392 = root.method_32086("right_leg");
        field_3397 = root.method_32086("left_leg");
    }

    /**
     * Sets only the head's yaw and pitch; the game also swings the arms and legs and copies the
     * head's pose to the hat.
     */
    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        field_3398.field_3675 = headYaw * ((float) Math.PI / 180F);
        field_3398.field_3654 = headPitch * ((float) Math.PI / 180F);
    }

    @Override
    public String toString() {
        return "head " + field_3398 + " body " + field_3391 + " right_arm " + field_3401 + " left_arm " + field_27433 + " right_leg " + field_3392 + " left_leg " + field_3397;
    }
}
