/*
 * Draws a preview on the client at every PLAYER_GHOST_BARRIER block near the camera, using the
 * item model of ModItems.PLAYER_GHOST_BARRIER. It does this only while the local player holds that
 * item in one of the two stacks that isHoldingBarrierItem checks. init registers one
 * AFTER_ENTITIES callback that scans a cube around the camera each frame and renders the model
 * centred on each matching block.
 */
package org.zenvotix.block.client;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_811;

import org.zenvotix.ModBlocks;
import org.zenvotix.ModItems;

/**
 * Klient vykresluje náhled bloku jen když hráč drží GhostBarrier
 * a jen pro bloky v okruhu RANGE.
 */
public class PlayerGhostBarrierOverlayRenderer {

    public static void init() {
        // Each call to init adds another listener, so calling it twice draws every preview twice.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            class_310 client = class_310.method_1551();
            class_746 player = client.field_1724;
            if (player == null) return;

            if (!isHoldingBarrierItem(player)) return;

            class_638 world = context.world();
            class_243 cameraPos = context.camera().method_19326();

            // The cube spans offsets from -16 to +16 on each axis around the camera's block, and
            // every position in it is looked up each frame while the item is held, whether or not
            // a barrier is nearby.
            int RANGE = 16;
            class_2338 cameraBlockPos = class_2338.method_49638(cameraPos);

            class_4587 matrices = context.matrixStack();
            class_4597 consumerProvider = context.consumers();

            // Item, jehož model se vykreslí na místě bloků
            class_1799 guiStack = new class_1799(ModItems.PLAYER_GHOST_BARRIER);

            // Iterace bloků v okolí
            class_2338 min = cameraBlockPos.method_10069(-RANGE, -RANGE, -RANGE);
            class_2338 max = cameraBlockPos.method_10069(RANGE, RANGE, RANGE);

            for (class_2338 pos : class_2338.method_10097(min, max)) {
                class_2680 state = world.method_8320(pos);

                // This compares the block rather than a particular state, so every state of the
                // block matches.
                if (!state.method_27852(ModBlocks.PLAYER_GHOST_BARRIER)) continue;

                // The push here and the pop after rendering are paired for each block, so every
                // translation starts from the unmodified stack instead of adding up.
                matrices.method_22903();

                double dx = pos.method_10263() - cameraPos.field_1352;
                double dy = pos.method_10264() - cameraPos.field_1351;
                double dz = pos.method_10260() - cameraPos.field_1350;

                // The stack is relative to the camera, so the offset is the block corner minus the
                // camera position, plus 0.5 to reach the block centre; for example, block x 10
                // with camera x 10.3 gives dx -0.3 and a shift of 0.2.
                matrices.method_22904(dx + 0.5, dy + 0.5, dz + 0.5);

                // Vykreslení modelu itemu na pozici bloku
                client.method_1480().method_23178(
                        guiStack,
                        class_811.field_4318,
                        15728880, // plné osvětlení
                        655360, // výchozí overlay (0 by byl červený řádek zásahu)
                        matrices,
                        consumerProvider,
                        world,
                        0 // seed
                );

                matrices.method_22909();
            }
        });
    }

    /**
     * A match in either the method_6047() stack or the method_6079() stack is enough.
     */
    private static boolean isHoldingBarrierItem(class_746 player) {
        return player.method_6047().method_31574(ModItems.PLAYER_GHOST_BARRIER)
                || player.method_6079().method_31574(ModItems.PLAYER_GHOST_BARRIER);
    }
}
