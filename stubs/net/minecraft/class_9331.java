// Stand-in for Minecraft's ComponentType (a kind of data component on item stacks).
package net.minecraft;

public record class_9331<T>(String id) {
    @Override public String toString() { return id; }
}
