/*
 * Registers a "warehouse" command that looks up the executing player's unclaimed web-shop
 * purchases by profile name and opens a menu showing them. The registration event hands over the
 * dispatcher, and the command handler passes the source's player to openWarehouseGui. That method
 * sends a chat message instead of opening the menu when the lookup returns null or an empty list.
 * Otherwise it opens a menu factory whose createMenu builds a WarehouseMenu and loads it with that
 * same list.
 */
package org.zenvotix.shop;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;

import org.zenvotix.Main;

public final class WarehouseCommand {

    private WarehouseCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            register(dispatcher);
        });
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("warehouse")
                .executes(ctx -> {
                    class_2168 source = ctx.getSource();
                    class_3222 player = source.method_9207();

                    openWarehouseGui(player);
                    // The handler returns 1 as the command's result.
                    return 1;
                })
        );
    }

    private static void openWarehouseGui(class_3222 player) {
        String name = player.method_7334().getName();
        List<ItemShopWarehouse.WarehouseItem> items =
                ItemShopWarehouse.getUnclaimedItemsByName(name);

        // A null list is handled apart from an empty one: null gets the load-failure message,
        // empty gets the nothing-to-claim message, and neither opens the menu.
        if (items == null) {
            player.method_7353(class_2561.method_43470("§cSklad se nepodařilo načíst. Zkus to později."), false);
            return;
        }

        if (items.isEmpty()) {
            player.method_7353(
                    class_2561.method_43470("§7Sklad je prázdný. (Žádné nevyzvednuté nákupy z web shopu)"),
                    false
            );
            return;
        }

        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("Web Warehouse");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 inv, class_1657 player) {
                WarehouseMenu menu = new WarehouseMenu(syncId, inv);
                // The list fetched once above is captured here, so the menu shows the rows as they
                // were when the command ran.
                menu.loadFromItems(items);
                return menu;
            }
        });

        Main.LOGGER.info("WarehouseCommand: otevřeno GUI pro {}, {} položek.", name, items.size());
    }
}
