// Stand-in for Minecraft's TrapdoorBlock: using it is reported, and the click is taken.
package net.minecraft;

public class class_2533 extends class_2248 {
    public class_2533(class_4970.class_2251 settings) { super(settings); }

    @Override
    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        host.Host.print("[trapdoor] used at " + pos.method_23854());
        return class_1269.field_5812;
    }
}
