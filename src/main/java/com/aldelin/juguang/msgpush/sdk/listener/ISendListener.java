/*
 * Single-method callback that receives one messagecenter Result object per call.
 */
package com.aldelin.juguang.msgpush.sdk.listener;

import com.aldelin.messagecenter.api.Result;

/**
 * 发送事件监听
 */
public interface ISendListener {

    void call(Result result);
}
