/*
 * Registers thirteen items and places each of them in one of two existing item groups through
 * Fabric's ItemGroupEvents. Twelve items are instances of their own item class.
 * PLAYER_GHOST_BARRIER instead wraps ModBlocks.PLAYER_GHOST_BARRIER in a class_1747.
 * registerItems() only attaches listeners, and those listeners read the fields later, when a
 * group's entries are built.
 */
package org.zenvotix;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.zenvotix.item.BurgerItem;
import org.zenvotix.item.EnderSatchelItem;
import org.zenvotix.item.EscapeRopeItem;
import org.zenvotix.item.FrozenPendantItem;
import org.zenvotix.item.IvResetCapsuleItem;
import org.zenvotix.item.KebabItem;
import org.zenvotix.item.MadmonqItem;
import org.zenvotix.item.PizzaItem;
import org.zenvotix.item.PokeCapsuleItem;
import org.zenvotix.item.PrimatorItem;
import org.zenvotix.item.ShinyCharmItem;
import org.zenvotix.item.SpectateMonocleItem;

/**
 * Every item is registered by its static initialiser under the zenvotix namespace. The first access
 * to any field registers all of them, in field order.
 */
public class ModItems {
    public static final class_1792 ESCAPE_ROPE = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "escape_rope"),
            new EscapeRopeItem(new class_1792.class_1793().method_7889(64)));

    public static final class_1792 IV_RESET_CAPSULE = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "iv_reset_capsule"),
            new IvResetCapsuleItem(new class_1792.class_1793().method_7889(64)));

    public static final class_1792 PRIMATOR = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "primator"),
            new PrimatorItem(new class_1792.class_1793().method_7889(16)));

    public static final class_1792 MADMONQ = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "madmonq"),
            new MadmonqItem(new class_1792.class_1793().method_7889(16)));

    public static final class_1792 PIZZA = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "pizza"),
            new PizzaItem(new class_1792.class_1793().method_7889(64)));

    public static final class_1792 KEBAB = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "kebab"),
            new KebabItem(new class_1792.class_1793().method_7889(64)));

    public static final class_1792 BURGER = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "burger"),
            new BurgerItem(new class_1792.class_1793().method_7889(64)));

    /**
     * SHINY_CHARM passes its settings with no method_7889 call, unlike the items around it, so it
     * keeps whatever value the fresh settings object starts with.
     */
    public static final class_1792 SHINY_CHARM = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "shiny_charm"),
            new ShinyCharmItem(new class_1792.class_1793()));

    public static final class_1792 ENDER_SATCHEL = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "ender_satchel"),
            new EnderSatchelItem(new class_1792.class_1793().method_7889(1)));
    
    public static final class_1792 FROZEN_PENDANT = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "frozen_pendant"),
            new FrozenPendantItem(new class_1792.class_1793().method_7889(1)));

    /**
     * The registry path is trainer_monocle, but the instance is a SpectateMonocleItem. Renaming
     * either one does not affect the other.
     */
    public static final class_1792 TRAINER_MONOCLE = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "trainer_monocle"),
            new SpectateMonocleItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 POKE_CAPSULE = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "poke_capsule"),
            new PokeCapsuleItem(new class_1792.class_1793().method_7889(64)));

    /**
     * Reading ModBlocks.PLAYER_GHOST_BARRIER here initialises ModBlocks if nothing has loaded it
     * yet. The block therefore gets registered during ModItems' initialisation in that case. Like
     * SHINY_CHARM, this item's settings have no method_7889 call.
     */
    public static final class_1792 PLAYER_GHOST_BARRIER = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655("zenvotix", "player_ghost_barrier"),
            new class_1747(ModBlocks.PLAYER_GHOST_BARRIER, new class_1792.class_1793()));

    /**
     * Each call adds one more pair of listeners, so this method is meant to be called once during
     * mod setup.
     */
    public static void registerItems() {
        // These five are appended to the end of the existing group's entries, in this order. All
        // five are also listed in ZENVOTIX_TAB, so they appear in both places.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41061).register(entries -> {
            entries.method_45421(PRIMATOR);
            entries.method_45421(MADMONQ);
            entries.method_45421(PIZZA);
            entries.method_45421(BURGER);
            entries.method_45421(KEBAB);
        });

        // Together with the listener above, this covers every ModItems field exactly once.
        // ESCAPE_ROPE through FROZEN_PENDANT are also in ZENVOTIX_TAB.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
            entries.method_45421(ESCAPE_ROPE);
            entries.method_45421(IV_RESET_CAPSULE);
            entries.method_45421(SHINY_CHARM);
            entries.method_45421(ENDER_SATCHEL);
            entries.method_45421(FROZEN_PENDANT);
            // These three are added here but are not listed in ZENVOTIX_TAB.
            entries.method_45421(TRAINER_MONOCLE);
            entries.method_45421(POKE_CAPSULE);
            entries.method_45421(PLAYER_GHOST_BARRIER);
        });
    }
}
