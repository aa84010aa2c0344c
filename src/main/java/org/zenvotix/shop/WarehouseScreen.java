package org.zenvotix.shop;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

/**
 * Client screen of WarehouseMenu, drawn like the 6-row chest: the container rows, then the player inventory. Claiming
 * happens on the server, in WarehouseMenu's click handling.
 */
public class WarehouseScreen extends class_465<WarehouseMenu> {

    private static final class_2960 TEXTURE = class_2960.method_60655("minecraft", "textures/gui/container/generic_54.png");

    public WarehouseScreen(WarehouseMenu menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
        // The 6-row chest's 114 + 18 px a row, and 1 px more: the menu's inventory sits 1 px lower than the chest's.
        this.field_2779 = 115 + WarehouseMenu.ROWS * 18;
        this.field_25268 = this.field_2779 - 94;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        this.method_2380(context, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // The header and the rows, one texture row longer than the chest draws, then the inventory part.
        int top = WarehouseMenu.ROWS * 18 + 18;
        context.method_25302(TEXTURE, this.field_2776, this.field_2800, 0, 0, this.field_2792, top);
        context.method_25302(TEXTURE, this.field_2776, this.field_2800 + top, 0, 126, this.field_2792, 96);
    }
}
