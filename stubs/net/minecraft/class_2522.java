// Stand-in for Minecraft's StringNbtReader: SNBT text back into NBT.
package net.minecraft;

public final class class_2522 {
    private final String s;
    private int pos;

    private class_2522(String s) { this.s = s; }

    /**
     * Errors come out as unchecked exceptions here; the game's reader throws
     * CommandSyntaxException.
     */
    public static class_2487 method_10718(String snbt) {
        class_2522 r = new class_2522(snbt);
        class_2520 v = r.value();
        if (!(v instanceof class_2487 c)) throw new IllegalArgumentException("Expected a compound: " + snbt);
        return c;
    }

    private void skip() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private char expect(char c) {
        skip();
        if (pos >= s.length() || s.charAt(pos) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in " + s);
        return s.charAt(pos++);
    }

    private String string() {
        skip();
        char q = s.charAt(pos);
        if (q == '"' || q == '\'') {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (s.charAt(pos) != q) {
                if (s.charAt(pos) == '\\') pos++;
                sb.append(s.charAt(pos++));
            }
            pos++;
            return sb.toString();
        }
        int start = pos;
        while (pos < s.length() && String.valueOf(s.charAt(pos)).matches("[A-Za-z0-9._+-]")) pos++;
        return s.substring(start, pos);
    }

    private class_2520 value() {
        skip();
        char c = s.charAt(pos);
        if (c == '{') {
            pos++;
            class_2487 out = new class_2487();
            skip();
            if (s.charAt(pos) == '}') { pos++; return out; }
            do {
                String key = string();
                expect(':');
                out.method_10566(key, value());
                skip();
            } while (s.charAt(pos++) == ',');
            return out;
        }
        if (c == '[') {
            pos++;
            // Only the I; typed array is read; the game also reads B; and L; arrays.
            if (s.startsWith("I;", pos)) {
                pos += 2;
                java.util.List<Integer> ints = new java.util.ArrayList<>();
                skip();
                if (s.charAt(pos) == ']') { pos++; return new class_2495(new int[0]); }
                do { ints.add(Integer.parseInt(string())); skip(); } while (s.charAt(pos++) == ',');
                return new class_2495(ints.stream().mapToInt(Integer::intValue).toArray());
            }
            class_2499 list = new class_2499();
            skip();
            if (s.charAt(pos) == ']') { pos++; return list; }
            do { list.add(value()); skip(); } while (s.charAt(pos++) == ',');
            return list;
        }
        if (c == '"' || c == '\'') return class_2519.method_23256(string());
        String word = string();
        char last = Character.toLowerCase(word.charAt(word.length() - 1));
        String num = word.substring(0, word.length() - 1);
        try {
            return switch (last) {
                case 'b' -> new class_2514((byte) 1, Byte.parseByte(num));
                case 's' -> new class_2514((byte) 2, Short.parseShort(num));
                case 'l' -> new class_2514((byte) 4, Long.parseLong(num));
                case 'f' -> new class_2514((byte) 5, Float.parseFloat(num));
                case 'd' -> new class_2514((byte) 6, Double.parseDouble(num));
                default -> word.contains(".") ? new class_2514((byte) 6, Double.parseDouble(word)) : new class_2514((byte) 3, Integer.parseInt(word));
            };
        } catch (NumberFormatException e) {
            // Words that parse as no number, true and false among them, become string tags; the
            // game reads true and false as bytes 1 and 0.
            return class_2519.method_23256(word);
        }
    }
}
