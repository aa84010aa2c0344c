// Stand-in for Minecraft's StructureTemplate: the members the mod calls; the stand-in's manager never yields one.
package net.minecraft;

public abstract class class_3499 {
    public abstract class_2382 method_15160();
    public abstract boolean method_15172(class_3218 world, class_2338 pos, class_2338 pivot, class_3492 placement, class_5819 random, int flags);
}
