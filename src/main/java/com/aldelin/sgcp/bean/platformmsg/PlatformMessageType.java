package com.aldelin.sgcp.bean.platformmsg;

/**
 * 平台消息类型（消息筛选与发送时使用的编码，服务端使用同一套编码）
 */
public class PlatformMessageType {
	/** 人工发送的普通消息 */
	public static final int GENERAL_MESSAGE = 0;

	/** 人员提醒 */
	public static final int RECTIFICATIVE_PERSON_REMIND = 1;
	public static final int POSITIVEINFO_REMIND = 2;
	public static final int IDLEYOUTH_REMIND = 3;
	public static final int ELDERLY_PEOPLE_REMIND = 4;

	/** 事件提醒 */
	public static final int NEED_DO_ISSUE_REMIND = 11;
	public static final int SERIOUS_ISSUE_REMIND = 12;
	public static final int ISSUE_FEEDBACK_REMIND = 13;

	/** 报表、文件与考评提醒 */
	public static final int DAILYDIRECTORY_START_REMIND = 21;
	public static final int STATED_REPORT_REPORT_REMIND = 22;
	public static final int STATED_RUSHTO_REPORT_REMIND = 23;
	public static final int STATED_REPORT_BACK_REMIND = 24;
	public static final int UN_STATED_REPORT_REPORT_REMIND = 25;
	public static final int UN_STATED_REPORT_BACK_REMIND = 26;
	public static final int SIGN_FILE_REMIND = 27;
	public static final int SHARED_FILE_REMIND = 28;
	public static final int EVALUATE_REPORT_REMIND = 29;
	public static final int EVALUATE_BACK_REMIND = 30;
}
