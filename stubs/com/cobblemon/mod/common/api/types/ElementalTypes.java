// Stand-in for Cobblemon's ElementalTypes: the types by name.
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ElementalTypes {
    public static final ElementalTypes INSTANCE = new ElementalTypes();
    private final Map<String, ElementalType> byName = new LinkedHashMap<>();

    private ElementalTypes() {
        for (String t : "normal fire water grass electric ice fighting poison ground flying psychic bug rock ghost dragon dark steel fairy".split(" "))
            byName.put(t, new ElementalType(t));
    }

    public ElementalType get(String name) { return byName.get(name.toLowerCase()); }
    public ElementalType getICE() { return get("ice"); }
    public ElementalType getGHOST() { return get("ghost"); }
    public ElementalType getDARK() { return get("dark"); }
    public ElementalType getPOISON() { return get("poison"); }
    public ElementalType getFAIRY() { return get("fairy"); }
    public ElementalType getNORMAL() { return get("normal"); }
    public ElementalType getGRASS() { return get("grass"); }
}
