// Stand-in for Minecraft's ServerScoreboard: teams and which score holder is in which.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2995 extends class_269 {
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> teamOf = new HashMap<>();

    public class_268 method_1153(String name) { return teams.get(name); }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 t = new class_268(name);
        teams.put(name, t);
        return t;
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

    public class_268 teamOf(String holder) { return teamOf.get(holder); }
}
