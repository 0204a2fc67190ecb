package com.aldelin.sgcp.bean.platformmsg;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.User;

/**
 * 消息的附件信息
 */
public class PlatformMessagesAttachFile extends BaseDomain {

	/** 附件是发送端的 */
	public static final int SEND_ATTACH_FILE = 1;
	/** 附件是接收端的 */
	public static final int RECEIVE_ATTACH_FILE = 2;

	/** 附件文件的名称 */
	private String fileName;
	/** 附件文件的URL地址 */
	private String fileActualUrl;
	/** 所对应的消息的ID */
	private Long pmId;
	/** 附件的大小 */
	private Long fileSize;

	/**
	 * Meant to hold SEND_ATTACH_FILE (1) or RECEIVE_ATTACH_FILE (2). As a primitive it reads 0
	 * until set, which matches neither.
	 */
	private int attachType;

	/** 上传文件的用户的信息 */
	private User user;

	/**
	 * 得到附件文件的类型
	 * 
	 * @return 值为SEND_ATTACH_FILE或RECEIVE_ATTACH_FILE
	 */
	public int getAttachType() {
		return attachType;
	}

	/**
	 * 得到附件文件的名称
	 * 
	 * @return 附件文件的名称
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 得到附件文件的URL地址
	 * 
	 * @return 附件文件的URL地址
	 */
	public String getFileActualUrl() {
		return fileActualUrl;
	}

	/**
	 * 得到所对应的消息的ID
	 * 
	 * @return 所对应的消息的ID
	 */
	public Long getPmId() {
		return pmId;
	}

	/**
	 * 得到附件的大小
	 * 
	 * @return 附件的大小
	 */
	public Long getFileSize() {
		return fileSize;
	}

	/**
	 * 设置附件文件的类型
	 * 
	 * @param attachType
	 *            值为SEND_ATTACH_FILE或RECEIVE_ATTACH_FILE
	 */
	public void setAttachType(int attachType) {
		// The value is stored as passed, without being checked against the two constants.
		this.attachType = attachType;
	}

	/**
	 * 设置附件文件的名称
	 * 
	 * @param aFileName
	 *            附件文件的名称
	 */
	public void setFileName(String aFileName) {
		fileName = aFileName;
	}

	/**
	 * 设置附件文件的URL地址
	 * 
	 * @param aFileUrl
	 *            附件文件的URL地址
	 */
	public void setFileActualUrl(String aFileUrl) {
		fileActualUrl = aFileUrl;
	}

	/**
	 * 设置所对应的消息的ID
	 * 
	 * @param aPmId
	 *            所对应的消息的ID
	 */
	public void setPmId(Long aPmId) {
		// Links the attachment to its PlatformMessage by id only; the message object itself is not
		// held here.
		pmId = aPmId;
	}

	/**
	 * 设置附件文件的大小
	 * 
	 * @param aFileSize
	 *            附件的大小
	 */
	public void setFileSize(Long aFileSize) {
		fileSize = aFileSize;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
