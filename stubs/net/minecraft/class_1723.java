// Stand-in for Minecraft's PlayerScreenHandler: the player's own inventory screen (armor, main, hotbar, off-hand,
// and last the crafting result slot; the stand-in has no recipes, the `!craft` verb lays a result there).
package net.minecraft;

public class class_1723 extends class_1703 {
    public final class_1277 craftResult = new class_1277(1);

    public class_1723(class_1661 inventory) {
        super(null, 0);
        for (int i = 0; i < 4; i++) method_7621(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 9; i < 36; i++) method_7621(new class_1735(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(inventory, i, 8 + i * 18, 142));
        method_7621(new class_1735(inventory, 40, 77, 62));
        method_7621(new class_1734(craftResult, 0, 154, 28));
    }

    @Override public boolean method_7597(class_1657 player) { return true; }
    @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
}
