// Stand-in for Minecraft's ServerScoreboard: the server's scoreboard (teams in class_269).
package net.minecraft;

public class class_2995 extends class_269 {
}
