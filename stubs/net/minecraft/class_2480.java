// Stand-in for Minecraft's ShulkerBoxBlock.
package net.minecraft;

public class class_2480 extends class_2248 {
    public class_2480(class_4970.class_2251 settings) { super(settings); }
    @Override public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return new class_2627(pos, state); }
}
