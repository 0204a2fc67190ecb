package com.aldelin.sgcp.util;

public class NullConsumer {
    public static void consume(Object value){}
}
