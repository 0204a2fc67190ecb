/*
 * Carries one platform message: title, content, url, send and message type, receiver type, sender
 * and receiver, read and delete state, attachments, and pinyin search keys. The constructors fill
 * only the title, the content, the send type and, optionally, the message type, receiver type and
 * url; everything else comes through setters. deleteState and readState start at 0 from their
 * field initializers, which run before any constructor body, and hasAttachFiles starts false. No
 * field is derived from another: the attachment flag, the two send date strings and the pinyin
 * keys are each set on their own.
 */
package com.aldelin.sgcp.bean.platformmsg;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.User;

import java.util.Date;
import java.util.List;

/**
 * 平台消息
 */
public class PlatformMessage extends BaseDomain {
	/**
	 * Serialization version id; changing it breaks reading instances that were serialized under
	 * the old value.
	 */
	private static final long serialVersionUID = 5604270911835278011L;

	// 短信类型：1普通短信，2微信类型（老的类型），3APP手机版,4APP客户端
	private Integer messageType;
	// 登录类型，如果是网格登录传该值，或者传空
	private Long roleOrgId;
	private Long operatedObjId;

	/**
	 * 信息标题
	 */
	private String title;
	/**
	 * 信息内容
	 */
	private String content;
	/**
	 * 发送时间
	 */
	private String sendDate;

	/**
	 * A second string form of the send time. Neither sendDate nor sendDateStr is computed from the
	 * other in this class.
	 */
	private String sendDateStr;

	/**
	 * 发送信息的人
	 */
	private User sender;
	/**
	 * 发送人名字
	 */
	private String senderName;

	/**
	 * 消息接收者
	 */
	private Long receiverId;
	/**
	 * 发送类型 0：短信 1: 邮件 2: 网上消息提醒
	 */
	private Integer sendType;
	/**
	 * 发送信息类型 0: 好友（多个好友） 1: 好友（一个好友） 2: 群组 3: 分类计划任务, 定时任务 4: 短信通信录
	 */
	private String receiverType;
	/**
	 * 信息阅读时间
	 */
	private Date readDate;
	/**
	 * 0：条目未删除 1：已删除
	 */
	private Integer deleteState = 0;
	/**
	 * 信息阅读状态 0：未读 1：阅读
	 */
	private Integer readState = 0;
	/**
	 * 附件列表, 如果不是附件,则为null
	 */
	private List<PlatformMessagesAttachFile> pmAttachFiles;
	/**
	 * 是否具有附件 true:具有附件 false:没有附件
	 */
	private boolean hasAttachFiles;
	/**
	 * 跳转路径
	 */
	private String url;

	private String historyMessage;

	/** 接收者用户名 */
	private String receiverNames;

	/** 接收者用户名（5个简写） */
	private String receiverNamesShort;

	/**
	 * 全拼
	 */
	private String fullPinyin;
	/**
	 * 简拼
	 */
	private String simplePinyin;

	/**
	 * Needed because declaring the other constructors removes Java's implicit no-argument
	 * constructor. It leaves every reference field null apart from the two 0 defaults.
	 */
	public PlatformMessage() {
	}

	/**
	 * 回复消息的ID,为null时表示新消息,不为null时表是回复消息
	 */
	private Long replyMessageId;

	public String getContent() {
		return content;
	}

	public Integer getDeleteState() {
		return deleteState;
	}

	public String getFullPinyin() {
		return fullPinyin;
	}

	/**
	 * Named with get rather than is, so bean tools see a property called hasAttachFiles. It
	 * returns whatever was last set and does not look at pmAttachFiles.
	 */
	public boolean getHasAttachFiles() {
		return hasAttachFiles;
	}

	public String getHistoryMessage() {
		return historyMessage;
	}

	public Integer getMessageType() {
		return messageType;
	}

	public Long getOperatedObjId() {
		return operatedObjId;
	}

	/**
	 * 得到附件列表
	 * 
	 * @return 附件列表, 如果不是附件,则为null
	 */
	public List<PlatformMessagesAttachFile> getPmAttachFiles() {
		return pmAttachFiles;
	}

	public Date getReadDate() {
		return readDate;
	}

	public Integer getReadState() {
		return readState;
	}

	public Long getReceiverId() {
		return receiverId;
	}

	public String getReceiverNames() {
		return receiverNames;
	}

	public String getReceiverNamesShort() {
		return receiverNamesShort;
	}

	/**
	 * 得到消息接收者的类型
	 */
	public String getReceiverType() {
		return receiverType;
	}

	public Long getReplyMessageId() {
		return replyMessageId;
	}

	public Long getRoleOrgId() {
		return roleOrgId;
	}

	public String getSendDate() {
		return sendDate;
	}

	public String getSendDateStr() {
		return sendDateStr;
	}

	public Integer getSendType() {
		return sendType;
	}

	/**
	 * 得到消息的发送者
	 * 
	 * @return User 如果是系统发的则为null
	 */
	public User getSender() {
		return sender;
	}

	/**
	 * 得到消息发送者的姓名
	 */

	public String getSenderName() {
		return senderName;
	}

	public String getSimplePinyin() {
		return simplePinyin;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Accepts null, which replaces the 0 default rather than keeping it.
	 */
	public void setDeleteState(Integer deleteState) {
		this.deleteState = deleteState;
	}

	public void setFullPinyin(String pinyin) {
		// Full pinyin over 30 characters is cut to its first 30, so a 37-character value keeps
		// indices 0 to 29. Null passes through unchanged.
		if (pinyin != null && pinyin.length() > 30) {
			pinyin = pinyin.substring(0, 30);
		}
		this.fullPinyin = pinyin;
	}

	public void setHasAttachFiles(boolean hasAttachFiles) {
		this.hasAttachFiles = hasAttachFiles;
	}

	public void setHistoryMessage(String historyMessage) {
		this.historyMessage = historyMessage;
	}

	public void setMessageType(Integer messageType) {
		this.messageType = messageType;
	}

	/**
	 * 设置操作对象的ID
	 * 
	 * @param operatedObjId
	 *            必须在调用insert之前调用,否则不成功
	 */
	public void setOperatedObjId(Long operatedObjId) {
		this.operatedObjId = operatedObjId;
	}

	/**
	 * Stores the caller's list reference and leaves hasAttachFiles untouched, so both must be set
	 * together.
	 */
	public void setPmAttachFiles(List<PlatformMessagesAttachFile> pmAttachFiles) {
		this.pmAttachFiles = pmAttachFiles;
	}

	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}

	/**
	 * Like setDeleteState, a null here overwrites the 0 default.
	 */
	public void setReadState(Integer readState) {
		this.readState = readState;
	}

	public void setReceiverId(Long receiverId) {
		this.receiverId = receiverId;
	}

	public void setReceiverNames(String receiverNames) {
		this.receiverNames = receiverNames;
	}

	public void setReceiverNamesShort(String receiverNamesShort) {
		this.receiverNamesShort = receiverNamesShort;
	}

	public void setReceiverType(String receiverType) {

		this.receiverType = receiverType;
	}

	public void setReplyMessageId(Long replyMessageId) {
		this.replyMessageId = replyMessageId;
	}

	public void setRoleOrgId(Long roleOrgId) {
		this.roleOrgId = roleOrgId;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public void setSendDateStr(String sendDateStr) {
		this.sendDateStr = sendDateStr;
	}

	public void setSendType(Integer sendType) {
		this.sendType = sendType;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSimplePinyin(String pinyin) {
		// Abbreviated pinyin is cut to 10 characters in the same way. A value of exactly 10
		// characters is kept whole, because the check is strictly greater than 10.
		if (pinyin != null && pinyin.length() > 10) {
			pinyin = pinyin.substring(0, 10);
		}
		this.simplePinyin = pinyin;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * receiverType and url stay null here, while readState and deleteState keep 0.
	 */
	public PlatformMessage(String title, String content, Integer sendType,
			Integer messageType) {
		this.title = title;
		this.content = content;
		this.sendType = sendType;
		this.messageType = messageType;
	}

	public PlatformMessage(String title, String content, String receiverType,
			Integer sendType, Integer messageType) {
		this.title = title;
		this.content = content;
		this.sendType = sendType;
		this.receiverType = receiverType;
		this.messageType = messageType;
	}

	/**
	 * The widest constructor, and the only one that sets url.
	 */
	public PlatformMessage(String title, String content, String url,
			String receiverType, Integer sendType, Integer messageType) {
		this.title = title;
		this.content = content;
		this.sendType = sendType;
		this.url = url;
		this.receiverType = receiverType;
		this.messageType = messageType;
	}

	/**
	 * Leaves messageType null, as well as receiverType and url.
	 */
	public PlatformMessage(String title, String content, Integer sendType) {
		this.title = title;
		this.content = content;
		this.sendType = sendType;
	}

	private String helpString;
	/**
	 * 消息过期天数
	 */
	private Integer expiryDate;

	public String getHelpString() {
		return helpString;
	}

	public void setHelpString(String helpString) {
		this.helpString = helpString;
	}

	/**
	 * Returns null until setExpiryDate is called; nothing in this class applies the expiry.
	 */
	public Integer getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Integer expiryDate) {
		this.expiryDate = expiryDate;
	}

}
