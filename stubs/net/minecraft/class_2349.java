// Stand-in for Minecraft's FenceGateBlock: using it is reported, and the click is taken.
package net.minecraft;

public class class_2349 extends class_2248 {
    public class_2349(class_4970.class_2251 settings) { super(settings); }

    @Override protected boolean takesClick() { return true; }
}
