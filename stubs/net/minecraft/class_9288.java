// Stand-in for Minecraft's ContainerComponent: stacks kept inside an item stack.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9288 {
    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) { this.stacks = stacks; }

    /**
     * Unlike Minecraft's ContainerComponent, which drops trailing empty stacks and rejects more
     * than 256 slots, this stub copies every stack as given and sets no slot limit.
     */
    public static class_9288 method_57493(List<class_1799> stacks) {
        List<class_1799> copy = new ArrayList<>();
        for (class_1799 s : stacks) copy.add(s.method_7972());
        return new class_9288(copy);
    }

    public void method_57492(class_2371<class_1799> target) {
        for (int i = 0; i < target.size(); i++) target.set(i, i < stacks.size() ? stacks.get(i).method_7972() : class_1799.field_8037);
    }

    class_2499 toNbt(class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).method_7960()) continue;
            class_2487 e = new class_2487();
            e.method_10569("slot", i);
            e.method_10566("item", stacks.get(i).method_57358(registries));
            list.add(e);
        }
        return list;
    }

    static class_9288 fromNbt(class_7225.class_7874 registries, class_2499 list) {
        List<class_1799> stacks = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            class_2487 e = list.method_10602(i);
            while (stacks.size() <= e.method_10550("slot")) stacks.add(class_1799.field_8037);
            stacks.set(e.method_10550("slot"), class_1799.method_57359(registries, e.method_10562("item")));
        }
        return new class_9288(stacks);
    }

    @Override public String toString() { return stacks.stream().filter(s -> !s.method_7960()).toList().toString(); }
}
