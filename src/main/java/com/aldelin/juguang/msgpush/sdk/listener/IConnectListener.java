/*
 * Single-method callback with untyped varargs, so the sender decides what arrives.
 */
package com.aldelin.juguang.msgpush.sdk.listener;

/**
 * 连接事件监听
 */
public interface IConnectListener {

    void call(Object... args);
}
