// Stand-in for Minecraft's FenceGateBlock: using it is reported, and the click is taken.
package net.minecraft;

public class class_2349 extends class_2248 {
    public class_2349(class_4970.class_2251 settings) { super(settings); }

    @Override
    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        host.Host.print("[fence gate] used at " + pos.method_23854());
        return class_1269.field_5812;
    }
}
