// Stand-in for Cobblemon's PokemonStoreManager: the party of each player.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_3222;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

    /**
     * Gives each UUID an empty in-memory party, unlike Cobblemon's stored parties.
     */
    public PlayerPartyStore getParty(class_3222 player) { return parties.computeIfAbsent(player.method_5667(), k -> new PlayerPartyStore()); }
}
