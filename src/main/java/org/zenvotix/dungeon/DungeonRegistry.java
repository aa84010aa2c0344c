/*
 * Creates and registers the dungeon menu type as zenvotix:dungeon_menu; register must run before
 * DUNGEON_MENU_TYPE is read, since the field stays null until then.
 */
package org.zenvotix.dungeon;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

public class DungeonRegistry {
    public static final String MODID = "zenvotix";

    public static class_3917<DungeonMenu> DUNGEON_MENU_TYPE;

    public static void register() {
        DUNGEON_MENU_TYPE = new class_3917<>(DungeonMenu::new, class_7701.field_40183);
        class_2378.method_10230(class_7923.field_41187, class_2960.method_60655(MODID, "dungeon_menu"), DUNGEON_MENU_TYPE);
    }
}
