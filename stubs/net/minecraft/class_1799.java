// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    private final class_1792 item;
    private int count;
    private final java.util.Map<class_9331<?>, Object> components = new java.util.LinkedHashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { this.count = count; }
    public void method_7934(int n) { count -= n; }
    public void method_7933(int n) { count += n; }
    public int method_7914() { return method_7909().method_7882(); }
    public boolean method_31574(class_1792 item) { return method_7909() == item; }
    public class_1799 method_7972() { return method_46651(count); }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }
    public <T> void method_57379(class_9331<? super T> type, T value) { if (value == null) components.remove(type); else components.put(type, value); }
    public boolean method_57826(class_9331<?> type) { return components.containsKey(type); }

    public class_1799 method_7971(int amount) {
        int n = Math.min(amount, method_7947());
        class_1799 split = method_46651(n);
        method_7934(n);
        return split;
    }

    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        // Without a custom name, the game gives the item's translated name; here it is the
        // registry id as literal text, for example minecraft:diamond.
        return custom != null ? custom : class_2561.method_43470(class_7923.field_41178.method_10221(method_7909()).toString());
    }

    /** The stack as NBT: id, count and the components the stand-in keeps. */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        // The game refuses to encode an empty stack and writes every component through its codecs.
        // Here an empty stack comes out as air with count 0, only three components are written,
        // and the name loses its styling as a plain string.
        class_2487 tag = new class_2487();
        tag.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        tag.method_10569("count", method_7947());
        class_2487 comps = new class_2487();
        class_2561 name = method_57824(class_9334.field_49631);
        if (name != null) comps.method_10582("minecraft:custom_name", name.getString());
        class_9279 data = method_57824(class_9334.field_49628);
        if (data != null) comps.method_10566("minecraft:custom_data", data.method_57461());
        class_9288 container = method_57824(class_9334.field_49622);
        if (container != null) comps.method_10566("minecraft:container", container.toNbt(registries));
        if (!comps.method_33133()) tag.method_10566("components", comps);
        return tag;
    }

    /** A stack read back from its NBT, or the empty stack. */
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 tag) {
        class_2960 id = class_2960.method_12829(tag.method_10558("id"));
        if (id == null || !class_7923.field_41178.method_10250(id)) return field_8037;
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), Math.max(1, tag.method_10550("count")));
        class_2487 comps = tag.method_10562("components");
        if (comps.method_10545("minecraft:custom_name")) stack.method_57379(class_9334.field_49631, class_2561.method_43470(comps.method_10558("minecraft:custom_name")));
        if (comps.method_10545("minecraft:custom_data")) stack.method_57379(class_9334.field_49628, class_9279.method_57456(comps.method_10562("minecraft:custom_data")));
        if (comps.method_10545("minecraft:container")) stack.method_57379(class_9334.field_49622, class_9288.fromNbt(registries, comps.method_10554("minecraft:container", 10)));
        return stack;
    }

    /** Same item and the same components. */
    public static boolean method_31577(class_1799 a, class_1799 b) { return a.method_7909() == b.method_7909() && a.components.equals(b.components); }

    @Override
    public String toString() {
        String s = method_7947() + " " + class_7923.field_41178.method_10221(method_7909());
        if (components.isEmpty()) return s;
        StringBuilder sb = new StringBuilder(s).append(" {");
        components.forEach((k, v) -> sb.append(k).append("=").append(v instanceof class_2561 t ? "'" + t.getString() + "'" : v).append(";"));
        return sb.append("}").toString();
    }
}
