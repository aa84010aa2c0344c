/*
 * Opens a DungeonMenu screen for the given server player, titled "Dungeons" in dark gray.
 */
package org.zenvotix.dungeon;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public class DungeonGuiMenu {
    public static void openForPlayer(class_3222 p) {
        p.method_17355(new class_747(
                (syncId, inv, player) -> new DungeonMenu(syncId, inv),
                class_2561.method_43470("§8Dungeons")
        ));
    }
}
