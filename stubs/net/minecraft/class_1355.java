// Stand-in for Minecraft's GoalSelector: the goals of a mob by priority.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1355 {
    private final List<class_1352> goals = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) { goals.add(goal); }
    public List<class_1352> goals() { return goals; }
}
