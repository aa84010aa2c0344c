// Stand-in for Minecraft's DataFixTypes (the stand-in runs no data fixers).
package net.minecraft;

public enum class_4284 { field_19212 }
