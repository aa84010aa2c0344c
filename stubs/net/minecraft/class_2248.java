// Stand-in for Minecraft's Block: a block kind with a default state; containers open on use.
package net.minecraft;

import java.util.List;

public class class_2248 extends class_4970 {
    private final class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        this.defaultState = new class_2680(this, properties());
    }

    /** The properties this kind of block has, with their default values first. */
    protected List<class_2769<?>> properties() { return List.of(); }

    public class_2680 method_9564() { return defaultState; }

    /** A block entity for this block, or null. */
    public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return null; }

    /** Using the block with an empty hand or a non-block item (the stand-in's onUse). */
    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        if (world.method_8321(pos) instanceof class_2624 container && player instanceof class_3222 sp) {
            sp.method_17355(new class_747((syncId, inv, p) -> class_1707.method_19245(syncId, inv, container), class_2561.method_43470(container.displayName())));
            return class_1269.field_5812;
        }
        if (takesClick()) {
            host.Host.print("[" + class_7923.field_41175.method_10221(this).method_12832() + "] used at " + pos.method_23854());
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /** Whether using this block is reported and takes the click (a trapdoor, fence gate, lever, button or flower pot). */
    protected boolean takesClick() { return false; }

    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
