// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions), a user-facing command error.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * Has no static BUILT_IN_EXCEPTIONS provider, which Brigadier's CommandSyntaxException exposes, so
 * the argument types here build their own error types.
 */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_CHARS = 10;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Raw text, plus " at position N: <last 10 chars><--[HERE]" when the input is known. */
    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        return context == null ? text : text + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() { return message; }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        int end = Math.min(input.length(), cursor);
        String prefix = end > CONTEXT_CHARS ? "..." : "";
        return prefix + input.substring(Math.max(0, end - CONTEXT_CHARS), end) + "<--[HERE]";
    }

    public CommandExceptionType getType() { return type; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
