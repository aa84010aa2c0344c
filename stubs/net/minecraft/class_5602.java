// Stand-in for Minecraft's EntityModelLayers: the model layers the mod names.
package net.minecraft;

import java.util.List;

public final class class_5602 {
    private class_5602() {}

    public static final class_5601 field_27577 = new class_5601(class_2960.method_60655("minecraft", "player"), "main",
            List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"));
}
