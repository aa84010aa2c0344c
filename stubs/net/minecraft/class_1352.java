// Stand-in for Minecraft's Goal (AI goal; the stand-in runs no AI).
package net.minecraft;

public abstract class class_1352 {}
