// Stand-in for Minecraft's TrappedChestBlock.
package net.minecraft;

public class class_2531 extends class_2281 {
    public class_2531(class_4970.class_2251 settings) { super(settings); }
}
