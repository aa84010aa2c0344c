// Stand-in for Cobblemon itself: its items and entity types, storage, and the commands mods run by string.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    public static class_1299<PokemonEntity> POKEMON_TYPE;
    public static class_1299<com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity> POKE_BALL_TYPE;
    private final PokemonStoreManager storage = new PokemonStoreManager();

    private Cobblemon() {}

    public PokemonStoreManager getStorage() { return storage; }

    private static class_2960 id(String path) { return class_2960.method_60655("cobblemon", path); }

    /** Registers Cobblemon's entity types and the items mods name by id. */
    public void initialize() {
        // Registers only three entity types and a few items, whereas Cobblemon registers its full
        // set.
        POKEMON_TYPE = class_2378.method_10230(class_7923.field_41177, id("pokemon"), class_1299.class_1300.<PokemonEntity>method_5903(PokemonEntity::new, class_1311.field_17715).method_5905("pokemon"));
        POKE_BALL_TYPE = class_2378.method_10230(class_7923.field_41177, id("empty_pokeball"), class_1299.class_1300.<com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity>method_5903(com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity::new, class_1311.field_17715).method_5905("empty_pokeball"));
        class_2378.method_10230(class_7923.field_41177, id("npc"), class_1299.class_1300.<NPCEntity>method_5903(NPCEntity::new, class_1311.field_17715).method_5905("npc"));
        for (String kind : new String[]{"courage", "health", "mighty", "quick", "smart", "tough", "brittle", "coward", "numb", "sickly", "slow", "weak"})
            class_2378.method_10230(class_7923.field_41178, id(kind + "_candy"), new class_1792(new class_1792.class_1793()));
        for (String item : new String[]{"poke_ball", "great_ball", "ultra_ball", "master_ball", "relic_coin", "potion", "rare_candy"})
            class_2378.method_10230(class_7923.field_41178, id(item), new class_1792(new class_1792.class_1793()));
    }

    /** Cobblemon's commands that mods run by string. */
    public static void registerCommands(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("runmolang").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("expression", StringArgumentType.string())
                        .then(class_2170.method_9244("player", net.minecraft.class_2186.method_9305()).executes(ctx -> {
                            class_3222 player = net.minecraft.class_2186.method_9315(ctx, "player");
                            double result = host.Molang.run(ctx.getSource().method_9211(), player, StringArgumentType.getString(ctx, "expression"));
                            ctx.getSource().method_9226(() -> class_2561.method_43470("MoLang result: " + result), false);
                            return 1;
                        }))));
        d.register(class_2170.method_9247("spawnpokemonat").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("x", com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg())
                        .then(class_2170.method_9244("y", com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg())
                                .then(class_2170.method_9244("z", com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg())
                                        .then(class_2170.method_9244("properties", StringArgumentType.greedyString()).executes(ctx -> {
                                            // "<species> [lvl=<n>]": the species and the properties the mod passes
                                            String[] props = StringArgumentType.getString(ctx, "properties").trim().split(" ");
                                            int level = 10;
                                            for (String p : props) if (p.startsWith("lvl=") || p.startsWith("level=")) level = Integer.parseInt(p.substring(p.indexOf('=') + 1));
                                            // Only the first word, as species, and a lvl= or
                                            // level= value are read, with level 10 otherwise.
                                            // Other properties such as shiny are ignored here,
                                            // unlike Cobblemon, which applies the whole property
                                            // string to the spawned Pokémon.
                                            com.cobblemon.mod.common.pokemon.Pokemon pokemon = new com.cobblemon.mod.common.pokemon.Pokemon(props[0].toLowerCase(java.util.Locale.ROOT), level, java.util.List.of());
                                            PokemonEntity entity = new PokemonEntity(ctx.getSource().method_9225(), pokemon);
                                            entity.method_5814(com.mojang.brigadier.arguments.DoubleArgumentType.getDouble(ctx, "x"), com.mojang.brigadier.arguments.DoubleArgumentType.getDouble(ctx, "y"), com.mojang.brigadier.arguments.DoubleArgumentType.getDouble(ctx, "z"));
                                            ctx.getSource().method_9225().method_8649(entity);
                                            host.Host.print("[spawnpokemonat] #" + entity.method_5628() + " " + pokemon + " at " + String.format("%.1f %.1f %.1f", entity.method_23317(), entity.method_23318(), entity.method_23321()) + " in " + ctx.getSource().method_9225().method_27983().method_29177());
                                            return 1;
                                        }))))));
        d.register(class_2170.method_9247("spectateBattle")
                .then(class_2170.method_9244("player", StringArgumentType.word()).executes(ctx -> {
                    class_3222 viewer = ctx.getSource().method_9207();
                    class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(StringArgumentType.getString(ctx, "player"));
                    if (target == null || BattleRegistry.INSTANCE.getBattleByParticipatingPlayerId(target.method_5667()) == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("That player is not in a battle."));
                        return 0;
                    }
                    // Only prints a line and sets nothing up, unlike Cobblemon, which makes the
                    // viewer a spectator of the battle.
                    host.Host.print("[spectate " + viewer.method_7334().getName() + "] watching the battle of " + target.method_7334().getName());
                    return 1;
                })));
    }
}
