package org.zenvotix.dungeon;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;

/**
 * Menu za DungeonScreen. Nemá sloty: obrazovka si kreslí seznam dungeonů sama a data bere z payloadů.
 */
public class DungeonMenu extends class_1703 {

    public DungeonMenu(int syncId, class_1661 playerInventory) {
        super(DungeonRegistry.DUNGEON_MENU_TYPE, syncId);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
