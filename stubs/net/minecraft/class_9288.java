// Stand-in for Minecraft's ContainerComponent: stacks kept inside an item stack.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9288 {
    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) { this.stacks = stacks; }

    public static class_9288 method_57493(List<class_1799> stacks) {
        List<class_1799> copy = new ArrayList<>();
        for (class_1799 s : stacks) copy.add(s.method_7972());
        return new class_9288(copy);
    }

    public void method_57492(class_2371<class_1799> target) {
        for (int i = 0; i < target.size(); i++) target.set(i, i < stacks.size() ? stacks.get(i).method_7972() : class_1799.field_8037);
    }

    @Override public String toString() { return stacks.stream().filter(s -> !s.method_7960()).toList().toString(); }
}
