// Stand-in for Minecraft's TextRenderer: every glyph is 6 pixels wide; lines wrap at spaces.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) { return text.length() * 6; }

    /** The text broken into lines at most width pixels wide, at spaces. */
    public java.util.List<String> method_1728(class_2561 text, int width) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && method_1727(line + " " + word) > width) { lines.add(line); line = word; }
            else line = line.isEmpty() ? word : line + " " + word;
        }
        lines.add(line);
        return lines;
    }
}
