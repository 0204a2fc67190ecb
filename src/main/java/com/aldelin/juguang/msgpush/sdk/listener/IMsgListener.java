/*
 * Single-method callback receiving untyped varargs; implementers must cast each argument.
 */
package com.aldelin.juguang.msgpush.sdk.listener;

/**
 * 消息事件监听
 */
public interface IMsgListener {

    void call(Object... args);
}
