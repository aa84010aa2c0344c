/*
 * Sets up the client side when the mod starts. It registers the band member renderer, the menu
 * screens, client commands and HUD hooks, and the receivers for server payloads that open screens
 * or change skins. Every receiver moves its work onto the client thread with execute before it
 * touches a screen or shared state. Skin requests that arrive while mc.field_1687 is null are held
 * back, either in the openPickerWhenWorldReady flag or in pendingSkins. The end-of-tick handler
 * replays them once field_1687 is set.
 */
package org.zenvotix.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_310;
import net.minecraft.class_3929;

import org.zenvotix.ModEntities;
import org.zenvotix.block.client.PlayerGhostBarrierOverlayRenderer;
import org.zenvotix.dungeon.DungeonGuiDataPayload;
import org.zenvotix.dungeon.DungeonRegistry;
import org.zenvotix.dungeon.DungeonScreen;
import org.zenvotix.dungeon.DungeonStandaloneScreen;
import org.zenvotix.dungeon.OpenDungeonGuiPayload;
import org.zenvotix.net.ApplySkinPayload;
import org.zenvotix.net.DailyGachaNet;
import org.zenvotix.net.OpenSkinPickerPayload;
import org.zenvotix.shop.WarehouseMenu;
import org.zenvotix.shop.WarehouseScreen;
import org.zenvotix.stage.client.BandMemberRenderer;
import org.zenvotix.stage.client.StageClientCommands;
import org.zenvotix.stage.client.StageClientNetworking;

public class ClientInit implements ClientModInitializer {

    /**
     * Set by the picker receiver when a request arrives before field_1687 is available, and
     * consumed by the tick handler. Several early requests therefore still open just one picker.
     */
    private static volatile boolean openPickerWhenWorldReady = false;
    /**
     * ArrayDeque is not thread-safe. It is only touched inside client().execute callbacks and the
     * END_CLIENT_TICK handler, and both run on the client thread. FIFO order means the last
     * payload for a player wins, for example s1 then a3 leaves a3.
     */
    private static final Queue<ApplySkinPayload> pendingSkins = new ArrayDeque<>();

    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(ModEntities.BAND_MEMBER, BandMemberRenderer::new);

        StageClientCommands.init();
        StageClientNetworking.init();

        class_3929.method_17542(WarehouseMenu.TYPE, WarehouseScreen::new);
        class_3929.method_17542(DungeonRegistry.DUNGEON_MENU_TYPE, DungeonScreen::new);

        // The handoff through execute keeps screen changes off the networking thread. The payload
        // contents are ignored here and only trigger the open.
        ClientPlayNetworking.registerGlobalReceiver(OpenDungeonGuiPayload.TYPE, (payload, context) -> {
            context.client().execute(DungeonStandaloneScreen::open);
        });

        ClientPlayNetworking.registerGlobalReceiver(DungeonGuiDataPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> DungeonStandaloneScreen.applyServerData(payload));
        });

        ClientSoundProbe.init();

        PlayerGhostBarrierOverlayRenderer.init();
        // Opens the picker at once when field_1687 is set and otherwise defers it to the tick
        // handler, so the request is not lost during world load.
        ClientPlayNetworking.registerGlobalReceiver(OpenSkinPickerPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    if (mc.field_1687 != null) {
                        mc.method_1507(new SkinPickerScreen());
                    } else {
                        openPickerWhenWorldReady = true;
                    }
                })
        );

        // Skin payloads received before field_1687 exists are queued rather than applied, and are
        // replayed in arrival order once it appears.
        ClientPlayNetworking.registerGlobalReceiver(ApplySkinPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                class_310 mc = class_310.method_1551();
                if (mc.field_1687 == null) {
                    pendingSkins.add(payload);
                } else {
                    ClientRemoteSkins.applyFromNetwork(payload.playerId(), payload.skinId());
                }
            });
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (openPickerWhenWorldReady && client.field_1687 != null) {
                // The flag is cleared before the screen opens, so the picker opens only once per
                // deferred request.
                openPickerWhenWorldReady = false;
                client.method_1507(new SkinPickerScreen());
            }
            if (client.field_1687 != null && !pendingSkins.isEmpty()) {
                // The queue is drained completely in a single tick, so every payload queued during
                // loading is applied before the next frame.
                while (!pendingSkins.isEmpty()) {
                    ApplySkinPayload p = pendingSkins.poll();
                    if (p != null) ClientRemoteSkins.applyFromNetwork(p.playerId(), p.skinId());
                }
            }
        });

        // Registers the disconnect hook that clears per-player skin state, so skins from one
        // server do not carry over into the next session.
        ClientRemoteSkins.init();

        // IV HUD & hover listeners
        IvHoverHud.register();
        NpcCooldownHoverHud.register();

        // network payload types (idempotent)
        DailyGachaNet.registerTypesOnce();

        // receive open screen
        ClientPlayNetworking.registerGlobalReceiver(DailyGachaNet.OpenScreenPayload.ID,
                (payload, ctx) -> ctx.client().execute(() -> {
                    class_310 c = ctx.client();
                    // Unlike the skin picker, this request is simply dropped when field_1687 is
                    // null, with no retry.
                    if (c.field_1687 != null) c.method_1507(new DailyGachaScreen());
                })
        );

        ClientPlayNetworking.registerGlobalReceiver(DailyGachaNet.RollResultPayload.ID,
                (payload, ctx) -> ctx.client().execute(() -> {
                    // předáme výsledek aktuální obrazovce, pokud je to naše
                    class_310 c = ctx.client();
                    // The result is discarded if the current screen (field_1755) is no longer a
                    // DailyGachaScreen, for example after the player closed it.
                    if (c.field_1755 instanceof DailyGachaScreen s) {
                        s.handleResult(payload);
                    }
                })
        );
    }
}
