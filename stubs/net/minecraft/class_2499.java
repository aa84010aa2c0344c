// Stand-in for Minecraft's NbtList: a list of tags of one type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    final List<class_2520> items = new ArrayList<>();

    public class_2499() {}

    private byte elementType() { return items.isEmpty() ? 0 : items.getFirst().method_10711(); }

    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    /**
     * Unlike the game's list, which refuses a tag whose type differs from the elements it holds,
     * set and add accept any tag here, so a list of mixed types can be built and written.
     */
    @Override public class_2520 set(int i, class_2520 e) { return items.set(i, e); }
    @Override public void add(int i, class_2520 e) { items.add(i, e); }
    @Override public class_2520 remove(int i) { return items.remove(i); }

    public class_2487 method_10602(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_10608(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2519 s ? s.method_10714() : "";
    }

    public int[] method_36111(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2495 a ? a.method_10588() : new int[0];
    }

    @Override public byte method_10711() { return 9; }

    @Override
    public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) copy.items.add(e.method_10707());
        return copy;
    }

    @Override public String method_10714() { return toString(); }
    @Override public String toString() { return "[" + items.stream().map(Object::toString).collect(java.util.stream.Collectors.joining(",")) + "]"; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (class_2520 e : items) e.write(out);
    }
}
