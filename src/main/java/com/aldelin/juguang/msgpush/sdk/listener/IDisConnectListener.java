/*
 * Single-method callback taking varargs; argument count and types are unchecked.
 */
package com.aldelin.juguang.msgpush.sdk.listener;

/**
 * 断开连接事件监听
 */
public interface IDisConnectListener {

    void call(Object... args);
}
