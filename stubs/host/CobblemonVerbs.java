// Stand-in server's Cobblemon verbs: a Pokémon spawning or sent out, a battle starting and ending.
package host;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.battles.BattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.PokemonBattle;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

final class CobblemonVerbs {
    private CobblemonVerbs() {}

    /** A wild Pokémon spawning naturally near the player (the spawn event fires first), or one of the player's party sent out. */
    static void spawn(class_3222 player, boolean own, String species, int level, String types) {
        List<com.cobblemon.mod.common.api.types.ElementalType> typeList = new java.util.ArrayList<>();
        if (types != null) for (String t : types.split(",")) typeList.add(com.cobblemon.mod.common.api.types.ElementalTypes.INSTANCE.get(t));
        Pokemon pokemon = new Pokemon(species, level, typeList);
        if (own) {
            pokemon.setOwnerUUID(player.method_5667());
            Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        }
        PokemonEntity entity = new PokemonEntity(player.method_51469(), pokemon);
        entity.method_5814(player.method_23317() + 2, player.method_23318(), player.method_23321());
        if (!own) CobblemonEvents.POKEMON_ENTITY_SPAWN.emit(new SpawnEvent<>(entity));
        player.method_51469().method_8649(entity);
        Host.print("[" + (own ? "sendout" : "spawn") + "] #" + entity.method_5628() + " " + pokemon);
    }

    /** The player knocks the Pokémon out: the fainted event fires, then the wild Pokémon is gone. */
    static void faint(class_3222 player, class_1297 target) {
        PokemonEntity pe = (PokemonEntity) target;
        CobblemonEvents.POKEMON_FAINTED.emit(new com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent(pe.getPokemon(), player));
        Host.print("[faint] " + pe.getPokemon().getDisplayName(false).getString() + " fainted (knocked out by " + player.method_7334().getName() + ")");
        if (pe.getPokemon().getOwnerUUID() == null) pe.method_31472();
    }

    /** The player catches the wild Pokémon: it joins the party and the captured event fires. */
    static void capture(class_3222 player, class_1297 target) {
        PokemonEntity pe = (PokemonEntity) target;
        pe.getPokemon().setOwnerUUID(player.method_5667());
        Cobblemon.INSTANCE.getStorage().getParty(player).add(pe.getPokemon());
        pe.method_31472();
        CobblemonEvents.POKEMON_CAPTURED.emit(new com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent(pe.getPokemon(), player));
        Host.print("[catch] " + player.method_7334().getName() + " caught " + pe.getPokemon());
    }

    /** The player throws one of the held balls at the Pokémon: the ball rolls the catch, and a catch is a capture as above. */
    static void throwBall(class_3222 player, class_1297 target) {
        com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity ball = new com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity(player.method_51469());
        ball.method_7432(player);
        ball.method_16940(player.method_6047().method_7971(1));
        ball.method_5814(player.method_23317(), player.method_23318() + 1.5, player.method_23321());
        Host.print("[throw " + player.method_7334().getName() + "] " + ball.method_7495() + " at " + ((PokemonEntity) target).getPokemon());
        if (ball.tryCatch((PokemonEntity) target)) capture(player, target);
        else Host.print("[throw " + player.method_7334().getName() + "] " + ((PokemonEntity) target).getPokemon() + " broke free");
    }

    /** The player's own Pokémon evolves, or gains a level: the event fires. */
    static void grow(class_3222 player, class_1297 target, boolean evolve) {
        Pokemon pokemon = ((PokemonEntity) target).getPokemon();
        if (evolve) CobblemonEvents.EVOLUTION_COMPLETE.emit(new com.cobblemon.mod.common.api.events.pokemon.EvolutionCompleteEvent(pokemon, player));
        else {
            pokemon.setLevel(pokemon.getLevel() + 1);
            CobblemonEvents.LEVEL_UP_EVENT.emit(new com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent(pokemon, player));
        }
        Host.print("[" + (evolve ? "evolve" : "levelup") + "] " + pokemon);
    }

    static void battle(class_3222 player, class_1297 opponent) {
        BattleRegistry.INSTANCE.startBattle(new PokemonBattle(List.of(new BattleActor(player), new BattleActor((class_1309) opponent))));
        Host.print("[battle] " + player.method_7334().getName() + " vs " + opponent.method_5820() + " started");
    }

    /** Ends the player's battle; "won" or "lost" first fires the victory event with the player's side or the other side as winners. */
    static void endBattle(class_3222 player, String result) {
        PokemonBattle b = BattleRegistry.INSTANCE.getBattleByParticipatingPlayerId(player.method_5667());
        if (b == null) { Host.print("[battle] " + player.method_7334().getName() + " is not in a battle"); return; }
        if (result != null) {
            List<BattleActor> mine = b.getActors().stream().filter(a -> a.getUuid().equals(player.method_5667())).toList();
            List<BattleActor> others = b.getActors().stream().filter(a -> !a.getUuid().equals(player.method_5667())).toList();
            boolean won = result.equals("won");
            CobblemonEvents.BATTLE_VICTORY.emit(new com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent(b, won ? mine : others, won ? others : mine, false));
        }
        BattleRegistry.INSTANCE.closeBattle(b);
        Host.print("[battle] " + player.method_7334().getName() + "'s battle ended");
    }
}
