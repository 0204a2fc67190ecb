/*
 * Generic wrapper for a server reply, holding a code, a message and a typed data payload.
 */
package com.aldelin.juguang.msgpush.sdk.bean;

/**
 * 加入了一些公共字段的服务器请求返回包装类
 *
 * 根据Code判断服务器是否有结果
 *
 */
public class HttpResponse<T> {

    /**
     * 服务器请求返回码
     */
    public int code;

    /**
     * 服务器请求返回信息
     */
    public String msg;

    /**
     * Stored separately from isSuccess, which looks only at code.
     */
    public boolean success;

    public T data;

    /**
     * 返回码为 200 时视为请求成功
     */
    public boolean isSuccess() {
        return this.code == 200;
    }
}
