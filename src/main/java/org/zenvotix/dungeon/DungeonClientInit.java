/*
 * Binds DungeonScreen to the dungeon menu type on the client and routes each DungeonGuiDataPayload
 * to DungeonScreen.applyServerData.
 */
package org.zenvotix.dungeon;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3929;

/**
 * Registruje client-side screen a paketový receiver.
 * Musí běžet POUZE na klientovi.
 */
public class DungeonClientInit implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        class_3929.method_17542(DungeonRegistry.DUNGEON_MENU_TYPE, DungeonScreen::new);

        // The payload is applied through client().execute, which queues the screen update on the
        // client's main thread.
        ClientPlayNetworking.registerGlobalReceiver(
                DungeonGuiDataPayload.TYPE,
                (payload, context) -> context.client().execute(() -> DungeonScreen.applyServerData(payload))
        );
    }
}
