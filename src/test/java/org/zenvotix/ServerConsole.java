package org.zenvotix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in server (net.minecraft.server.Main) in its own process over a run folder, as the README starts it. */
final class ServerConsole implements AutoCloseable {
    private final Process process;
    private final Writer in;
    private final StringBuffer out = new StringBuffer();

    /** The players the tests join are on the database whitelist (Stranger is not). */
    static {
        try (var c = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/tenhruska_canvas", "root", "CHANGE_ME"); var s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS zenvotix_whitelist (id INT AUTO_INCREMENT PRIMARY KEY, player_name VARCHAR(16) NOT NULL UNIQUE, "
                    + "allowed TINYINT(1) NOT NULL DEFAULT 1, created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP)");
            for (String name : new String[]{"Admin", "Alice", "Bob", "Carl", "Eve", "Far", "Setup", "Vip1", "Vip2"})
                s.execute("INSERT INTO zenvotix_whitelist (player_name, allowed) VALUES ('" + name + "', 1) ON DUPLICATE KEY UPDATE allowed = 1");
        } catch (java.sql.SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs statements on a database of the local MariaDB (test input an admin or the web shop would write). */
    static void sql(String db, String... statements) throws java.sql.SQLException {
        try (var c = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + db, "root", "CHANGE_ME"); var s = c.createStatement()) {
            for (String statement : statements) s.execute(statement);
        }
    }

    private ServerConsole(Path runDir) throws IOException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", runDir.toString())
                .redirectErrorStream(true).start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) out.append(l).append('\n');
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    static ServerConsole start(Path runDir) throws IOException { return new ServerConsole(runDir); }

    /** Runs the lines on a server over runDir and returns all it printed once it stopped. */
    static String run(Path runDir, String... lines) throws Exception {
        try (ServerConsole c = start(runDir)) {
            c.send(lines);
            return c.finish();
        }
    }

    static String run(String... lines) throws Exception { return run(Files.createTempDirectory("zenvotix-run"), lines); }

    /** Runs a shared set-up and then the lines, on a fresh run folder. */
    static String run(String[] setup, String... lines) throws Exception {
        String[] all = new String[setup.length + lines.length];
        System.arraycopy(setup, 0, all, 0, setup.length);
        System.arraycopy(lines, 0, all, setup.length, lines.length);
        return run(all);
    }

    void send(String... lines) throws IOException {
        for (String l : lines) in.write(l + "\n");
        in.flush();
    }

    /** Waits until the output holds the text, and returns the output so far. */
    String await(String text) throws InterruptedException {
        for (int i = 0; i < 600 && out.indexOf(text) < 0; i++) Thread.sleep(50);
        return out.toString();
    }

    /** Ends the input (the server saves and stops) and returns everything it printed. */
    String finish() throws Exception {
        in.close();
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        Thread.sleep(100);
        return out.toString();
    }

    @Override public void close() { process.destroyForcibly(); }
}
