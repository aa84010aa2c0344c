// Stand-in for Cobblemon's PokemonBattle.
package com.cobblemon.mod.common.battles;

import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleActor> actors;

    public PokemonBattle(List<BattleActor> actors) { this.actors = actors; }

    public UUID getBattleId() { return battleId; }
    public List<BattleActor> getActors() { return actors; }
    public List<class_3222> getPlayers() { return actors.stream().filter(a -> a.getEntity() instanceof class_3222).map(a -> (class_3222) a.getEntity()).toList(); }
}
