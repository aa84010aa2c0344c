/*
 * An item that, when used on a Cobblemon PokemonEntity, tries to make that Pokémon shiny by
 * probing it through reflection for getter and setter shapes. It first looks for a boolean getter.
 * If that getter reports false, it tries a boolean setter and then an enum-style setter. With no
 * boolean getter it reads an enum-like state name and, when that name is missing or NONE, sets the
 * preferred constant (SQUARE when method_5715() is true, STAR otherwise) or else any non-NONE
 * constant. One item from the stack is used for each successful change.
 */
package org.zenvotix.item;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

/**
 * All lookups below go through poke.getClass() at each use, and no Method or Field is cached.
 */
public class ShinyCharmItem extends class_1792 {
    public ShinyCharmItem(class_1792.class_1793 props) {
        // Caps the stack at 16 and overrides whatever size props carried.
        super(props.method_7889(16));
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        if (target instanceof PokemonEntity pe) {
            // When the world's field_9236 flag is set, the use is reported as handled with no
            // change.
            if (player.method_37908().field_9236) return class_1269.field_5812;

            Pokemon poke = pe.getPokemon();
            // A missing Pokemon passes the interaction on (field_5811).
            if (poke == null) return class_1269.field_5811;

            try {
                // 1) Zkus boolean shiny API
                Boolean isShinyBool = tryGetBooleanShiny(poke);
                // A non-null result means a boolean getter exists, so the enum branch is skipped.
                // An already shiny Pokémon returns field_5812 and uses up nothing.
                if (isShinyBool != null) {
                    if (!isShinyBool) {
                        if (trySetBooleanShiny(poke, true)) {
                            consumeIfNeeded(player, stack);
                        } else if (trySetEnumShiny(poke, player.method_5715() ? "SQUARE" : "STAR")) {
                            consumeIfNeeded(player, stack);
                        } else {
                            player.method_7353(class_2561.method_43470("Shiny API (bool) nenalezeno."), true);
                        }
                    }
                    return class_1269.field_5812;
                }

                // 2) Jinak zkus enum shiny API
                String shinyState = tryGetEnumShinyName(poke); // vrací např. "NONE"/"STAR"/"SQUARE"/...
                // A null name means no readable state, and the set is still tried. A state such as
                // "STAR" leaves the Pokémon as it is.
                if (shinyState == null || shinyState.equalsIgnoreCase("NONE")) {
                    String desired = player.method_5715() ? "SQUARE" : "STAR";
                    if (trySetEnumShiny(poke, desired)) {
                        consumeIfNeeded(player, stack);
                    } else {
                        // fallback „jakákoli shiny“
                        if (trySetEnumShiny(poke, null)) {
                            consumeIfNeeded(player, stack);
                        } else {
                            player.method_7353(class_2561.method_43470("Shiny API (enum) nenalezeno."), true);
                        }
                    }
                }
                return class_1269.field_5812;

            } catch (Throwable t) {
                player.method_7353(class_2561.method_43470("Shiny zm\u011bna selhala: " + t.getClass().getSimpleName()), true);
                return class_1269.field_5812;
            }
        }
        return class_1269.field_5811;
    }

    private static void consumeIfNeeded(class_1657 player, class_1799 stack) {
        // Uses up one item only when the player's method_31549().field_7477 is false.
        if (!player.method_31549().field_7477) stack.method_7934(1);
    }

    // ----------------- BOOL API

    private static Boolean tryGetBooleanShiny(Pokemon poke) {
        try {
            // getMethod finds only public methods, inherited ones included.
            Method m = poke.getClass().getMethod("isShiny");
            if (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)
                return (Boolean) m.invoke(poke);
        } catch (NoSuchMethodException ignored) {
        } catch (Throwable t) {
            // An invocation error returns null at once, so getShiny is not tried and the caller
            // falls to the enum path.
            return null;
        }
        // getShiny():Boolean (jiný návratový typ se řeší jako enum níže)
        try {
            // A getShiny returning anything other than a boolean falls through to null here and is
            // read by the enum path.
            Method m = poke.getClass().getMethod("getShiny");
            if (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)
                return (Boolean) m.invoke(poke);
        } catch (NoSuchMethodException ignored) {
        } catch (Throwable t) {
            return null;
        }
        return null;
    }

    private static boolean trySetBooleanShiny(Pokemon poke, boolean value) {
        try {
            // Tries the primitive overload first, then the boxed one; the first that exists and
            // runs without error wins.
            Method m = poke.getClass().getMethod("setShiny", boolean.class);
            m.invoke(poke, value);
            return true;
        } catch (Throwable ignored) {}
        try {
            Method m = poke.getClass().getMethod("setShiny", Boolean.class);
            m.invoke(poke, value);
            return true;
        } catch (Throwable ignored) {}
        return false;
    }

    // ----------------- ENUM API (getShinyType / setShinyType)

    // Vrací název aktuálního shiny stavu (např. NONE/STAR/SQUARE), pokud ho neumíme zjistit -> null
    private static String tryGetEnumShinyName(Pokemon poke) {
        // Getters are tried in order; the first that yields an enum constant, or an object whose
        // own "type" field holds one, gives the name. A Boolean value has no "type" field, so a
        // boolean getShiny is skipped.
        String[] names = { "getShinyType", "getShinyValue", "getShiny" };

        for (String n : names) {
            try {
                Method m = poke.getClass().getMethod(n);
                Object v = m.invoke(poke);
                if (v == null) continue;

                // enum -> vrať název enum konstanty
                if (v instanceof Enum<?> e) return e.name();

                // objekt s polem "type" -> vrať název vnitřní enum konstanty
                Field f = null;
                // getDeclaredField searches only the value's own class, not its superclasses.
                try { f = v.getClass().getDeclaredField("type"); f.setAccessible(true); } catch (Throwable ignored) {}
                if (f == null) continue;
                Object inner = f.get(v);
                if (!(inner instanceof Enum<?> innerEnum)) continue;
                return innerEnum.name();
            } catch (NoSuchMethodException ignored) {
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    // Zkus nastavit shiny stav. preferName = STAR/SQUARE/NONE (nebo null = „jakákoli shiny“)
    private static boolean trySetEnumShiny(Pokemon poke, String preferName) {
        // Every public single-argument method with each name is tried in turn. For
        // setShiny(boolean), buildEnumArg returns null (a primitive type has no "type" field), so
        // that overload is skipped.
        String[] methodNames = { "setShinyType", "setShinyValue", "setShiny" };

        for (String mn : methodNames) {
            for (Method m : poke.getClass().getMethods()) {
                if (!m.getName().equals(mn)) continue;
                if (m.getParameterCount() != 1) continue;

                Class<?> paramType = m.getParameterTypes()[0];

                try {
                    Object arg = buildEnumArg(paramType, preferName);
                    // A null argument means this parameter type cannot take a shiny constant, so
                    // the next method is tried.
                    if (arg == null) continue;

                    m.invoke(poke, arg);
                    return true;
                } catch (Throwable ignored) {
                    // zkus další
                }
            }
        }
        return false;
    }

    private static Object buildEnumArg(Class<?> paramType, String preferName) throws Exception {
        // A) parametr je enum -> vezmi konstantu
        if (paramType.isEnum()) {
            // Direct enum parameter: the chosen constant is passed as is.
            return pickEnumConstant(paramType.asSubclass(Enum.class), preferName);
        }

        // B) parametr je objekt s polem "type" -> vytvoř wrapper s enum konstantou
        try {
            // Wrapper parameter: needs a declared enum field named "type".
            Field f = paramType.getDeclaredField("type");
            f.setAccessible(true);
            Class<?> innerType = f.getType();
            if (!innerType.isEnum()) return null;

            Object enumConst = pickEnumConstant(innerType.asSubclass(Enum.class), preferName);

            // zkus Value.of(enumInner)
            try {
                // Builds the wrapper in this order: a public static of(inner), then a public
                // constructor taking inner, then a declared no-arg constructor with the field set
                // afterwards.
                Method of = paramType.getMethod("of", innerType);
                return of.invoke(null, enumConst);
            } catch (NoSuchMethodException ignored) {}

            // zkus konstruktor Value(enumInner)
            try {
                return paramType.getConstructor(innerType).newInstance(enumConst);
            } catch (NoSuchMethodException ignored) {}

            // fallback: prázdný konstruktor + nastavení pole
            Object wrapper = paramType.getDeclaredConstructor().newInstance();
            f.set(wrapper, enumConst);
            return wrapper;

        } catch (NoSuchFieldException ignored) {
            // No "type" field means the type is not usable.
            return null;
        }
    }

    // Vybere konstantu podle názvu; jinak první konstantu, která není NONE; jinak první konstantu (null, pokud žádné nejsou)
    private static Object pickEnumConstant(Class<? extends Enum> enumCls, String preferName) {
        // getEnumConstants returns null for a non-enum class, which gives null here.
        Object[] constants = enumCls.getEnumConstants();
        if (constants == null || constants.length == 0) return null;

        if (preferName != null) {
            // Match ignores case, so "star" finds STAR. With no preference or no match, an enum
            // {NONE, STAR, SQUARE} yields STAR.
            String want = preferName.toUpperCase(Locale.ROOT);
            for (Object c : constants) {
                if (((Enum<?>)c).name().equalsIgnoreCase(want)) return c;
            }
        }

        // nepreferuj NONE
        for (Object c : constants) {
            if (!((Enum<?>)c).name().equalsIgnoreCase("NONE")) return c;
        }
        // Reached only when every constant is named NONE, so that constant is returned.
        return constants[0];
    }
}
