// Stand-in for Minecraft's StructureTemplateManager: looks a template up in the world's datapacks; the stand-in reads no structure files, so none is found.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import net.minecraft.server.MinecraftServer;

public class class_3485 {
    private final MinecraftServer server;

    public class_3485(MinecraftServer server) { this.server = server; }

    public Optional<class_3499> method_15094(class_2960 id) {
        Path packs = server.worldDir().resolve("datapacks");
        try (var files = Files.isDirectory(packs) ? Files.walk(packs) : java.util.stream.Stream.<Path>empty()) {
            String tail = "data/" + id.method_12836() + "/structure/" + id.method_12832() + ".nbt";
            files.filter(p -> p.toString().replace('\\', '/').endsWith(tail)).findFirst()
                    .ifPresent(p -> host.Host.print("[structure] " + id + " found at " + p + ", but the stand-in places no structure files"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return Optional.empty();
    }
}
