// Stand-in for Minecraft's PersistentStateManager: one data folder per world, <id>.dat files.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path dir;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path dir, class_7225.class_7874 registries) { this.dir = dir; this.registries = registries; }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            Path file = dir.resolve(id + ".dat");
            if (Files.exists(file)) {
                try {
                    class_2487 root = class_2507.method_30613(file, class_2505.method_53898());
                    state = type.deserializer().apply(root.method_10562("data"), registries);
                } catch (IOException e) {
                    // Throws on a bad file; the game logs it and builds a fresh state.
                    throw new IllegalStateException("Could not read " + file, e);
                }
            } else {
                state = type.constructor().get();
            }
            loaded.put(id, state);
        }
        return (T) state;
    }

    public void method_125() {
        loaded.forEach((id, state) -> {
            if (!state.method_79()) return;
            class_2487 root = new class_2487();
            root.method_10566("data", state.method_75(new class_2487(), registries));
            // Fixed data version, and loading applies no data fixers, unlike the game.
            root.method_10569("DataVersion", 3955);
            try {
                class_2507.method_30614(root, dir.resolve(id + ".dat"));
            } catch (IOException e) {
                throw new IllegalStateException("Could not save " + id, e);
            }
            state.method_78(false);
        });
    }
}
