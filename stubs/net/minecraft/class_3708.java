// Stand-in for Minecraft's BarrelBlock.
package net.minecraft;

public class class_3708 extends class_2248 {
    public class_3708(class_4970.class_2251 settings) { super(settings); }
    @Override public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return new class_3719(pos, state); }
}
