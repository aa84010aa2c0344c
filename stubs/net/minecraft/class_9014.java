// Stand-in for Minecraft's ScoreAccess: one holder's score on one objective.
package net.minecraft;

public interface class_9014 {
    int method_55409();
    void method_55410(int score);
}
