/*
 * Single-method callback delivering one RoomOperateBean to the implementer per call.
 */
package com.aldelin.juguang.msgpush.sdk.listener;

import com.aldelin.juguang.msgpush.sdk.bean.RoomOperateBean;

public interface IRoomOperateListener {

    void call(RoomOperateBean roomOperateBean);
}
