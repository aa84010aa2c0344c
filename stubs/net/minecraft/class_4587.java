// Stand-in for Minecraft's MatrixStack: a stack of translations.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new double[3]); }

    public void method_22903() { stack.push(stack.peek().clone()); }
    public void method_22909() { stack.pop(); }

    public void method_22904(double x, double y, double z) {
        double[] t = stack.peek();
        t[0] += x; t[1] += y; t[2] += z;
    }

    /** Where the top of the stack has moved to. */
    public String position() { double[] t = stack.peek(); return String.format("%.1f %.1f %.1f", t[0], t[1], t[2]); }
}
