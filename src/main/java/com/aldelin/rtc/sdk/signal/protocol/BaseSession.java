package com.aldelin.rtc.sdk.signal.protocol;

import java.io.Closeable;

/**
 * 会话信息基类
 */
public abstract class BaseSession implements Closeable {
    /**
     * Null until setSessionId is called.
     */
    private String sessionId;

    /**
     * 触发事件
     *
     * @param sessionId 触发源的会话ID，用于标识具体的会话
     */
    public void onEvent(String sessionId) {
    }

    /**
     * 设置会话ID
     *
     * @param sessionId 要设置的会话ID，用于唯一标识一个会话
     * 该方法的目的是将传入的sessionId赋值给对象的sessionId属性，以便在后续操作中使用
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 获取会话ID
     *
     * @return 返回会话ID，唯一标识一个会话
     */
    public String getSessionId() {
        return sessionId;
    }
}
