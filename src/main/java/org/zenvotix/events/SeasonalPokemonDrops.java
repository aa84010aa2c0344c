/*
 * Awards seasonal event items when a Pokémon faints. It subscribes to the faint event and finds a
 * world and position from the Pokémon's entity, or failing that from an entity pulled off the
 * event by reflection. It then rolls two items for each active seasonal event, each roll
 * independent of the others. A roll starts from a base chance, adds a bonus when the Pokémon has a
 * listed type, and scales by the global multiplier, the killer's Luck level and, for a player
 * killer, the event luck multiplier, before being clamped to a per-item cap. A hit goes to the
 * player's inventory or is spawned in the world, and counts toward the player's event drop stat.
 */
package org.zenvotix.events;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.zenvotix.item.SeasonalEventItems;
import org.zenvotix.profile.ProfileStatsState;

public final class SeasonalPokemonDrops {

    private SeasonalPokemonDrops() {}

    /**
     * Shared by every drop roll and by the random scatter velocity of spawned items.
     */
    private static final Random RANDOM = new Random();

    private static final boolean DEBUG = true;

    private static final boolean ONLY_WILD = false;

    private static final boolean GIVE_DIRECTLY_TO_INVENTORY = true;
    private static final boolean DROP_AT_POKEMON_POSITION_IF_NOT_INVENTORY = false;

    /**
     * Applied to both the chance and the per-item cap, so with no luck a cap of 0.12 becomes 0.33.
     */
    private static final double GLOBAL_CHANCE_MULTIPLIER = 2.75;

    /**
     * Each Luck level adds 35% to chance and cap alike: level 2 multiplies by 1.7, level 3 by
     * 2.05.
     */
    private static final double LUCK_MULTIPLIER_PER_LEVEL = 0.35;

    /**
     * Hard ceiling on any final chance, even after the event multiplier has raised the cap.
     */
    private static final double ABSOLUTE_MAX_CHANCE = 0.75;

    /**
     * Registers the faint handler and logs the tuning constants; nothing drops until this has run.
     */
    public static void init() {
        CobblemonEvents.POKEMON_FAINTED.subscribe(SeasonalPokemonDrops::onPokemonFainted);
        log("Subscribed to CobblemonEvents.POKEMON_FAINTED");
        log("GLOBAL_CHANCE_MULTIPLIER=" + fmt(GLOBAL_CHANCE_MULTIPLIER) +
                " LUCK_MULTIPLIER_PER_LEVEL=" + fmt(LUCK_MULTIPLIER_PER_LEVEL) +
                " ABSOLUTE_MAX_CHANCE=" + fmt(ABSOLUTE_MAX_CHANCE));
        log("GIVE_DIRECTLY_TO_INVENTORY=" + GIVE_DIRECTLY_TO_INVENTORY +
                " DROP_AT_POKEMON_POSITION_IF_NOT_INVENTORY=" + DROP_AT_POKEMON_POSITION_IF_NOT_INVENTORY);
    }

    /**
     * Runs on every faint, wild or not. Position and killer are resolved first, then each active
     * event rolls its own items, so two events active at once can both pay out on one faint.
     */
    private static void onPokemonFainted(PokemonFaintedEvent event) {
        Pokemon pokemon = event.getPokemon();
        if (pokemon == null) return;

        // ---------- resolve position and level from entity / killer ----------
        PokemonEntity pe = null;
        // Any failure getting the entity is swallowed and treated as no entity, which sends
        // control to the killer fallback below.
        try { pe = pokemon.getEntity(); } catch (Throwable ignored) {}

        class_3218 level = null;
        class_243 pokemonPos = null;

        // try get pokemon entity position (best effort)
        if (pe != null && pe.method_37908() instanceof class_3218 sl) {
            level = sl;
            pokemonPos = pe.method_19538();
        }

        // killer (player) — tries to extract entity from the event or what it references
        class_1297 killer = null;
        // The killer is extracted in both branches because the luck level, event multiplier and
        // drop target all depend on it; only in this branch does its position stand in for the
        // Pokémon's.
        if (level == null || pokemonPos == null) {
            // try to extract an entity object from the event
            killer = tryExtractEntityFromEvent(event);
            if (killer != null && killer.method_37908() instanceof class_3218 sl2) {
                level = sl2;
                pokemonPos = killer.method_19538();
                log("Fainted: pokemon entity was null, using fallback killer position.");
            }
        } else {
            // if we have stored pos but want killer as context, try extracting killer too (but it's optional)
            killer = tryExtractEntityFromEvent(event);
        }

        // final sanity
        if (level == null || pokemonPos == null) {
            // Without a world there is nowhere to spawn items, so the faint is skipped with no
            // rolls at all.
            log("Fainted: cannot resolve ServerLevel/pos (pokemon entity null & no killer). Pokemon=" + safePokemonName(pokemon));
            return;
        }

        // Get luck level from potion effect (Luck)
        int luckLevel = resolveLuckLevel(killer);

        // Get server VIP event luck multiplier
        double vipEventMult = 1.0;
        // Looked up here only for the log line; each dropWithTypeBonus call fetches the multiplier
        // again for itself.
        if (killer instanceof class_3222 sp) {
            vipEventMult = EventLuckManager.getTotalLuckMultiplier(sp);
        }

        log("Fainted: " + safePokemonName(pokemon) +
                " types=" + safeTypes(pokemon) +
                " pokemonPos=" + fmtPos(pokemonPos) +
                " killer=" + (killer == null ? "null" : killer.getClass().getSimpleName()) +
                " potionLuckLevel=" + luckLevel +
                " vipEventMult=" + fmt(vipEventMult) +
                " activeEvents=" + SeasonalEvents.activeKeys(level));

        // -------- CHRISTMAS ----------
        if (SeasonalEvents.isActive(level, "christmas")) {
            // Worked example for an ICE Pokémon, Luck II, no player killer: (0.035 + 0.030) * 2.75
            // * 1.7 = 0.304, which is under the cap of 0.12 * 2.75 * 1.7 = 0.561, so it stands.
            dropWithTypeBonus(
                    level, pokemonPos, killer, luckLevel,
                    "christmas:frost_cookie",
                    SeasonalEventItems.FROST_COOKIE,
                    0.035,            // base
                    0.030,            // +ICE
                    0.12,
                    pokemon,
                    ElementalTypes.INSTANCE.getICE()
            );

            // Rolled independently of the cookie, so one faint can yield both items.
            dropWithTypeBonus(
                    level, pokemonPos, killer, luckLevel,
                    "christmas:gift_box",
                    SeasonalEventItems.CHRISTMAS_GIFT_BOX,
                    0.008,
                    0.010,
                    0.05,
                    pokemon,
                    ElementalTypes.INSTANCE.getICE()
            );
        }

        // -------- SOULS ----------
        if (SeasonalEvents.isActive(level, "souls")) {
            // A GHOST/DARK Pokémon gets the bonus once, not twice. With Luck III: 0.09 * 2.75 *
            // 2.05 = 0.507, against a cap of 0.2 * 2.75 * 2.05 = 1.13 that is clipped to 0.75.
            dropWithTypeBonus(
                    level, pokemonPos, killer, luckLevel,
                    "souls:soul_shard",
                    SeasonalEventItems.SOUL_SHARD,
                    0.030,
                    0.060,
                    0.20,
                    pokemon,
                    ElementalTypes.INSTANCE.getGHOST(),
                    ElementalTypes.INSTANCE.getDARK()
            );

            // With no type bonus and no luck this drops at only 0.003 * 2.75 = 0.00825.
            dropWithTypeBonus(
                    level, pokemonPos, killer, luckLevel,
                    "souls:grave_candle",
                    SeasonalEventItems.GRAVE_CANDLE,
                    0.003,
                    0.007,
                    0.03,
                    pokemon,
                    ElementalTypes.INSTANCE.getGHOST()
            );
        }

        // ---------- HALLOWEEN ----------
        if (SeasonalEvents.isActive(level, "halloween")) {
            // Three bonus types are listed, but the +0.040 is still added only once, however many
            // of them match.
            dropWithTypeBonus(
                    level, pokemonPos, killer, luckLevel,
                    "halloween:candy",
                    SeasonalEventItems.CANDY,
                    0.035,   // base
                    0.040,   // +GHOST/DARK/POISON
                    0.20,
                    pokemon,
                    ElementalTypes.INSTANCE.getGHOST(),
                    ElementalTypes.INSTANCE.getDARK(),
                    ElementalTypes.INSTANCE.getPOISON()
            );

            dropWithTypeBonus(
                    level, pokemonPos, killer, luckLevel,
                    "halloween:spooky_token",
                    SeasonalEventItems.SPOOKY_TOKEN,
                    0.010,   // base
                    0.020,   // +GHOST/POISON
                    0.08,
                    pokemon,
                    ElementalTypes.INSTANCE.getGHOST(),
                    ElementalTypes.INSTANCE.getPOISON()
            );
        }

        // ---------- EASTER ----------
        if (SeasonalEvents.isActive(level, "easter")) {
            // Vajíčko: trochu častejšie okolo FAIRY / NORMAL / GRASS
            dropWithTypeBonus(
                    level,
                    pokemonPos,
                    killer,
                    luckLevel,
                    "easter:easter_egg",
                    SeasonalEventItems.EASTER_EGG,
                    0.030,                       // základná šanca
                    0.035,                       // bonus za FAIRY/NORMAL/GRASS
                    0.18,                        // max cap
                    pokemon,
                    ElementalTypes.INSTANCE.getFAIRY(),
                    ElementalTypes.INSTANCE.getNORMAL(),
                    ElementalTypes.INSTANCE.getGRASS()
            );

            // Zajačia labka: vzácnejšia, trocha viac pri FAIRY
            dropWithTypeBonus(
                    level,
                    pokemonPos,
                    killer,
                    luckLevel,
                    "easter:bunny_foot",
                    SeasonalEventItems.BUNNY_FOOT,
                    0.004,                       // základná šanca
                    0.010,                       // bonus za FAIRY
                    0.04,                        // max cap
                    pokemon,
                    ElementalTypes.INSTANCE.getFAIRY()
            );
        }
    }

    /**
     * Drop helper:
     * - base chance + optional type bonus if pokemon has any of bonus types
     * - global multiplier applied
     * - luck multiplier applied as: chance *= (1 + luckLevel * LUCK_MULTIPLIER_PER_LEVEL)
     * - VIP event mult applied when the killer is a player
     * - rolls using RANDOM.nextDouble()
     */
    private static void dropWithTypeBonus(
            class_3218 level,
            class_243 pokemonPos,
            class_1297 killer,
            int luckLevel,
            String debugName,
            class_1792 item,
            double baseChance,
            double typeBonus,
            double maxChance,
            Pokemon pokemon,
            ElementalType... bonusTypes
    ) {
        // The type bonus is added before any scaling, so it is multiplied by the same factors as
        // the base chance.
        double chance = baseChance;

        boolean bonus = pokemonHasAnyType(pokemon, bonusTypes);
        if (bonus) chance += typeBonus;

        // global multiplier
        chance *= GLOBAL_CHANCE_MULTIPLIER;

        // luck multiplier: +35% per level (I–III)
        if (luckLevel > 0) {
            chance *= (1.0 + (luckLevel * LUCK_MULTIPLIER_PER_LEVEL));
        }

        // The cap scales with the same global and luck factors as the chance but is clipped to
        // ABSOLUTE_MAX_CHANCE, so luck can raise a low cap but never past 0.75.
        double scaledMax = maxChance * GLOBAL_CHANCE_MULTIPLIER;
        if (luckLevel > 0) scaledMax *= (1.0 + (luckLevel * LUCK_MULTIPLIER_PER_LEVEL));
        double cap = Math.min(ABSOLUTE_MAX_CHANCE, scaledMax);

        // server VIP seasonal event multiplier
        double vipEventMult = 1.0;
        // The event multiplier raises chance and cap together, then the cap is clipped again. With
        // a multiplier of 2 the soul shard example becomes 1.015 against a cap of 0.75, so it
        // drops about three times in four.
        if (killer instanceof class_3222 sp) {
            vipEventMult = EventLuckManager.getTotalLuckMultiplier(sp);
            chance *= vipEventMult;
            cap *= vipEventMult;
            cap = Math.min(ABSOLUTE_MAX_CHANCE, cap);
        }

        // clamp
        if (chance > cap) chance = cap;
        // Keeps a negative base, bonus or multiplier from yielding a negative chance.
        if (chance < 0.0) chance = 0.0;

        double roll = RANDOM.nextDouble();
        // nextDouble lies in [0, 1), so a chance of 0.304 hits on roughly 30% of rolls.
        boolean hit = roll <= chance;

        log("Roll " + debugName +
                ": roll=" + fmt(roll) +
                " chance=" + fmt(chance) +
                " cap=" + fmt(cap) +
                " base=" + fmt(baseChance) +
                " typeBonus=" + fmt(typeBonus) +
                " globalMul=" + fmt(GLOBAL_CHANCE_MULTIPLIER) +
                " potionLuckLevel=" + luckLevel +
                " vipEventMult=" + fmt(vipEventMult) +
                (bonus ? " (TYPE_BONUS)" : "") +
                " -> " + (hit ? "DROP" : "no"));

        if (hit) {
            giveOrDropToPlayerOrWorld(level, pokemonPos, killer, item);
            // Counted only for a player killer, whether the item went into the inventory or onto
            // the ground.
            if (killer instanceof class_3222 player) ProfileStatsState.get(player.field_13995).incEventDrop(player.method_5667(), 1);
        }
    }

    /**
     * Maps the Luck effect to levels 1 to 3: amplifier 0 gives 1, amplifier 4 gives 5 and is
     * clipped to 3. No effect, a null entity or a non-living entity gives 0, which skips the luck
     * factor entirely.
     */
    private static int resolveLuckLevel(class_1297 entity) {
        if (entity == null) return 0;

        if (entity instanceof class_1309 living) {
            class_1293 inst = living.method_6112(class_1294.field_5926); // Luck
            if (inst == null) return 0;

            int level = inst.method_5578() + 1;
            if (level < 1) level = 1;
            if (level > 3) level = 3;
            return level;
        }

        return 0;
    }

    /**
     * True as soon as any non-null wanted type equals one of the Pokémon's types; a null Pokémon
     * or an empty type list never earns the bonus.
     */
    private static boolean pokemonHasAnyType(Pokemon pokemon, ElementalType... types) {
        if (pokemon == null || types == null || types.length == 0) return false;
        for (ElementalType wanted : types) {
            if (wanted == null) continue;
            for (ElementalType pt : pokemon.getTypes()) {
                if (wanted.equals(pt)) return true;
            }
        }
        return false;
    }

    /**
     * A player killer gets the item in their inventory, or at their feet when it doesn't fit. Any
     * other killer gets it spawned at its position, and with no killer it spawns where the Pokémon
     * fell.
     */
    private static void giveOrDropToPlayerOrWorld(
            class_3218 level,
            class_243 pokemonPos,
            class_1297 killer,
            class_1792 item
    ) {
        class_1799 stack = item.method_7854();

        if (killer instanceof class_3222 sp) {
            if (GIVE_DIRECTLY_TO_INVENTORY) {
                // On success the method returns early, so no world item is spawned as well.
                boolean added = sp.method_31548().method_7394(stack.method_7972());
                if (added) {
                    log("Gave directly to inventory: " + item);
                    return;
                }
                // fallback: drop at player feet (no velocity)
                class_243 feet = sp.method_19538();
                // A new stack is built from the item here rather than reusing the stack offered to
                // the inventory.
                spawnItemNoVelocity(level, feet, item);
                log("Inventory full -> dropped at player feet: " + item);
                return;
            }
        }

        // default fallback: drop near killer if possible, else at pokemon
        if (killer != null) {
            // Reached for non-player killers, or for players when GIVE_DIRECTLY_TO_INVENTORY is
            // off.
            spawnItem(level, killer.method_19538(), item);
        } else {
            spawnItem(level, pokemonPos, item);
        }
    }

    private static void spawnItemNoVelocity(class_3218 level, class_243 pos, class_1792 item) {
        var e = new class_1542(level, pos.field_1352, pos.field_1351, pos.field_1350, item.method_7854());
        // Only a slight upward push, so the item stays on the player's spot.
        e.method_18800(0, 0.05, 0);
        level.method_8649(e);
    }

    private static void spawnItem(class_3218 level, class_243 pos, class_1792 item) {
        var e = new class_1542(level, pos.field_1352, pos.field_1351, pos.field_1350, item.method_7854());
        // Horizontal speeds fall in [-0.05, 0.05) and the vertical in [0.2, 0.3), giving a small
        // random pop.
        e.method_18800((RANDOM.nextDouble() - 0.5) * 0.1, 0.2 + RANDOM.nextDouble() * 0.1, (RANDOM.nextDouble() - 0.5) * 0.1);
        level.method_8649(e);
    }

    /**
     * Best-effort: extracts an entity from the event (or from an object it references) via reflection.
     */
    private static class_1297 tryExtractEntityFromEvent(PokemonFaintedEvent event) {
        // Getters are tried in this order and the first that yields an entity wins, so getPlayer
        // takes precedence over getKiller and the rest.
        String[] methods = new String[]{
                "getPlayer", "getKiller", "getAttacker", "getCause", "getSource", "getOwner", "getEntity"
        };
        for (String m : methods) {
            try {
                Method getter = event.getClass().getMethod(m);
                Object o = getter.invoke(event);
                if (o instanceof class_1297 e) return e;
                if (o == null) continue;

                // When a getter returns some non-entity object, that object's getEntity is tried
                // one level deep; a failure there falls through to the next getter name.
                try {
                    Method getEntity = o.getClass().getMethod("getEntity");
                    Object nested = getEntity.invoke(o);
                    if (nested instanceof class_1297 nestedEntity) return nestedEntity;
                } catch (Throwable ignored2) {}
            } catch (Throwable ignored) {}
        }
        // Null when no getter exists or none leads to an entity; callers treat that as no killer.
        return null;
    }

    private static void log(String s) {
        // Prints to standard output on every faint and every roll.
        System.out.println("[SeasonalPokemonDrops] " + s);
    }

    /**
     * Never throws. It prefers the species' getName via reflection, then the species' string form,
     * and gives unknown for a null species or any error.
     */
    private static String safePokemonName(Pokemon p) {
        try {
            Object sp = p.getSpecies();
            if (sp == null) return "unknown";
            try {
                Object name = sp.getClass().getMethod("getName").invoke(sp);
                if (name != null) return String.valueOf(name);
            } catch (Throwable ignored) {}
            return String.valueOf(sp);
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    /**
     * Used only for logging; any failure while reading the types gives an empty list instead of
     * aborting the faint handler.
     */
    private static String safeTypes(Pokemon p) {
        try {
            StringBuilder sb = new StringBuilder("[");
            boolean first = true;
            for (ElementalType t : p.getTypes()) {
                if (!first) sb.append(", ");
                first = false;
                sb.append(t == null ? "null" : t.toString());
            }
            sb.append("]");
            return sb.toString();
        } catch (Throwable ignored) {
            return "[]";
        }
    }

    private static String fmtPos(class_243 v) {
        return "(" + fmt(v.field_1352) + "," + fmt(v.field_1351) + "," + fmt(v.field_1350) + ")";
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the server locale; values print
     * with three decimals, so 0.30387 appears as 0.304.
     */
    private static String fmt(double d) {
        return String.format(Locale.ROOT, "%.3f", d);
    }
}
