/*
 * Builds the menu type for WarehouseMenu, stores it in WarehouseMenu.TYPE and registers it in the
 * game's menu type registry. The type's factory builds a menu backed by a fresh, empty 54-slot
 * container.
 */
package org.zenvotix.shop;

import net.minecraft.class_1661;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

import org.zenvotix.Main;

public final class WarehouseMenus {

    private WarehouseMenus() {}

    /**
     * Must run before any WarehouseMenu is constructed, since TYPE is null until here. Registers
     * the type as zenvotix:warehouse.
     */
    public static void init() {
        WarehouseMenu.TYPE = new class_3917<>(
                (syncId, inv) -> createMenu(syncId, inv),
                class_7701.field_40182
        );

        class_2378.method_10230(
                class_7923.field_41187,
                class_2960.method_60655("zenvotix", "warehouse"),
                WarehouseMenu.TYPE
        );

        Main.LOGGER.info("WarehouseMenus: zaregistrován menu typ 'warehouse'.");
    }

    private static WarehouseMenu createMenu(int syncId, class_1661 inv) {
        // The menu built here starts empty; only the menu built in WarehouseCommand is filled
        // through loadFromItems.
        return new WarehouseMenu(syncId, inv);
    }
}
