/*
 * Registers the /pwarp command tree for personal warps and carries out each subcommand: open a
 * paged menu, set, delete, list, toggle public, rename and teleport by name. Each handler takes
 * the executing player from the command source, normalizes the typed name into a lowercase key and
 * then reads or changes the server-wide PwarpData store, where warps are looked up by owner UUID
 * plus key. Every handler except listing refuses to run while the player is in a dungeon. The warp
 * limit comes from the player's VIP tier, and warps in the dungeon dimension can be neither
 * created nor used as a teleport target. Handlers return 1 on success and 0 after sending an error
 * message.
 */
package org.zenvotix.pwarp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.dungeon.DungeonDimensionManager;
import org.zenvotix.dungeon.DungeonInstanceManager;
import org.zenvotix.vip.VipManager;

public final class PwarpCommand {
    /**
     * Private because the class holds only static helpers and is never meant to be instantiated.
     */
    private PwarpCommand() {}

    public static void register() {
        // Adds the tree whenever Fabric's registration event fires; the registry access and
        // environment arguments are ignored, so the command is registered in every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("pwarp")
                        .executes(ctx -> {
                            // Bare /pwarp with no arguments opens the menu at page 0, the same as
                            // /pwarp gui.
                            class_3222 player = ctx.getSource().method_9207();
                            return openGui(ctx.getSource(), player, 0);
                        })

                        .then(class_2170.method_9247("gui")
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_9207();
                                    return openGui(ctx.getSource(), player, 0);
                                })
                                .then(class_2170.method_9244("page", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            class_3222 player = ctx.getSource().method_9207();
                                            // IntegerArgumentType.integer(0) makes Brigadier
                                            // reject negative numbers, so page is always 0 or more
                                            // when it reaches openGui.
                                            int page = IntegerArgumentType.getInteger(ctx, "page");
                                            return openGui(ctx.getSource(), player, page);
                                        })
                                )
                        )

                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            class_3222 player = ctx.getSource().method_9207();
                                            // word() accepts one unquoted token, so the raw name
                                            // has no spaces; its characters and length are still
                                            // checked later by normalizeNameKey.
                                            String raw = StringArgumentType.getString(ctx, "name");
                                            return setWarp(ctx.getSource(), player, raw);
                                        })
                                )
                        )

                        .then(class_2170.method_9247("del")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            class_3222 player = ctx.getSource().method_9207();
                                            String raw = StringArgumentType.getString(ctx, "name");
                                            return delWarp(ctx.getSource(), player, raw);
                                        })
                                )
                        )

                        .then(class_2170.method_9247("list")
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_9207();
                                    return listWarps(ctx.getSource(), player);
                                })
                        )

                        .then(class_2170.method_9247("public")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .then(class_2170.method_9247("on")
                                                .executes(ctx -> {
                                                    class_3222 player = ctx.getSource().method_9207();
                                                    String raw = StringArgumentType.getString(ctx, "name");
                                                    // The on and off literals map to a single handler,
                                                    // with only the boolean argument differing.
                                                    return setPublic(ctx.getSource(), player, raw, true);
                                                })
                                        )
                                        .then(class_2170.method_9247("off")
                                                .executes(ctx -> {
                                                    class_3222 player = ctx.getSource().method_9207();
                                                    String raw = StringArgumentType.getString(ctx, "name");
                                                    return setPublic(ctx.getSource(), player, raw, false);
                                                })
                                        )
                                )
                        )

                        .then(class_2170.method_9247("rename")
                                .then(class_2170.method_9244("old", StringArgumentType.word())
                                        .then(class_2170.method_9244("new", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    class_3222 player = ctx.getSource().method_9207();
                                                    String oldRaw = StringArgumentType.getString(ctx, "old");
                                                    String newRaw = StringArgumentType.getString(ctx, "new");
                                                    // Both names are passed raw; rename normalizes them
                                                    // itself and keeps newRaw as the display name.
                                                    return rename(ctx.getSource(), player, oldRaw, newRaw);
                                                })
                                        )
                                )
                        )

                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Catch-all branch for /pwarp <name>: Brigadier prefers a
                                    // matching literal sibling, so a warp whose key equals a
                                    // subcommand, such as "list", is parsed as that subcommand and
                                    // cannot be reached this way.
                                    class_3222 player = ctx.getSource().method_9207();
                                    String raw = StringArgumentType.getString(ctx, "name");
                                    return tpWarp(ctx.getSource(), player, raw);
                                })
                        )
        );
    }

    private static int maxPwarps(class_3222 player) {
        // Maps the VIP tier to a warp limit: VIP1 allows 2, VIP2 allows 3, and any other tier
        // falls to the default of 1.
        VipManager.VipTier tier = VipManager.getVipTier(player);
        return switch (tier) {
            case VIP1 -> 2;
            case VIP2 -> 3;
            default -> 1;
        };
    }

    private static boolean isDungeonDimId(String dimId) {
        // A null dimension id is treated as not being the dungeon.
        if (dimId == null) return false;
        // dungeon dimenze je rezervovaná – nikdy ji nepovolujeme jako cíl pwarpu
        return DungeonDimensionManager.DUNGEON_DIMENSION_ID.toString().equals(dimId);
    }

    private static boolean isInDungeonNow(class_3222 player) {
        // ochrannice, kdyby cokoliv vedlo do dungeonu / z dungeonu
        try {
            // Any Throwable from the dungeon check is swallowed and read as "not in a dungeon", so
            // a failing check lets the command continue; setWarp and tpWarp also compare dimension
            // ids as a second barrier.
            return DungeonInstanceManager.isInDungeon(player);
        } catch (Throwable t) {
            return false; // když by to spadlo, nechceme shodit server
        }
    }

    /**
     * Returns null for any name that is empty after trimming, longer than 16 characters or
     * contains anything outside ASCII letters, digits, underscore and hyphen; otherwise it returns
     * the lowercase key. For example " Home_1 " becomes "home_1", while "my.home" and a
     * 17-character name give null.
     */
    private static String normalizeNameKey(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;
        if (s.length() > 16) return null;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-';
            if (!ok) return null;
        }

        // Locale.ROOT keeps lowercasing independent of the server's default locale, so the same
        // name always yields the same key.
        return s.toLowerCase(Locale.ROOT);
    }

    private static int openGui(class_2168 src, class_3222 player, int page) {
        // ✅ Nedovolíme otevřít GUI v dungeonu
        if (isInDungeonNow(player)) {
            src.method_9213(class_2561.method_43470("§cV dungeonu nelze používat /pwarp."));
            return 0;
        }

        // The menu factory builds PwarpMenu with the captured player and the requested page; the
        // viewer argument of the factory is not used.
        player.method_17355(
                new class_747(
                        (syncId, inv, viewer) -> new PwarpMenu(syncId, inv, player, page),
                        class_2561.method_43470("PWarp")
                )
        );
        return 1;
    }

    private static int setWarp(class_2168 src, class_3222 player, String rawName) {
        // ✅ Nedovolíme set v dungeonu
        if (isInDungeonNow(player)) {
            src.method_9213(class_2561.method_43470("§cV dungeonu nelze nastavovat pwarp."));
            return 0;
        }

        // Callers treat a null key as invalid input and send the shared "1-16 characters" message
        // before touching the store.
        String nameKey = normalizeNameKey(rawName);
        if (nameKey == null) {
            src.method_9213(class_2561.method_43470("§cŠpatné jméno. Použij 1-16 znaků: a-z, 0-9, _ nebo -"));
            return 0;
        }

        // ✅ Nedovolíme set, pokud jsem v dungeon dimenzi (kdyby se stav rozjel)
        String currentDim = player.method_51469().method_27983().method_29177().toString();
        if (isDungeonDimId(currentDim)) {
            src.method_9213(class_2561.method_43470("§cV dungeon dimenzi nelze vytvářet pwarp."));
            return 0;
        }

        MinecraftServer server = src.method_9211();
        PwarpData data = PwarpData.get(server);

        // An existing warp under the same key is overwritten without counting against the limit.
        // For example, a non-VIP owner with only "home" can set "home" again, but setting "base"
        // fails with "1/1".
        boolean exists = data.getWarp(player.method_5667(), nameKey) != null;

        if (!exists) {
            int max = maxPwarps(player);
            // The count is read before the new entry is inserted, so cur >= max means one more
            // warp would exceed the tier limit.
            int cur = data.countForOwner(player.method_5667());
            if (cur >= max) {
                VipManager.VipTier tier = VipManager.getVipTier(player);
                String tierTxt = switch (tier) {
                    case VIP1 -> "VIP I";
                    case VIP2 -> "VIP II";
                    default -> "NON-VIP";
                };
                src.method_9213(class_2561.method_43470("§cMáš plno pwarpů (§f" + cur + "/" + max + "§c). Tier: §e" + tierTxt));
                return 0;
            }
        }

        class_3218 lvl = player.method_51469();
        String dim = lvl.method_27983().method_29177().toString();

        // The previous entry is fetched only to carry over its public flag; all other fields are
        // rebuilt from the player's current position and facing.
        PwarpData.WarpEntry prev = data.getWarp(player.method_5667(), nameKey);

        PwarpData.WarpEntry e = new PwarpData.WarpEntry();
        e.ownerUuid = player.method_5667();
        e.ownerName = player.method_7334().getName();
        // name keeps the player's original spelling for display, while nameKey is the lowercase
        // key used for lookups.
        e.name = rawName;
        e.nameKey = nameKey;

        e.dimensionId = dim;
        e.x = player.method_23317();
        e.y = player.method_23318();
        e.z = player.method_23321();
        e.yaw = player.method_36454();
        e.pitch = player.method_36455();
        e.createdAtMs = System.currentTimeMillis();

        // A new warp starts private; overwriting an existing one keeps whatever public state it
        // had.
        e.isPublic = (prev != null && prev.isPublic);

        data.upsertWarp(e);

        if (exists) {
            String msg = "§aPwarp §f" + nameKey + " §aaktualizován.";
            src.method_9226(() -> class_2561.method_43470(msg), false);
        } else {
            // Limit and count are read after the upsert, so a non-VIP player's first warp reports
            // "1/1".
            int max = maxPwarps(player);
            int cur = data.countForOwner(player.method_5667());
            String msg = "§aPwarp §f" + nameKey + " §avytvořen. (§7" + cur + "/" + max + "§a)";
            src.method_9226(() -> class_2561.method_43470(msg), false);
        }
        return 1;
    }

    private static int delWarp(class_2168 src, class_3222 player, String rawName) {
        // ✅ Nedovolíme delete v dungeonu
        if (isInDungeonNow(player)) {
            src.method_9213(class_2561.method_43470("§cV dungeonu nelze mazat pwarp."));
            return 0;
        }

        String nameKey = normalizeNameKey(rawName);
        if (nameKey == null) {
            src.method_9213(class_2561.method_43470("§cŠpatné jméno. Použij 1-16 znaků: a-z, 0-9, _ nebo -"));
            return 0;
        }

        MinecraftServer server = src.method_9211();
        PwarpData data = PwarpData.get(server);

        // deleteWarp returns false when no warp with this key exists for this owner, which yields
        // the "does not exist" error.
        boolean ok = data.deleteWarp(player.method_5667(), nameKey);
        if (!ok) {
            src.method_9213(class_2561.method_43470("§cPwarp §f" + nameKey + " §cneexistuje."));
            return 0;
        }

        int max = maxPwarps(player);
        // Counted after the delete, so the message shows the remaining total.
        int cur = data.countForOwner(player.method_5667());
        String msg = "§aPwarp §f" + nameKey + " §asmazán. (§7" + cur + "/" + max + "§a)";
        src.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }

    private static int listWarps(class_2168 src, class_3222 player) {
        PwarpData data = PwarpData.get(src.method_9211());
        // Unlike the other handlers, listing has no dungeon check and can be used anywhere.
        List<PwarpData.WarpEntry> owned = data.listOwned(player.method_5667());

        int max = maxPwarps(player);

        if (owned.isEmpty()) {
            String msg = "§7Nemáš žádný pwarp. (§f0/" + max + "§7)  §e/pwarp set <name>";
            src.method_9226(() -> class_2561.method_43470(msg), false);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("§eTvoje pwarpy §7(").append(owned.size()).append("/").append(max).append("§7)§e: ");
            for (int i = 0; i < owned.size(); i++) {
                if (i > 0) sb.append("§7, ");
                PwarpData.WarpEntry w = owned.get(i);
                // Public warps are written in the §b color and private ones in §f, matching the
                // tip line sent after the list.
                sb.append(w.isPublic ? "§b" : "§f").append(w.nameKey);
            }
            String msg = sb.toString();
            src.method_9226(() -> class_2561.method_43470(msg), false);
            String msg2 = "§7§oTip: modře = public. /pwarp public <name> on|off";
            src.method_9226(() -> class_2561.method_43470(msg2), false);
        }

        int pubCount = 0;
        // Counts public warps owned by other players; entries that are null or have no owner are
        // skipped, and the player's own public warps are excluded. The number is shown even when
        // the player owns no warps.
        for (PwarpData.WarpEntry w : data.listPublicAll()) {
            if (w == null || w.ownerUuid == null) continue;
            if (!w.ownerUuid.equals(player.method_5667())) pubCount++;
        }
        String msg3 = "§7Public warpy ostatních: §f" + pubCount + " §7(otevři GUI: §e/pwarp§7)";
        src.method_9226(() -> class_2561.method_43470(msg3), false);

        return 1;
    }

    private static int setPublic(class_2168 src, class_3222 player, String rawName, boolean isPublic) {
        // ✅ Nedovolíme měnit public v dungeonu
        if (isInDungeonNow(player)) {
            src.method_9213(class_2561.method_43470("§cV dungeonu nelze měnit public nastavení pwarp."));
            return 0;
        }

        String nameKey = normalizeNameKey(rawName);
        if (nameKey == null) {
            src.method_9213(class_2561.method_43470("§cŠpatné jméno. Použij 1-16 znaků: a-z, 0-9, _ nebo -"));
            return 0;
        }

        PwarpData data = PwarpData.get(src.method_9211());
        // setPublic returns false when the owner has no warp with this key, so toggling a name
        // that does not exist gives an error rather than creating a warp.
        boolean ok = data.setPublic(player.method_5667(), nameKey, isPublic);
        if (!ok) {
            src.method_9213(class_2561.method_43470("§cPwarp §f" + nameKey + " §cneexistuje."));
            return 0;
        }

        String msg = isPublic
                ? ("§aPwarp §f" + nameKey + " §aje teď §bPUBLIC§a.")
                : ("§aPwarp §f" + nameKey + " §aje teď §7PRIVATE§a.");
        src.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }

    private static int rename(class_2168 src, class_3222 player, String oldRaw, String newRaw) {
        // ✅ Nedovolíme rename v dungeonu
        if (isInDungeonNow(player)) {
            src.method_9213(class_2561.method_43470("§cV dungeonu nelze přejmenovávat pwarp."));
            return 0;
        }

        String oldKey = normalizeNameKey(oldRaw);
        String newKey = normalizeNameKey(newRaw);
        // Both names must pass normalization; if either fails, the command stops without telling
        // which one was invalid.
        if (oldKey == null || newKey == null) {
            src.method_9213(class_2561.method_43470("§cŠpatné jméno. Použij 1-16 znaků: a-z, 0-9, _ nebo -"));
            return 0;
        }

        PwarpData data = PwarpData.get(src.method_9211());

        PwarpData.WarpEntry old = data.getWarp(player.method_5667(), oldKey);
        if (old == null) {
            src.method_9213(class_2561.method_43470("§cPwarp §f" + oldKey + " §cneexistuje."));
            return 0;
        }

        // The collision check is skipped when both keys are equal, so "/pwarp rename Home HOME"
        // passes and only changes the stored display name.
        if (!oldKey.equals(newKey) && data.getWarp(player.method_5667(), newKey) != null) {
            src.method_9213(class_2561.method_43470("§cUž máš pwarp s názvem §f" + newKey + "§c."));
            return 0;
        }

        // renameWarp gets the new key together with the raw new name; a false result after the
        // checks above is reported as a general rename failure.
        boolean ok = data.renameWarp(player.method_5667(), oldKey, newKey, newRaw);
        if (!ok) {
            src.method_9213(class_2561.method_43470("§cRename selhal."));
            return 0;
        }

        String msg = "§aPwarp přejmenován: §f" + oldKey + " §7-> §f" + newKey;
        src.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }

    private static int tpWarp(class_2168 src, class_3222 player, String rawName) {
        // ✅ Nedovolíme /pwarp <name> v dungeonu
        if (isInDungeonNow(player)) {
            src.method_9213(class_2561.method_43470("§cV dungeonu nelze teleportovat přes pwarp."));
            return 0;
        }

        String nameKey = normalizeNameKey(rawName);
        if (nameKey == null) {
            src.method_9213(class_2561.method_43470("§cŠpatné jméno. Použij 1-16 znaků: a-z, 0-9, _ nebo -"));
            return 0;
        }

        MinecraftServer server = src.method_9211();
        PwarpData data = PwarpData.get(server);

        // 1) vlastní
        PwarpData.WarpEntry found = data.getWarp(player.method_5667(), nameKey);

        // 2) public
        if (found == null) {
            // The first public warp of another owner whose key matches is taken, in the order
            // listPublicAll returns them; entries that are null or not public, and the player's
            // own entries, are skipped.
            for (PwarpData.WarpEntry w : data.listPublicAll()) {
                if (w == null || !w.isPublic) continue;
                if (w.ownerUuid != null && w.ownerUuid.equals(player.method_5667())) continue;
                if (nameKey.equals(w.nameKey)) {
                    found = w;
                    break;
                }
            }
        }

        if (found == null) {
            src.method_9213(class_2561.method_43470("§cPwarp §f" + nameKey + " §cneexistuje (ani public). Otevři GUI: §e/pwarp"));
            return 0;
        }

        // ✅ Nedovolíme teleport NA pwarp v dungeon dimenzi
        if (isDungeonDimId(found.dimensionId)) {
            src.method_9213(class_2561.method_43470("§cNa pwarp v dungeon dimenzi nelze teleportovat."));
            return 0;
        }

        // The stored dimension id is resolved to a loaded world on the server; a null result, for
        // an id the server cannot resolve, stops the teleport with an error.
        class_3218 target = PwarpData.resolveLevel(server, found.dimensionId);
        if (target == null) {
            src.method_9213(class_2561.method_43470("§cNelze najít dimenzi pwarpu: §f" + found.dimensionId));
            return 0;
        }

        // Moves the player to the saved world, position, yaw and pitch; field_6017 is then reset
        // to zero.
        player.method_14251(target, found.x, found.y, found.z, found.yaw, found.pitch);
        player.field_6017 = 0f;

        // The owner's name is appended only when it is present and not blank, so the message still
        // reads correctly for entries without a stored name.
        String ownerTxt = (found.ownerName != null && !found.ownerName.isBlank()) ? ("§7 • §f" + found.ownerName) : "";
        String msg = "§aTeleport: §f" + found.nameKey + ownerTxt;
        src.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }
}
