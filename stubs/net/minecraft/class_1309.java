// Stand-in for Minecraft's LivingEntity: held items, status effects, using an item over its use time.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private class_1268 activeHand;
    private int useTimeLeft;
    public float field_6283, field_6241, field_6259;

    public class_1309(class_1299<?> type, class_1937 world) { super(type, world); }

    /**
     * Every hand reads as empty here and setting one does nothing, unlike the game, which keeps
     * the equipped stacks.
     */
    public class_1799 method_5998(class_1268 hand) { return class_1799.field_8037; }
    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }
    public class_1799 method_6079() { return method_5998(class_1268.field_5810); }
    public void method_6122(class_1268 hand, class_1799 stack) {}
    protected void method_6087(class_1297 entity) {}

    /**
     * Always true, and it replaces any effect of the same kind, where the game may refuse an
     * effect or merge it with the one already there.
     */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579().comp_349(), effect);
        host.Host.print("[effect " + method_5820() + "] " + effect);
        return true;
    }

    public class_1293 method_6112(class_6880<class_1291> effect) { return effects.get(effect.comp_349()); }

    /** Starts using the held item; it finishes when its use time has run out. */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || activeHand != null) return;
        activeHand = hand;
        useTimeLeft = stack.method_7909().method_7881(stack, this);
    }

    public boolean method_6115() { return activeHand != null; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (activeHand != null && --useTimeLeft <= 0) {
            class_1268 hand = activeHand;
            activeHand = null;
            class_1799 stack = method_5998(hand);
            method_6122(hand, stack.method_7909().method_7861(stack, world, this));
        }
    }
}
