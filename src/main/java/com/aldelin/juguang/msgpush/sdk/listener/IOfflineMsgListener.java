/*
 * Single-method callback that receives a whole list of SimpleMsgInfo messages at once.
 */
package com.aldelin.juguang.msgpush.sdk.listener;

import com.aldelin.messagecenter.api.SimpleMsgInfo;

import java.util.List;

/**
 * 离线消息事件监听
 */
public interface IOfflineMsgListener {

    void call(List<SimpleMsgInfo> messageList);
}
