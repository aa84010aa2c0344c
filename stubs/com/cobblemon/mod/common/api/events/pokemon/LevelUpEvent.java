// Stand-in for Cobblemon's LevelUpEvent: a Pokémon levelling up, with its owner as the player.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_3222;

public class LevelUpEvent {
    private final Pokemon pokemon;
    private final class_3222 player;

    public LevelUpEvent(Pokemon pokemon, class_3222 player) { this.pokemon = pokemon; this.player = player; }

    public Pokemon getPokemon() { return pokemon; }
    public class_3222 getPlayer() { return player; }
}
