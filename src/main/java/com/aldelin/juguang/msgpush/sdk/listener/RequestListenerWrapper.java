/*
 * Adapts IRequestListener to a single abstract onResult, passing a code, data and throwable, of
 * which only the relevant ones are non-null.
 */
package com.aldelin.juguang.msgpush.sdk.listener;

/**
 * IRequestListener 实现类
 */
public abstract class RequestListenerWrapper<T> implements IRequestListener<T> {

    @Override
    public void onSuccess(T t) {
        onResult(200, t, null);
    }

    @Override
    public void onFailure(int errorCode) {
        onResult(errorCode, null, null);
    }

    @Override
    public void onException(Throwable throwable) {
        // Exceptions report the fixed code 1000, success reports 200, and failures pass errorCode
        // through unchanged.
        onResult(1000, null, throwable);
    }

    /**
     * RequestListenerWrapper 合并了 onSuccess， onFailure，onException
     */
     public abstract void onResult(int errorCode, T data, Throwable e);
}
