// Stand-in for brigadier, not the real class.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** The errors the reader, the argument types and the dispatcher raise themselves. */
public final class BuiltInExceptions {
    public static final SimpleCommandExceptionType EXPECTED_INT = simple("Expected integer");
    public static final SimpleCommandExceptionType EXPECTED_LONG = simple("Expected long");
    public static final SimpleCommandExceptionType EXPECTED_FLOAT = simple("Expected float");
    public static final SimpleCommandExceptionType EXPECTED_DOUBLE = simple("Expected double");
    public static final SimpleCommandExceptionType EXPECTED_BOOL = simple("Expected bool");
    public static final DynamicCommandExceptionType INVALID_INT = dynamic("Invalid integer '%s'");
    public static final DynamicCommandExceptionType INVALID_LONG = dynamic("Invalid long '%s'");
    public static final DynamicCommandExceptionType INVALID_FLOAT = dynamic("Invalid float '%s'");
    public static final DynamicCommandExceptionType INVALID_DOUBLE = dynamic("Invalid double '%s'");
    public static final DynamicCommandExceptionType INVALID_BOOL = dynamic("Invalid bool, expected true or false but found '%s'");
    public static final SimpleCommandExceptionType EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    public static final DynamicCommandExceptionType INVALID_ESCAPE = dynamic("Invalid escape sequence '%s' in quoted string");
    public static final DynamicCommandExceptionType EXPECTED_SYMBOL = dynamic("Expected '%s'");
    /**
     * Brigadier has a separate too-low and too-high type for each number kind, worded "Integer",
     * "Long", "Float" or "Double must not be..."; this stub shares one pair that says "Value".
     */
    public static final Dynamic2CommandExceptionType TOO_LOW = dynamic2("Value must not be less than %2$s, found %1$s");
    public static final Dynamic2CommandExceptionType TOO_HIGH = dynamic2("Value must not be more than %2$s, found %1$s");
    public static final DynamicCommandExceptionType LITERAL_INCORRECT = dynamic("Expected literal %s");
    /**
     * Brigadier's own text for this error is "Unknown command".
     */
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown or incomplete command");
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR = simple("Expected whitespace to end one argument, but found trailing data");

    private BuiltInExceptions() {}

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(format, a)));
    }

    private static Dynamic2CommandExceptionType dynamic2(String format) {
        return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(format, a, b)));
    }
}
