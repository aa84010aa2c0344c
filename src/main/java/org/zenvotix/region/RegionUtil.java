package org.zenvotix.region;

import net.minecraft.class_1657;

public class RegionUtil {
    public static boolean allowed(class_1657 p, RegionEntry e) {
        // Passes when method_5687(2) holds; otherwise only if the player's UUID is the owner or a
        // member.
        if (p.method_5687(2)) return true;
        if (p.method_5667().equals(e.owner)) return true;
        return e.members.contains(p.method_5667());
    }
}
