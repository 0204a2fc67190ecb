/*
 * Single-method callback taking untyped varargs; callers fix argument order and types.
 */
package com.aldelin.juguang.msgpush.sdk.listener;

/**
 * 连接错误事件监听
 */
public interface IConnectErrorListener {

    void call(Object... args);
}
