/*
 * Single-method callback taking untyped varargs whose meaning depends on the caller.
 */
package com.aldelin.juguang.msgpush.sdk.listener;

/**
 * 登录事件监听
 */
public interface ILoginListener {

    void call(Object... args);
}
