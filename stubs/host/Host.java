// Stand-in server's console: runs console lines on the server thread between ticks (20 a second).
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private static final String EOF = "\u0000eof";
    static class_3222 current;

    private Host() {}

    public static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Reads console lines until the end of input, then stops the server. */
    public static void run(MinecraftServer server, InputStream in) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {
            }
            lines.add(EOF);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == EOF) break;
            if (line != null) {
                handle(server, line.strip());
                server.runTasks();
            }
            if (System.nanoTime() >= nextTick) {
                server.tick();
                nextTick += 50_000_000L;
                if (System.nanoTime() > nextTick) nextTick = System.nanoTime();
            }
        }
        server.stop();
        print("Server stopped.");
    }

    static void handle(MinecraftServer server, String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        print("> " + line);
        try {
            if (line.startsWith("!")) Verbs.run(server, line.substring(1).split("\\s+"));
            else if (line.startsWith("/")) {
                if (current == null) print("[console] no current player: use !join NAME");
                else Client.typed(line.substring(1));
            } else server.method_3734().method_44252(server.method_3739(), line);
        } catch (RuntimeException e) {
            print("[error] " + e);
        }
    }
}
