/*
 * Serializable bean that carries the namespace, operation code, receiving host and port, and
 * message type needed when an app user's connection sets up a channel. It holds no logic: values
 * go in through the four-argument constructor or the setters and come back out through the
 * getters.
 */
package com.aldelin.messagecenter.api.data;

import java.io.Serializable;

/**
 * app用户连接时，建立管道时需要的类<br/>
 * 类说明
 */

public class CallChatChannelData implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 服务namespace */
	private String namespace;
	/** 操作类型 */
	private int operate;
	/** 接收host */
	private String host;
	/** 接收端口 */
	private String port;
	/** 消息类型 */
	private String msgType;

	/**
	 * The no-arg constructor lets frameworks create the bean and fill it through the setters;
	 * until then every field is null and operate is 0.
	 */
	public CallChatChannelData() {
		super();
	}

	public String getHost() {
		return host;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getNamespace() {
		return namespace;
	}

	public int getOperate() {
		return operate;
	}

	public String getPort() {
		return port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * This constructor leaves msgType null, so it must be set separately when needed.
	 */
	public CallChatChannelData(String namespace, int operate, String host, String port) {
		super();
		this.namespace = namespace;
		this.operate = operate;
		this.host = host;
		this.port = port;
	}
}
