package org.zenvotix.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.api.ClientModInitializer;
//PENDING import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
//PENDING import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
//PENDING import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
//PENDING import net.minecraft.class_310;
//PENDING import net.minecraft.class_3929;

//PENDING import org.zenvotix.ModEntities;
//PENDING import org.zenvotix.block.client.PlayerGhostBarrierOverlayRenderer;
//PENDING import org.zenvotix.dungeon.DungeonGuiDataPayload;
//PENDING import org.zenvotix.dungeon.DungeonRegistry;
//PENDING import org.zenvotix.dungeon.DungeonScreen;
//PENDING import org.zenvotix.dungeon.DungeonStandaloneScreen;
//PENDING import org.zenvotix.dungeon.OpenDungeonGuiPayload;
//PENDING import org.zenvotix.net.ApplySkinPayload;
//PENDING import org.zenvotix.net.DailyGachaNet;
//PENDING import org.zenvotix.net.OpenSkinPickerPayload;
//PENDING import org.zenvotix.shop.WarehouseMenu;
//PENDING import org.zenvotix.shop.WarehouseScreen;
//PENDING import org.zenvotix.stage.client.BandMemberRenderer;
//PENDING import org.zenvotix.stage.client.StageClientCommands;
//PENDING import org.zenvotix.stage.client.StageClientNetworking;

public class ClientInit implements ClientModInitializer {

    private static volatile boolean openPickerWhenWorldReady = false;
//PENDING     private static final Queue<ApplySkinPayload> pendingSkins = new ArrayDeque<>();

    @Override
    public void onInitializeClient() {
//PENDING         EntityRendererRegistry.register(ModEntities.BAND_MEMBER, BandMemberRenderer::new);

//PENDING         StageClientCommands.init();
//PENDING         StageClientNetworking.init();

//PENDING         class_3929.method_17542(WarehouseMenu.TYPE, WarehouseScreen::new);
//PENDING         class_3929.method_17542(DungeonRegistry.DUNGEON_MENU_TYPE, DungeonScreen::new);

//PENDING         ClientPlayNetworking.registerGlobalReceiver(OpenDungeonGuiPayload.TYPE, (payload, context) -> {
//PENDING             context.client().execute(DungeonStandaloneScreen::open);
//PENDING         });

//PENDING         ClientPlayNetworking.registerGlobalReceiver(DungeonGuiDataPayload.TYPE, (payload, context) -> {
//PENDING             context.client().execute(() -> DungeonStandaloneScreen.applyServerData(payload));
//PENDING         });

//PENDING         ClientSoundProbe.init();

//PENDING         PlayerGhostBarrierOverlayRenderer.init();
//PENDING         ClientPlayNetworking.registerGlobalReceiver(OpenSkinPickerPayload.ID, (payload, ctx) ->
//PENDING                 ctx.client().execute(() -> {
//PENDING                     class_310 mc = class_310.method_1551();
//PENDING                     if (mc.field_1687 != null) {
//PENDING                         mc.method_1507(new SkinPickerScreen());
//PENDING                     } else {
//PENDING                         openPickerWhenWorldReady = true;
//PENDING                     }
//PENDING                 })
//PENDING         );

//PENDING         ClientPlayNetworking.registerGlobalReceiver(ApplySkinPayload.ID, (payload, context) -> {
//PENDING             context.client().execute(() -> {
//PENDING                 class_310 mc = class_310.method_1551();
//PENDING                 if (mc.field_1687 == null) {
//PENDING                     pendingSkins.add(payload);
//PENDING                 } else {
//PENDING                     ClientRemoteSkins.applyFromNetwork(payload.playerId(), payload.skinId());
//PENDING                 }
//PENDING             });
//PENDING         });

//PENDING         ClientTickEvents.END_CLIENT_TICK.register(client -> {
//PENDING             if (openPickerWhenWorldReady && client.field_1687 != null) {
//PENDING                 openPickerWhenWorldReady = false;
//PENDING                 client.method_1507(new SkinPickerScreen());
//PENDING             }
//PENDING             if (client.field_1687 != null && !pendingSkins.isEmpty()) {
//PENDING                 while (!pendingSkins.isEmpty()) {
//PENDING                     ApplySkinPayload p = pendingSkins.poll();
//PENDING                     if (p != null) ClientRemoteSkins.applyFromNetwork(p.playerId(), p.skinId());
//PENDING                 }
//PENDING             }
//PENDING         });

//PENDING         ClientRemoteSkins.init();

//PENDING         // IV HUD & hover listeners
//PENDING         IvHoverHud.register();
//PENDING         NpcCooldownHoverHud.register();

//PENDING         // network payload types (idempotent)
//PENDING         DailyGachaNet.registerTypesOnce();

//PENDING         // receive open screen
//PENDING         ClientPlayNetworking.registerGlobalReceiver(DailyGachaNet.OpenScreenPayload.ID,
//PENDING                 (payload, ctx) -> ctx.client().execute(() -> {
//PENDING                     class_310 c = ctx.client();
//PENDING                     if (c.field_1687 != null) c.method_1507(new DailyGachaScreen());
//PENDING                 })
//PENDING         );

//PENDING         ClientPlayNetworking.registerGlobalReceiver(DailyGachaNet.RollResultPayload.ID,
//PENDING                 (payload, ctx) -> ctx.client().execute(() -> {
//PENDING                     // předáme výsledek aktuální obrazovce, pokud je to naše
//PENDING                     class_310 c = ctx.client();
//PENDING                     if (c.field_1755 instanceof DailyGachaScreen s) {
//PENDING                         s.handleResult(payload);
//PENDING                     }
//PENDING                 })
//PENDING         );
    }
}
