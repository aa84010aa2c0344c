// Stand-in for Minecraft's DoorBlock: two halves; using it opens or closes it.
package net.minecraft;

import java.util.List;

public class class_2323 extends class_2248 {
    public static final class_2769<class_2756> field_10946 = new class_2769<>("half", List.of(class_2756.field_12617, class_2756.field_12609), h -> h.name);
    public static final class_2769<Boolean> OPEN = new class_2769<>("open", List.of(false, true), String::valueOf);

    public class_2323(class_4970.class_2251 settings) { super(settings); }

    @Override protected List<class_2769<?>> properties() { return List.of(field_10946, OPEN); }

    @Override
    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        // Unlike the game, this toggles any door, including ones that can't be opened by hand, and
        // it changes only the state at this position.
        boolean open = !state.method_11654(OPEN);
        world.method_8501(pos, state.method_11657(OPEN, open));
        host.Host.print("[door] " + (open ? "opened" : "closed") + " at " + pos.method_23854());
        return class_1269.field_5812;
    }
}
