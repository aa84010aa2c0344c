// Stand-in for Minecraft's EulerAngle (armor-stand part rotation).
package net.minecraft;

public record class_2379(float pitch, float yaw, float roll) {}
