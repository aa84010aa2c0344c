/*
 * Registers PlayerGhostBarrierBlock under zenvotix:player_ghost_barrier when this class
 * initializes; init is empty, so calling it only forces that initialization.
 */
package org.zenvotix;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.zenvotix.block.PlayerGhostBarrierBlock;

public class ModBlocks {
    public static final class_2248 PLAYER_GHOST_BARRIER = class_2378.method_10230(
            class_7923.field_41175,
            class_2960.method_60655("zenvotix", "player_ghost_barrier"),
            new PlayerGhostBarrierBlock()
    );

    public static void init() {
        // Tímhle voláš v Main.java a tím se registruje blok.
    }
}
