// Stand-in for Minecraft's CommandOutput: where a command source's feedback goes.
package net.minecraft;

public interface class_2165 {
    void method_43496(class_2561 message);
    default boolean method_9200() { return true; }
    default boolean method_9202() { return true; }
    default boolean method_9201() { return true; }
}
