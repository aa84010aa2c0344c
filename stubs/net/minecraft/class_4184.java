// Stand-in for Minecraft's Camera: where the view is (the player's eyes).
package net.minecraft;

public record class_4184(class_243 method_19326) {}
