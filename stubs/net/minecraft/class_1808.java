// Stand-in for one of Minecraft's item classes that DungeonRestrictions refuses in a run (the stand-in registers no item of it).
package net.minecraft;

public class class_1808 extends class_1792 {
    public class_1808(class_1792.class_1793 settings) { super(settings); }
}
