// Stand-in for Minecraft's Scoreboard: objectives and scores by holder name.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new HashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();

    public class_266 method_1170(String name) { return objectives.get(name); }
    public class_266 addObjective(String name) { return objectives.computeIfAbsent(name, class_266::new); }

    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        String key = holder.name() + "\u0000" + objective.name();
        return new class_9014() {
            public int method_55409() { return scores.getOrDefault(key, 0); }
            public void method_55410(int score) { scores.put(key, score); }
        };
    }
}
