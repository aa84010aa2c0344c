/*
 * Registers two creative-inventory tabs under the zenvotix namespace, "main" and "events", each as
 * a static final field, so both registrations run when the class is first initialised. Calling the
 * empty init() is only a way to force that initialisation. Each tab takes its icon from a fresh
 * one-item stack and lists its entries in the order its callback adds them. The icon supplier and
 * entry callback are lambdas, so ModItems and SeasonalEventItems are read only when those lambdas
 * run, not when a tab is registered.
 */
package org.zenvotix;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.zenvotix.item.SeasonalEventItems;

public class ModCreativeTabs {

    /**
     * The main tab is built through class_1761's own builder with an explicit position argument,
     * while the events tab below uses FabricItemGroup.builder(), which takes none.
     */
    public static final class_1761 ZENVOTIX_TAB = class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655("zenvotix", "main"),
            class_1761.method_47307(class_1761.class_7915.field_41049, 0) // column 0
                    .method_47320(() -> new class_1799(ModItems.ESCAPE_ROPE))
                    .method_47321(class_2561.method_43471("itemGroup.zenvotix.main"))
                    .method_47317((params, output) -> {
                        // The order of these calls is the display order in the tab, and it differs
                        // from ModItems' registration order: the three meals come last here.
                        // ESCAPE_ROPE is both the first entry and the icon.
                        output.method_45421(ModItems.ESCAPE_ROPE);
                        output.method_45421(ModItems.IV_RESET_CAPSULE);
                        output.method_45421(ModItems.PRIMATOR);
                        output.method_45421(ModItems.MADMONQ);
                        output.method_45421(ModItems.SHINY_CHARM);
                        output.method_45421(ModItems.ENDER_SATCHEL);
                        output.method_45421(ModItems.FROZEN_PENDANT);
                        output.method_45421(ModItems.BURGER);
                        output.method_45421(ModItems.PIZZA);
                        output.method_45421(ModItems.KEBAB);
                    })
                    .method_47324()
    );

    /** Seasonal / event items */
    public static final class_1761 ZENVOTIX_EVENTS_TAB = class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655("zenvotix", "events"),
            FabricItemGroup.builder()
                    .method_47320(() -> new class_1799(SeasonalEventItems.CHRISTMAS_GIFT_BOX))
                    .method_47321(class_2561.method_43471("itemGroup.zenvotix.events"))
                    .method_47317((params, entries) -> {
                        // Christmas
                        entries.method_45421(SeasonalEventItems.CHRISTMAS_GIFT_BOX);
                        entries.method_45421(SeasonalEventItems.FROST_COOKIE);
                        // Halloween
                        entries.method_45421(SeasonalEventItems.SOUL_SHARD);
                        entries.method_45421(SeasonalEventItems.GRAVE_CANDLE);
                        // Easter
                        entries.method_45421(SeasonalEventItems.EASTER_EGG);
                        entries.method_45421(SeasonalEventItems.BUNNY_FOOT);
                        // Candies
                        entries.method_45421(SeasonalEventItems.CANDY);
                        entries.method_45421(SeasonalEventItems.SPOOKY_TOKEN);
                    })
                    .method_47324()
    );

    public static void init() {
        // Nothing to do here. Touching the class loads the registrations.
    }
}
