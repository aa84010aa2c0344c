// Stand-in for Minecraft's Scoreboard: objectives and scores by holder name, teams and which holder is in which.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new HashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> teamOf = new HashMap<>();

    public class_266 method_1170(String name) { return objectives.get(name); }
    public class_266 addObjective(String name) { return objectives.computeIfAbsent(name, class_266::new); }

    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        String key = holder.name() + "\u0000" + objective.name();
        return new class_9014() {
            public int method_55409() { return scores.getOrDefault(key, 0); }
            public void method_55410(int score) { scores.put(key, score); }
        };
    }

    public class_268 method_1153(String name) { return teams.get(name); }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 t = new class_268(name);
        teams.put(name, t);
        return t;
    }

    public void method_1191(class_268 team) {
        teams.remove(team.method_1197());
        for (String holder : team.method_1204()) teamOf.remove(holder);
        team.method_1204().clear();
    }

    public boolean method_1172(String holder, class_268 team) {
        class_268 old = teamOf.put(holder, team);
        if (old != null) old.method_1204().remove(holder);
        team.method_1204().add(holder);
        return true;
    }

    public void method_1157(String holder, class_268 team) {
        if (teamOf.get(holder) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.method_1197() + "'.");
        teamOf.remove(holder);
        team.method_1204().remove(holder);
    }

    public class_268 method_1164(String holder) { return teamOf.get(holder); }
}
