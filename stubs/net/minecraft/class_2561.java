// Stand-in for Minecraft's Text: a chat component whose plain string is what the console prints.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    static class_5250 method_43470(String text) { return new class_5250(text == null ? "" : text); }
    static class_5250 method_43471(String key) { return new class_5250(key); }
    static class_5250 method_43473() { return new class_5250(""); }
    static class_2561 method_30163(String text) { return method_43470(text); }
    @Override String getString();
}
