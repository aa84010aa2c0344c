/*
 * Boots the mod by calling each feature's init or register hook once, then wires server-side
 * guards and skin syncing itself. Region protection is spread over the block break, block use,
 * item use, entity attack and entity use callbacks. Each looks up the RegionEntry at a position
 * through RegionData, lets players passing RegionUtil.allowed through, and otherwise reads the
 * region's flags. A second block-use callback enforces container locks from LockData whether or
 * not a region covers the block. Skin choices arrive as SetSkinPayload, are stored through
 * SkinData and broadcast as ApplySkinPayload, and a joining player both announces its stored skin
 * and receives everyone else's.
 */
package org.zenvotix;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2362;
import net.minecraft.class_2401;
import net.minecraft.class_2533;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5915;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.admin.AdminHttpBridge;
import org.zenvotix.admin.InvseeCommand;
import org.zenvotix.admin.SpyCommand;
import org.zenvotix.auction.AuctionHouse;
import org.zenvotix.chat.TimedChatMessages;
import org.zenvotix.chestshop.ChestShopFeature;
import org.zenvotix.commands.CommandSpamToggle;
import org.zenvotix.commands.ConsumeItemCommand;
import org.zenvotix.commands.DailyCommand;
import org.zenvotix.commands.FlagClearCommand;
import org.zenvotix.commands.FlagClearNpcCommand;
import org.zenvotix.commands.NpcUuidCommand;
import org.zenvotix.commands.PremiumSkinCommand;
import org.zenvotix.commands.RtpCommand;
import org.zenvotix.commands.Timer24hClearCommand;
import org.zenvotix.daily.DailyGacha;
import org.zenvotix.dailyquest.DailyQuestCommand;
import org.zenvotix.dailyquest.DailyQuestManager;
import org.zenvotix.dungeon.DungeonAdminCommand;
import org.zenvotix.dungeon.DungeonBossbarManager;
import org.zenvotix.dungeon.DungeonCommands;
import org.zenvotix.dungeon.DungeonConfig;
import org.zenvotix.dungeon.DungeonDimensionManager;
import org.zenvotix.dungeon.DungeonInstanceManager;
import org.zenvotix.dungeon.DungeonLegendaryKillTracker;
import org.zenvotix.dungeon.DungeonNetworking;
import org.zenvotix.dungeon.DungeonPosCommand;
import org.zenvotix.dungeon.DungeonRegistry;
import org.zenvotix.dungeon.DungeonRestrictions;
import org.zenvotix.dungeon.DungeonSpawnControllerIntegrated;
import org.zenvotix.events.SeasonalEvents;
import org.zenvotix.events.SeasonalPokemonDrops;
import org.zenvotix.events.WorldEventBossbarManager;
import org.zenvotix.events.WorldEvents;
import org.zenvotix.feature.ConcertArmorStandFeature;
import org.zenvotix.feature.LightningTrap;
import org.zenvotix.hotel.HotelCommand;
import org.zenvotix.hotel.HotelRoomManager;
import org.zenvotix.item.SeasonalEventItems;
import org.zenvotix.lock.LockData;
import org.zenvotix.lock.LockEntry;
import org.zenvotix.lock.LockUtil;
import org.zenvotix.lock.NamedLockCommands;
import org.zenvotix.monitor.TickMetrics;
import org.zenvotix.monitor.TpsCommand;
import org.zenvotix.net.ApplySkinPayload;
import org.zenvotix.net.DailyGachaNet;
import org.zenvotix.net.IvServer;
import org.zenvotix.net.NpcCooldownServer;
import org.zenvotix.net.OpenSkinPickerPayload;
import org.zenvotix.net.SetSkinPayload;
import org.zenvotix.profile.ProfileCommand;
import org.zenvotix.pwarp.PwarpCommand;
import org.zenvotix.ranks.PlayerRankManager;
import org.zenvotix.region.RegionCommands;
import org.zenvotix.region.RegionData;
import org.zenvotix.region.RegionEntry;
import org.zenvotix.region.RegionEvents;
import org.zenvotix.region.RegionUtil;
import org.zenvotix.server.cobblemon.CobblemonNpcBattleGlow;
import org.zenvotix.server.cobblemon.HyperTrainingDisabler;
import org.zenvotix.shop.EventShopCommand;
import org.zenvotix.shop.EventShopDatabase;
import org.zenvotix.shop.ItemShopWarehouse;
import org.zenvotix.shop.WarehouseCommand;
import org.zenvotix.shop.WarehouseMenus;
import org.zenvotix.skin.PremiumSkinShop;
import org.zenvotix.skin.SkinData;
import org.zenvotix.spawn.SpawnLevelConfigLoader;
import org.zenvotix.spawn.SpawnLevelControllerIntegrated;
import org.zenvotix.stage.StageCommands;
import org.zenvotix.titles.TitleManager;
import org.zenvotix.titles.TitleTokenHandler;
import org.zenvotix.titles.TitlesCommand;
import org.zenvotix.vip.VipCommand;
import org.zenvotix.vip.VipManager;
import org.zenvotix.whitelist.ServerWhitelist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main implements ModInitializer {
    public static final String MOD_ID = "zenvotix";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * Looks up the stack's item id through class_7923.field_41178 and checks it against
	 * REGION_USEITEM_BLACKLIST. Null or empty stacks are never blocked, so an empty hand always
	 * passes this test.
	 */
	private static boolean isRegionUseItemBlocked(class_1799 stack) {
		if (stack == null || stack.method_7960()) return false;

		class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
		return id != null && REGION_USEITEM_BLACKLIST.contains(id);
	}

	/**
	 * Items refused inside a region even when its useItem flag is on: the four bucket variants and
	 * the two fire starters. Ids are compared exactly, so an item with any other id is not caught.
	 */
	private static final Set<class_2960> REGION_USEITEM_BLACKLIST = Set.of(
			// vědra
			class_2960.method_60655("minecraft", "bucket"),
			class_2960.method_60655("minecraft", "water_bucket"),
			class_2960.method_60655("minecraft", "lava_bucket"),
			class_2960.method_60655("minecraft", "powder_snow_bucket"),

			// ohně / výbušky
			class_2960.method_60655("minecraft", "flint_and_steel"),
			class_2960.method_60655("minecraft", "fire_charge")
	);


    public static final class_2960 OPEN =
            class_2960.method_60655(MOD_ID, "open_skin_picker");
    public static final class_2960 SET =
            class_2960.method_60655(MOD_ID, "set_skin");
    public static final class_2960 APPLY =
            class_2960.method_60655(MOD_ID, "apply_skin");

    private static final boolean SKIN_DEBUG = true;

	/**
	 * Narrows a level to class_3218 for region and lock lookups. Any other level type yields null,
	 * and the callers then let the action go on.
	 */
	private static class_3218 asServerLevel(class_1937 level) {
		return (level instanceof class_3218 sl) ? sl : null;
	}
    @Override
    public void onInitialize() {
        LOGGER.info("Zenvotix mod se inicializuje…");
        // Core registry
        ModCreativeTabs.init();
		ModBlocks.init();
        ModItems.registerItems();
        ModEntities.init();
		PremiumSkinShop.init();
		CobblemonNpcBattleGlow.register();
		HyperTrainingDisabler.register();
		SeasonalEvents.init();
		SeasonalEventItems.init();
		SeasonalPokemonDrops.init();

        // Feature init
		ItemShopWarehouse.init();
		SpyCommand.register();
		ChestShopFeature.init();
        PwarpCommand.register();
		TimedChatMessages.init();
		WorldEvents.init();
		WorldEventBossbarManager.init();
		Timer24hClearCommand.register();
		ProfileCommand.register();
		EventShopDatabase.init();
		EventShopCommand.register();
		DailyQuestManager.init();
		DailyQuestCommand.register();
		DungeonRegistry.register();
		DungeonNetworking.init();
		DungeonConfig.reloadAll();
		DungeonCommands.init();
		DungeonInstanceManager.init();
		DungeonDimensionManager.init();
		DungeonBossbarManager.init();
		DungeonAdminCommand.init();
		DungeonRestrictions.init();
		DungeonPosCommand.init();
		DungeonSpawnControllerIntegrated.register();

		DungeonLegendaryKillTracker.init();

		NpcCooldownServer.register();
		WarehouseCommand.register();
		WarehouseMenus.init();

		HotelRoomManager.init();
		HotelCommand.register();

		IvServer.register();
		LightningTrap.register();
		TickMetrics.register();
		TpsCommand.register();
		InvseeCommand.register();
		ConsumeItemCommand.register();
		RtpCommand.register();

		ConcertArmorStandFeature.init();

		FlagClearCommand.register();
		FlagClearNpcCommand.register();
		NpcUuidCommand.register();
		CommandSpamToggle.init();
		AuctionHouse.init();
		// The gacha payload types are registered before DailyGacha.init and before the server
		// receivers, because Fabric needs a payload type registered before a receiver for it.
		DailyGachaNet.registerTypesOnce();
		DailyGacha.init();
		DailyGachaNet.registerServer();
		DailyCommand.register();

		// Titles are set up only in a dedicated server environment, so a client running an
		// integrated server skips them.
		if (FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) {
			TitleManager.init();
			TitlesCommand.register();
			TitleTokenHandler.register();
		}

		// The admin HTTP bridge follows the server's lifetime: it starts once the server has
		// started and stops as the server begins shutting down.
		ServerLifecycleEvents.SERVER_STARTED.register(AdminHttpBridge::start);
		ServerLifecycleEvents.SERVER_STOPPING.register(s -> AdminHttpBridge.stop());
		// The spawn level config is loaded only once a server exists, since its loader takes the
		// server. The controller itself is registered straight after, before any config has been
		// loaded.
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			SpawnLevelConfigLoader.init(server);
			SpawnLevelControllerIntegrated.loadConfig(SpawnLevelConfigLoader.get());
		});
		SpawnLevelControllerIntegrated.register();

        // ---- 1) PAYLOADY ----
        PayloadTypeRegistry.playS2C().register(OpenSkinPickerPayload.ID, OpenSkinPickerPayload.CODEC);
        // Both play directions are registered before the receiver below, because Fabric refuses a
        // global receiver for a payload type that is not registered.
        PayloadTypeRegistry.playC2S().register(SetSkinPayload.ID, SetSkinPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ApplySkinPayload.ID, ApplySkinPayload.CODEC);

        // ---- 2) HANDLERY ----
        ServerPlayNetworking.registerGlobalReceiver(
                SetSkinPayload.ID,
                (payload, context) -> handleSetSkin(payload, context)
        );

		// On join, the player's stored skin is pushed to everyone, and the skins of players
		// already online are pushed to the newcomer.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			class_3222 joining = handler.field_14140;
			String name = joining.method_7334().getName();

			LOGGER.info("[SKIN][JOIN] player={} uuid={} tags={}",
					name, joining.method_5667(), joining.method_5752());

			// 1) Pošli vlastní který skin (delayed tick)
			server.execute(() -> {
				// This runs through server.execute, so it is queued on the server thread instead
				// of running inside the join callback. SkinData.get yields the stored skin id, if
				// the player has one.
				Optional<String> skinOpt = SkinData.get(joining);
				LOGGER.info("[SKIN][JOIN] (delayed) player={} resolvedSkin={}",
						name, skinOpt.orElse("NULL"));

				LOGGER.info("[SKIN][JOIN] (delayed) player={} playerListSize={}",
						name, server.method_3760().method_14574());

				// With a stored skin, every online player gets one ApplySkinPayload, the newcomer
				// included. Without one, only the newcomer gets OpenSkinPickerPayload so it can
				// pick a skin. Example: three players online and the joiner has a skin gives three
				// sends.
				if (skinOpt.isPresent()) {
					String skin = skinOpt.get();

					ApplySkinPayload payload =
							new ApplySkinPayload(joining.method_5667(), skin);

					for (class_3222 p : server.method_3760().method_14571()) {
						ServerPlayNetworking.send(p, payload);
					}

					LOGGER.info("[SKIN][JOIN] (delayed) player={} sent own ApplySkinPayload to {} players",
							name, server.method_3760().method_14574());
				} else {
					ServerPlayNetworking.send(joining, new OpenSkinPickerPayload());
					LOGGER.info("[SKIN][JOIN] (delayed) player={} no skin -> OpenSkinPickerPayload sent", name);
				}

				// 2) Okamžitě dožeň skiny ostatních hráčů novému hráči
				for (class_3222 other : server.method_3760().method_14571()) {
					// The newcomer already received its own skin above, so it is skipped here.
					// Players without a stored skin cause no send.
					if (other == joining) continue;

					Optional<String> otherSkinOpt = SkinData.get(other);
					otherSkinOpt.ifPresent(s -> {
						ServerPlayNetworking.send(joining, new ApplySkinPayload(other.method_5667(), s));
					});
				}
			});
		});

		// Returning false cancels the break. Outside a server level or outside any region the
		// break goes ahead. Inside a region, allowed players may always break, and others only
		// when blockBreak is on.
		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
			if (!(world instanceof class_3218 sl)) return true;

			RegionData reg = RegionData.get(sl);
			RegionEntry region = reg.findAt(sl.method_27983(), pos);

			if (region == null) return true;

			// Staff/owner/member bypass
			if (RegionUtil.allowed(player, region)) return true;

			// Hráči: přesně podle flagu
			return region.flags.blockBreak;
		});

		// Region guard for right-clicks on blocks. field_5811 lets the click go on and field_5814
		// stops it, as the return for allowed players shows.
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
			if (level.method_8608()) return class_1269.field_5811;

			class_3218 sl = asServerLevel(level);
			if (sl == null) return class_1269.field_5811;

			class_2338 pos = hit.method_17777();
			class_2680 state = sl.method_8320(pos);
			class_2248 block = state.method_26204();
			class_2960 blockId = class_7923.field_41175.method_10221(block);


			// Clicks on class_2244 blocks and on the block class_2246.field_10443 skip every
			// region check below.
			if (block instanceof class_2244 || block == class_2246.field_10443) return class_1269.field_5811;

			RegionData reg = RegionData.get(sl);
			RegionEntry region = reg.findAt(sl.method_27983(), pos);

			if (region == null) return class_1269.field_5811;

			// Staff/owner/member bypass
			if (RegionUtil.allowed(player, region)) return class_1269.field_5811;

			// Example: holding a class_1747 item and clicking a chest without sneaking counts as
			// use, not placing, so the useItem and interact flags decide. The same click while
			// sneaking counts as placing, and only blockPlace decides.
			class_1799 held = player.method_5998(hand);
			// A held block is placed only when sneaking or when the clicked block takes no click (a container, door, trapdoor,
			// fence gate, lever, button or flower pot is used instead).
			boolean isPlacing = held.method_7909() instanceof class_1747
					&& (player.method_5715() || !(sl.method_8321(pos) instanceof class_1263 || block instanceof class_2323
							|| block instanceof class_2533 || block instanceof class_2349 || block instanceof class_2401
							|| block instanceof class_2269 || block instanceof class_2362));

			// ---- USE ITEM FLAG (kliknutí na blok s itemem v ruce) ----
			if (!isPlacing) {
				// Any non-empty hand is refused when useItem is off, even for a lock owner,
				// because this check comes before the lock check. With useItem on, only
				// blacklisted items are refused. An empty hand skips both checks.
				if (!held.method_7960() && !region.flags.useItem) {
					return class_1269.field_5814;
				}
				if (region.flags.useItem && isRegionUseItemBlocked(held)) {
					return class_1269.field_5814;
				}
			}

			// ---- ZAMČENÉ KONTEJNERY (vlastník zámku smí otevřít) ----
			if (!isPlacing && LockUtil.isLockable(state)) {
				// The position is normalized with LockUtil.normalizeChestPos before the lookup, in
				// the same way the lock handler below looks up its entries.
				class_2338 normPos = LockUtil.normalizeChestPos(sl, pos, state);
				LockData lockData = LockData.get(sl);
				LockEntry lock = lockData.get(normPos);
				// An unexpired lock owned by the player admits them even when the region's
				// interact flag is off. Expired locks are not removed here, only in the lock
				// handler.
				if (lock != null && !lock.isExpired(sl) && lock.isOwner(player)) {
					return class_1269.field_5811;
				}
			}

			// ---- BLOCK BREAK FLAG (chráněné dekorace) ----
			if (!isPlacing && !region.flags.blockBreak) {
				// With blockBreak off, class_2362 blocks and cobblemon:display_case are refused
				// before the exceptions below, so they can't be opened either.
				boolean isProtectedDecor = block instanceof class_2362 || (blockId != null
						&& blockId.method_12836().equals("cobblemon")
						&& blockId.method_12832().equals("display_case"));
				if (isProtectedDecor) {
					return class_1269.field_5814;
				}
			}

			// ---- VÝJIMKY (Cobblemon PC / healing machine, Lootr) ----
			if (!isPlacing && blockId != null) {
				String ns = blockId.method_12836();
				String path = blockId.method_12832();
				// The Cobblemon PC, the healing machine and any block from the lootr namespace are
				// admitted even when interact is off.
				if (ns.equals("cobblemon") && (path.equals("pc") || path.equals("healing_machine"))) {
					return class_1269.field_5811;
				}
				if (ns.equals("lootr")) {
					return class_1269.field_5811; // povol otevřít Lootr kontejner v regionu
				}
			}

			// ---- BLOCK PLACE FLAG ----
			if (isPlacing && !region.flags.blockPlace) {
				return class_1269.field_5814;
			}

			// ---- INTERACT FLAG (cliknutí na blok) ----
			if (!isPlacing && !region.flags.interact) {
				// Every remaining non-placing click, an empty-handed one included, is decided by
				// interact alone.
				return class_1269.field_5814;
			}

			return class_1269.field_5811;
		});
		// Item use is judged by the region at the player's own position, not at the place the item
		// is aimed at. method_22430 passes the stack through and method_22431 refuses it.
		UseItemCallback.EVENT.register((player, level, hand) -> {
			class_1799 stack = player.method_5998(hand);

			if (level.method_8608()) return class_1271.method_22430(stack);
			class_3218 sl = asServerLevel(level);
			if (sl == null) return class_1271.method_22430(stack);

			class_2338 pos = player.method_24515();

			RegionData reg = RegionData.get(sl);
			RegionEntry region = reg.findAt(sl.method_27983(), pos);

			if (region == null) return class_1271.method_22430(stack);
			if (RegionUtil.allowed(player, region)) return class_1271.method_22430(stack);

			// ✅ Region useItem vypnut => zakaž používání itemů
			if (!region.flags.useItem) {
			return class_1271.method_22431(stack);
			}

			// ✅ i když je useItem povolen, buckety/flint&steel default nechceš
			if (isRegionUseItemBlocked(stack)) {
				return class_1271.method_22431(stack);
			}

			// ✅ jinak povol (např. food v regionu)
			return class_1271.method_22430(stack);
		});

		// Attacks are judged by the region at the target entity's position. With blockBreak off,
		// the three listed entity classes are shielded. Every other target, mobs included, may
		// then be attacked only when pvp is on.
		AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			if (level.method_8608()) return class_1269.field_5811;

			class_3218 sl = asServerLevel(level);
			if (sl == null) return class_1269.field_5811;

			class_2338 pos = entity.method_24515();

			RegionData reg = RegionData.get(sl);
			RegionEntry region = reg.findAt(sl.method_27983(), pos);

			if (region == null) return class_1269.field_5811;
			if (RegionUtil.allowed(player, region)) return class_1269.field_5811;

			// Pokud blockBreak zakázáno, blokuj ničení dekoračních entit
			if (!region.flags.blockBreak && (entity instanceof class_1533 || entity instanceof class_5915 || entity instanceof class_1531)) {
				return class_1269.field_5814;
			}

			// Pokud PvP zakázáno, blokuj útok
			return region.flags.pvp ? class_1269.field_5811 : class_1269.field_5814;
		});

		// Right-clicks on entities are refused only for class_1533 and class_1531 entities in a
		// region with blockBreak off. All other entity use goes through whatever the flags say.
		UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			if (level.method_8608()) return class_1269.field_5811;

			class_3218 sl = asServerLevel(level);
			if (sl == null) return class_1269.field_5811;

			class_2338 pos = entity.method_24515();

			RegionData reg = RegionData.get(sl);
			RegionEntry region = reg.findAt(sl.method_27983(), pos);

			if (region == null) return class_1269.field_5811;
			if (RegionUtil.allowed(player, region)) return class_1269.field_5811;

			// Pokud blockBreak zakázáno, blokuj i tady
			if (!region.flags.blockBreak && (entity instanceof class_1533 || entity instanceof class_1531)) {
				return class_1269.field_5814;
			}

			// Interakce s ostatními entitami (NPC, zvířata atd.)
			return class_1269.field_5811;
		});
		// Lock guard that applies everywhere, with or without a region. For a lockable block it
		// normalizes the position and looks up the entry in LockData. It then refuses the click to
		// anyone but the owner or a player with permission level 2.
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
			if (level.method_8608()) return class_1269.field_5811;

			class_3218 sl = asServerLevel(level);
			if (sl == null) return class_1269.field_5811;

			class_2338 pos = hit.method_17777();
			class_2680 state = sl.method_8320(pos);

			if (!LockUtil.isLockable(state)) return class_1269.field_5811;

			pos = LockUtil.normalizeChestPos(sl, pos, state);

			LockData data = LockData.get(sl);
			LockEntry entry = data.get(pos);

			if (entry == null) return class_1269.field_5811;

			// Expired lock
			if (entry.isExpired(sl)) {
				// An expired lock is deleted when it is found, so expiry takes effect lazily the
				// next time anyone clicks the block.
				data.remove(pos);
				return class_1269.field_5811;
			}

			// Owner or operator can always access
			if (entry.isOwner(player) || player.method_5687(2)) {
				return class_1269.field_5811;
			}

			// Locked - show message and block access
			player.method_7353(LockUtil.lockMsg(entry, sl), true);
			return class_1269.field_5814;
		});

		// Region commands
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) ->
				RegionCommands.register(dispatcher));

		// Named lock commands
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) ->
				NamedLockCommands.register(dispatcher));

		// Stage commands
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				StageCommands.register(dispatcher));

		// /skinpicker command
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
			RegionCommands.register(dispatcher);
			NamedLockCommands.register(dispatcher);
            // /skinpicker needs only permission level 0, so any player can reopen the picker. It
            // answers by sending OpenSkinPickerPayload to the caller.
            dispatcher.register(
                    class_2170.method_9247("skinpicker")
                            .requires(src -> src.method_9259(0))
                            .executes(ctx -> {
                                class_3222 p = ctx.getSource().method_9207(); // vrátí hráče
                                ServerPlayNetworking.send(p, new OpenSkinPickerPayload());
                                LOGGER.info("CMD /skinpicker: OPEN poslán hráči {}", p.method_7334().getName());
                                return 1;
                            })
            );
            PremiumSkinCommand.register(dispatcher);
        });

		RegionEvents.register();

		// Ranks, whitelist and VIP hooks are set up only in a dedicated server environment, like
		// the titles above.
		if (FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) {
			PlayerRankManager.register();
			ServerWhitelist.register();
			VipManager.init();
			VipCommand.register();
		}

        System.out.println("Zenvotix mod initialized!");
    }

    /**
     * Queues the work with server.execute, then validates, stores and broadcasts the skin id the
     * client chose.
     */
    private static void handleSetSkin(SetSkinPayload payload, ServerPlayNetworking.Context context) {
        MinecraftServer server = context.player().field_13995;
        class_3222 player = context.player();

        server.execute(() -> {
            String incoming = payload.skinId();
            // A null or empty id is dropped silently, with no message and no log line.
            if (incoming == null || incoming.isEmpty()) return;

            String playerName = player.method_7334().getName();
            String playerKey = playerName.toLowerCase(Locale.ROOT);

            // Ids starting with premium_ are accepted only if PremiumSkinShop.hasSkin reports that
            // the player's name owns that id; any other id is stored with no check. Example: an
            // unowned premium_x gets the error message and returns before SkinData.set.
            LOGGER.info("[SKIN][SET] player={} uuid={} incoming={}",
                    playerName, player.method_5667(), incoming);

            // Ochrana: premium skin může použít jen hráč, který ho koupil
            if (incoming.startsWith("premium_")
                    && !PremiumSkinShop.hasSkin(playerName, incoming)) {
                player.method_7353(class_2561.method_43470(
                        "§cTento prémiový skin nemáš koupený."
                ), true);
                LOGGER.info("[SKIN][SET] player={} REJECT premium marker {}", playerName, incoming);
                return;
            }

            // Ulož do hráče
            SkinData.set(player, incoming);
            LOGGER.info("[SKIN][SET] player={} storedTagSkin={} tagsNow={}",
                    playerName, incoming, player.method_5752());

            // Rozešli ApplySkinPayload VŠEM hráčům (aby se okamžitě změnil vizuál)
            ApplySkinPayload p = new ApplySkinPayload(player.method_5667(), incoming);
            // Every online player gets the new skin, the sender included, so each client can apply
            // it without a rejoin.
            for (class_3222 sp : server.method_3760().method_14571()) {
                ServerPlayNetworking.send(sp, p);
            }
            LOGGER.info("[SKIN][SET] player={} sent ApplySkinPayload to {} players",
                    playerName, server.method_3760().method_14574());
        });
    }

}
