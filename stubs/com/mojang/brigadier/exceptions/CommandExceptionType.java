// Stand-in for Brigadier's CommandExceptionType (com.mojang.brigadier.exceptions), a marker for error kinds.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
