// Stand-in for Fabric API's FabricItemGroupEntries: the entries of a tab that listeners add to.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.List;
import net.minecraft.class_1761;
import net.minecraft.class_1799;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    private final List<class_1799> entries;

    public FabricItemGroupEntries(List<class_1799> entries) { this.entries = entries; }

    @Override public void add(class_1799 stack) { entries.add(stack); }
}
