// Stand-in for one of Minecraft's item classes that DungeonRestrictions refuses in a run (the stand-in registers no item of it).
package net.minecraft;

public class class_1778 extends class_1792 {
    public class_1778(class_1792.class_1793 settings) { super(settings); }
}
