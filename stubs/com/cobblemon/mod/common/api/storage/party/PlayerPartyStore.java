// Stand-in for Cobblemon's PlayerPartyStore: a player's party of up to six Pokémon.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerPartyStore implements Iterable<Pokemon> {
    private final List<Pokemon> slots = new ArrayList<>();

    public boolean add(Pokemon pokemon) {
        if (slots.size() >= 6) return false;
        slots.add(pokemon);
        return true;
    }

    public List<Pokemon> getAll() { return new ArrayList<>(slots); }
    /**
     * This list never holds null here, unlike Cobblemon, where empty party slots show as null.
     */
    public List<Pokemon> toGappyList() { return new ArrayList<>(slots); }
    @Override public Iterator<Pokemon> iterator() { return slots.iterator(); }
}
