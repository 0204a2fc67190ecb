/*
 * Each method discards its argument: the named variants forward to consume, whose body is empty,
 * so calls have no effect beyond evaluating their arguments.
 */
package com.aldelin.sgcp.util;

public class NullConsumer {
    public static void consume(Object value){}

    public static void accept(Object value) {
        consume(value);
    }

    public static void log(String message) {
        consume(message);
    }

    public static void logException(Exception e) {
        consume(e);
    }

    public static void consumeException(Exception e) {
        consume(e);
    }
}
