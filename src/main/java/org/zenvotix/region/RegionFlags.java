/*
 * Holds five allow switches for a region, each true by default, and converts them to and from an
 * NBT compound with one key per flag.
 */
package org.zenvotix.region;

import net.minecraft.class_2487;

public class RegionFlags {
    public boolean blockBreak = true;
    public boolean blockPlace = true;
    public boolean interact   = true;
    public boolean useItem    = true;
    public boolean pvp        = true;

    public RegionFlags() {}

    public RegionFlags(boolean blockBreak, boolean blockPlace, boolean interact, boolean useItem, boolean pvp) {
        this.blockBreak = blockBreak;
        this.blockPlace = blockPlace;
        this.interact   = interact;
        this.useItem    = useItem;
        this.pvp        = pvp;
    }

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        // Every flag is written, so a round trip through fromNbt restores all five values exactly.
        tag.method_10556("blockBreak", blockBreak);
        tag.method_10556("blockPlace", blockPlace);
        tag.method_10556("interact", interact);
        tag.method_10556("useItem", useItem);
        tag.method_10556("pvp", pvp);
        return tag;
    }

    public static RegionFlags fromNbt(class_2487 tag) {
        // Starting from defaults means a null tag or a compound missing keys still yields all five
        // flags, with absent ones left true; for example, a tag holding only pvp=false gives every
        // flag true except pvp.
        RegionFlags result = new RegionFlags(); // Always defaults
        if (tag == null) return result;
        // Only override defaults for keys that are present.
        if (tag.method_10545("blockBreak")) result.blockBreak = tag.method_10577("blockBreak");
        if (tag.method_10545("blockPlace")) result.blockPlace = tag.method_10577("blockPlace");
        if (tag.method_10545("interact")) result.interact = tag.method_10577("interact");
        if (tag.method_10545("useItem")) result.useItem = tag.method_10577("useItem");
        if (tag.method_10545("pvp")) result.pvp = tag.method_10577("pvp");
        return result;
    }
}
