// Stand-in for Cobblemon's IVs: one value 0..31 per stat.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import java.util.EnumMap;
import java.util.Map;

public class IVs {
    private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);

    public IVs() { for (Stats s : Stats.values()) values.put(s, 0); }

    public void set(Stat stat, int value) { values.put((Stats) stat, Math.max(0, Math.min(31, value))); }
    public Integer get(Stat stat) { return values.get((Stats) stat); }

    @Override public String toString() { return values.toString(); }
}
