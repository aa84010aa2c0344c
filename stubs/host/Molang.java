// Stand-in for the part of Cobblemon's MoLang runtime that `runmolang` runs over a player's molang data:
// q.player, its data() and get_npc_data('id') structs, get/set/put/remove on them, temp variables,
// assignment, the ternary, return, and save_data() writing run/world/playermolangdata/<uu>/<uuid>.dat.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2514;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class Molang {
    private record Player(class_2487 root) {}

    private final String src;
    private final Path file;
    private final Player player;
    private final Map<String, Object> temp = new HashMap<>();
    private int pos;
    private boolean unused; // reading a branch of the ternary that was not chosen: parsed, not evaluated

    private Molang(String src, Path file, class_2487 root) { this.src = src; this.file = file; this.player = new Player(root); }

    static Path file(MinecraftServer server, class_3222 p) {
        String id = p.method_5667().toString();
        return server.worldDir().resolve("playermolangdata/" + id.substring(0, 2) + "/" + id + ".dat");
    }

    /** Runs the expression for the player; the result is the value of `return`, or of the last statement. */
    public static double run(MinecraftServer server, class_3222 p, String expression) {
        Path f = file(server, p);
        try {
            class_2487 root = Files.exists(f) ? class_2507.method_30613(f, class_2505.method_53898()) : new class_2487();
            return number(new Molang(expression, f, root).program());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object program() {
        Object last = 0.0;
        while (true) {
            skip();
            if (pos >= src.length()) return last;
            if (src.startsWith("return", pos)) { pos += 6; return expr(); }
            last = statement();
            skip();
            if (pos < src.length() && src.charAt(pos) == ';') pos++;
        }
    }

    private Object statement() {
        int start = pos;
        List<String> path = path();
        skip();
        if (path != null && pos < src.length() && src.charAt(pos) == '=' && !src.startsWith("==", pos)) {
            pos++;
            Object v = expr();
            assign(path, v);
            return v;
        }
        pos = start;
        return expr();
    }

    /** A plain dotted name with no call in it (t.a or t.a.b), or null. */
    private List<String> path() {
        int start = pos;
        List<String> names = new ArrayList<>();
        while (true) {
            skip();
            String n = ident();
            if (n == null) { pos = start; return null; }
            names.add(n);
            skip();
            if (pos < src.length() && src.charAt(pos) == '(') { pos = start; return null; }
            if (pos < src.length() && src.charAt(pos) == '.') { pos++; continue; }
            return names;
        }
    }

    private void assign(List<String> path, Object v) {
        if (path.size() == 2 && (path.get(0).equals("t") || path.get(0).equals("temp"))) { temp.put(path.get(1), v); return; }
        Object target = member(temp.get(path.get(1)), path.subList(2, path.size() - 1));
        if (target instanceof class_2487 c) put(c, path.getLast(), v);
    }

    private Object member(Object o, List<String> names) {
        for (String n : names) o = o instanceof class_2487 c ? read(c, n) : null;
        return o;
    }

    /**
     * Only literals, query and temp chains and the ternary are understood; MoLang's arithmetic,
     * comparison and logical operators are not, and `-` is read only as the sign of a number.
     */
    private Object expr() {
        Object cond = chain();
        skip();
        if (pos < src.length() && src.charAt(pos) == '?') {
            pos++;
            boolean outer = unused;
            unused = outer || !truthy(cond);
            Object a = expr();
            skip();
            pos++; // ':'
            unused = outer || truthy(cond);
            Object b = expr();
            unused = outer;
            return truthy(cond) ? a : b;
        }
        return cond;
    }

    private Object chain() {
        skip();
        char c = src.charAt(pos);
        if (c == '\'') { int end = src.indexOf('\'', pos + 1); String s = src.substring(pos + 1, end); pos = end + 1; return s; }
        if (Character.isDigit(c) || c == '-') {
            int start = pos++;
            while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) pos++;
            return Double.parseDouble(src.substring(start, pos));
        }
        String root = ident();
        // Roots other than q/query, t/temp and true read as 0 here, so v./variable., c./context.
        // and math. functions, which MoLang supports, all give 0.
        Object value = switch (root) { case "q", "query" -> "query"; case "t", "temp" -> "temp"; case "true" -> 1.0; default -> 0.0; };
        while (pos < src.length() && src.charAt(pos) == '.') {
            pos++;
            String name = ident();
            List<Object> args = null;
            if (pos < src.length() && src.charAt(pos) == '(') args = args();
            if (!unused) value = access(value, name, args);
        }
        return value;
    }

    private List<Object> args() {
        List<Object> out = new ArrayList<>();
        pos++;
        skip();
        if (src.charAt(pos) == ')') { pos++; return out; }
        while (true) {
            out.add(expr());
            skip();
            if (src.charAt(pos++) == ')') return out;
        }
    }

    private Object access(Object on, String name, List<Object> args) {
        if (on.equals("query") && name.equals("player")) return player;
        if (on.equals("temp")) return temp.get(name);
        if (on instanceof Player p) {
            return switch (name) {
                case "data" -> p.root();
                case "get_npc_data" -> {
                    String key = String.valueOf(args.getFirst());
                    if (!p.root().method_10573(key, 10)) p.root().method_10566(key, new class_2487());
                    yield p.root().method_10562(key);
                }
                case "save_data" -> { save(p.root()); yield 1.0; }
                default -> 0.0;
            };
        }
        if (on instanceof class_2487 c) {
            if (args == null) return read(c, name);
            return switch (name) {
                case "get" -> read(c, String.valueOf(args.getFirst()));
                case "set", "put" -> { put(c, String.valueOf(args.get(0)), args.get(1)); yield 1.0; }
                case "remove", "delete", "unset" -> { c.method_10551(String.valueOf(args.getFirst())); yield 1.0; }
                default -> 0.0;
            };
        }
        return 0.0;
    }

    private static Object read(class_2487 c, String key) {
        class_2520 e = c.method_10580(key);
        if (e instanceof class_2487 nested) return nested;
        if (e instanceof class_2514 n) return n.method_10702().doubleValue();
        if (e instanceof class_2519 s) return s.method_10714();
        return null;
    }

    private static void put(class_2487 c, String key, Object v) {
        if (v instanceof class_2487 nested) c.method_10566(key, nested);
        else if (v instanceof String s) c.method_10582(key, s);
        else {
            double d = number(v);
            if (d == Math.rint(d)) c.method_10569(key, (int) d); else c.method_10549(key, d);
        }
    }

    private void save(class_2487 root) {
        try { class_2507.method_30614(root, file); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static boolean truthy(Object o) { return o instanceof class_2487 || o instanceof String || (o instanceof Double d && d != 0); }
    private static double number(Object o) { return o instanceof Double d ? d : o == null ? 0 : 1; }

    private String ident() {
        int start = pos;
        while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) pos++;
        return pos > start ? src.substring(start, pos) : null;
    }

    private void skip() { while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++; }
}
