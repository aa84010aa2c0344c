// Stand-in for Cobblemon's BattleRegistry: the battles going on.
package com.cobblemon.mod.common.battles;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();
    private final Map<UUID, PokemonBattle> battles = new LinkedHashMap<>();

    private BattleRegistry() {}

    public Collection<PokemonBattle> getBattles() { return battles.values(); }
    public void startBattle(PokemonBattle battle) { battles.put(battle.getBattleId(), battle); }
    public void closeBattle(PokemonBattle battle) { battles.remove(battle.getBattleId()); }

    public PokemonBattle getBattleByParticipatingPlayerId(UUID id) {
        for (PokemonBattle b : battles.values()) for (BattleActor a : b.getActors()) if (a.getUuid().equals(id)) return b;
        return null;
    }
}
