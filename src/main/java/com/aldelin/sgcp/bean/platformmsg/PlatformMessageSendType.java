package com.aldelin.sgcp.bean.platformmsg;

/**
 * 平台消息发送方式（服务端使用同一编码）
 */
public class PlatformMessageSendType {
	/** 手工发送 */
	public static final int MANUAL_SNED = 0;
}
