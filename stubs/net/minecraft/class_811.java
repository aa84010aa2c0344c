// Stand-in for Minecraft's ModelTransformationMode (the stand-in names the mode after its field).
package net.minecraft;

public enum class_811 { field_4318 }
