package com.aldelin.juguang.msgpush.sdk.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送服务类。
 */

public class PushService extends JCommonService {
}
