package com.aldelin.juguang.msgpush.sdk.listener;

/**
 * 请求监听
 */
public interface IRequestListener<T> {

    /**
     * 正确调用
     */
    void onSuccess(T result);

    /**
     * 服务调用失败
     */
    void onFailure(int errorCode);

    /**
     * 抛出异常
     */
    void onException(Throwable e);

}
