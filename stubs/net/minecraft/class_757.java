// Stand-in for Minecraft's GameRenderer: it has no post-processing effect to turn off.
package net.minecraft;

public class class_757 {
    public void method_3207() {}
}
