// Stand-in for Minecraft's CraftingResultSlot: the slot a crafting grid's result lies in; nothing can be put into it.
package net.minecraft;

public class class_1734 extends class_1735 {
    public class_1734(class_1263 result, int index, int x, int y) { super(result, index, x, y); }

    @Override public boolean method_7680(class_1799 stack) { return false; }
}
