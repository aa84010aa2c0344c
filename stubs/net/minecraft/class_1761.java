// Stand-in for Minecraft's ItemGroup (a creative tab): icon, name and the entries its collector adds.
package net.minecraft;

import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final Supplier<class_1799> icon;
    private final class_2561 name;
    private final class_7914 collector;

    private class_1761(Supplier<class_1799> icon, class_2561 name, class_7914 collector) { this.icon = icon; this.name = name; this.collector = collector; }

    /**
     * Row and column are dropped, unlike the game, whose builder keeps them to place the tab.
     */
    public static class_7913 method_47307(class_7915 row, int column) { return new class_7913(); }

    public class_2561 method_7737() { return name; }
    public class_1799 method_7747() { return icon.get(); }

    /** The entries the collector adds. */
    public void collect(List<class_1799> out) { if (collector != null) collector.accept(new class_8128(), out::add); }

    public enum class_7915 { field_41049, field_41050 }

    /**
     * Carries nothing, unlike the game's display context, which holds enabled features, the
     * operator flag and a lookup.
     */
    public static class class_8128 {}

    @FunctionalInterface
    public interface class_7704 {
        void add(class_1799 stack);
        default void method_45421(class_1935 item) { add(new class_1799(item)); }
    }

    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    public static class class_7913 {
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_2561 name = class_2561.method_43473();
        private class_7914 collector;

        public class_7913 method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }
        public class_7913 method_47321(class_2561 name) { this.name = name; return this; }
        public class_7913 method_47317(class_7914 collector) { this.collector = collector; return this; }
        public class_1761 method_47324() { return new class_1761(icon, name, collector); }
    }
}
