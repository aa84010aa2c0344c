// Stand-in for Minecraft's BarrelBlockEntity (27 slots).
package net.minecraft;

public class class_3719 extends class_2624 {
    public class_3719(class_2338 pos, class_2680 state) { super(pos, state, 27); }
    @Override public String displayName() { return "Barrel"; }
}
