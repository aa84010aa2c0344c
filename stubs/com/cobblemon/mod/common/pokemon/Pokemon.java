// Stand-in for Cobblemon's Pokemon: species, level, IVs, shininess, owner and types.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final String species;
    private int level;
    private final IVs ivs = new IVs();
    private boolean shiny;
    private UUID ownerUUID;
    private final List<ElementalType> types;
    private PokemonEntity entity;

    public Pokemon(String species, int level, List<ElementalType> types) { this.species = species; this.level = level; this.types = types; }

    public PokemonEntity getEntity() { return entity; }
    public void setEntity(PokemonEntity entity) { this.entity = entity; }

    public UUID getUuid() { return uuid; }
    public String getSpecies() { return species; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = Math.max(1, Math.min(100, level)); }
    public IVs getIvs() { return ivs; }
    public boolean getShiny() { return shiny; }
    public void setShiny(boolean shiny) { this.shiny = shiny; }
    public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(UUID owner) { this.ownerUUID = owner; }
    public boolean isPlayerOwned() { return ownerUUID != null; }
    public boolean isWild() { return ownerUUID == null; }
    public Iterable<ElementalType> getTypes() { return types; }

    /**
     * The flag is ignored and the name is only the species string with a capital first letter;
     * Cobblemon shows a nickname when one is set, else the translated species name.
     */
    public class_5250 getDisplayName(boolean withGender) {
        return class_2561.method_43470(species.substring(0, 1).toUpperCase() + species.substring(1));
    }

    @Override
    public String toString() {
        return getDisplayName(false).getString() + " lv" + level + (shiny ? " shiny" : "") + (types.isEmpty() ? "" : " " + types) + " ivs=" + ivs + (ownerUUID == null ? " wild" : " owner=" + ownerUUID);
    }
}
