// Stand-in for Cobblemon's PokemonEntity: a Pokémon in the world, owned or wild.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import net.minecraft.class_1299;
import net.minecraft.class_1321;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class PokemonEntity extends class_1321 {
    private Pokemon pokemon;

    public PokemonEntity(class_1299<? extends PokemonEntity> type, class_1937 world) { super(type, world); }

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        this(Cobblemon.POKEMON_TYPE, world);
        this.pokemon = pokemon;
        pokemon.setEntity(this);
        method_6174(pokemon.getOwnerUUID());
    }

    public Pokemon getPokemon() { return pokemon; }

    @Override public UUID method_6139() { return pokemon == null ? super.method_6139() : pokemon.getOwnerUUID(); }
    @Override public class_2561 method_5477() { return pokemon == null ? super.method_5477() : pokemon.getDisplayName(false); }
}
