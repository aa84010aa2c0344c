// Stand-in for Minecraft's RenderTickCounter (handed to HUD callbacks).
package net.minecraft;

public interface class_9779 {}
