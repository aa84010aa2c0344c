// Stand-in for Minecraft's RegistryEntry: a reference to a registered value.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349();

    default Optional<class_5321<T>> method_40230() { return Optional.empty(); }

    static <T> class_6880<T> method_40223(T value) { return () -> value; }

    /** A registered value with its key. */
    interface class_6883<T> extends class_6880<T> {
        class_5321<T> method_40237();
    }
}
