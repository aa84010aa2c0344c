// Stand-in for Minecraft's GameRules: the boolean rules the mod switches (the stand-in names them by field).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class class_1928 {
    public static final class_4313<class_4310> field_19394 = new class_4313<>("field_19394");
    public static final class_4313<class_4310> field_19397 = new class_4313<>("field_19397");
    public static final class_4313<class_4310> field_19390 = new class_4313<>("doMobSpawning");

    private final Map<class_4313<?>, class_4310> rules = new HashMap<>();

    public class_4310 method_20746(class_4313<class_4310> key) { return rules.computeIfAbsent(key, k -> new class_4310(k.name())); }

    public boolean method_8355(class_4313<class_4310> key) { return method_20746(key).method_20753(); }

    public record class_4313<T>(String name) {}

    public static class class_4310 {
        private final String name;
        /**
         * Every rule starts true here, whereas the game gives each rule its own default.
         */
        private boolean value = true;

        class_4310(String name) { this.name = name; }

        public boolean method_20753() { return value; }

        public void method_20758(boolean value, MinecraftServer server) {
            this.value = value;
            host.Host.print("[gamerule] " + name + " = " + value);
        }
    }
}
