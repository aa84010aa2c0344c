// Stand-in for Minecraft's ChestBlock: facing and chest-type properties, a 27-slot chest block entity.
package net.minecraft;

import java.util.List;

public class class_2281 extends class_2248 {
    public static final class_2769<class_2350> field_10768 = new class_2769<>("facing",
            List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034), d -> d.name);
    public static final class_2769<class_2745> field_10770 = new class_2769<>("type", List.of(class_2745.values()), t -> t.name);

    public class_2281(class_4970.class_2251 settings) { super(settings); }

    @Override protected List<class_2769<?>> properties() { return List.of(field_10768, field_10770); }

    /** The direction from this half of a double chest to the other half. */
    public static class_2350 method_9758(class_2680 state) {
        class_2350 facing = state.method_11654(field_10768);
        return state.method_11654(field_10770) == class_2745.field_12574 ? facing.method_10170() : facing.method_10160();
    }

    @Override public class_2586 createBlockEntity(class_2338 pos, class_2680 state) { return new class_2595(pos, state); }
}
