/*
 * Holds one handling record for an issue as a plain mutable bean: the handler, the time, the
 * handling and target organizations, the content and any attachments. Every accessor reads or
 * writes exactly one field with no checks, so any value, including null, is stored and returned
 * unchanged. The forIssueLog and backIssueLog fields hold other IssueLogBase records, so records
 * can link to each other; callers build and walk those links themselves.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;

import java.util.Date;
import java.util.List;

public class IssueLogBase extends BaseDomain {
	/**
	 * Version stamp that Java serialization compares when reading objects back, if the class is
	 * serializable; getSerialversionuid also exposes it.
	 */
	private static final long serialVersionUID = 1L;

	/** 是否异常 */
	private Long supervisionState;
	private String stateClass;
	private String mobile;// 手机
	private String content;// 处理内容

	private String dealUserName;// 处理人
	/**
	 * Date objects are mutable and are stored by reference, so changing the passed Date afterwards
	 * also changes this record's time.
	 */
	private Date dealTime;// 处理时间

	/**
	 * The Organization object and its internal code are kept apart, here and for dealOrg; setting
	 * one never updates the other, so callers keep them consistent.
	 */
	private Organization targeOrg;// 目标组织 展开
	private String targeOrgInternalCode;// 目标组织 展开

	private Organization dealOrg;// 处理部门
	private String dealOrgInternalCode;// 处理部门

	private Long dealType;// 处理类型

	/** 处理步骤索引号 */
	private Long dealStepIndex;
	/** 处理状态 **/
	private Long dealState;

	/** 关联事件处理 */
	private IssueLogBase forIssueLog;

	/** 退回事件处理 */
	private IssueLogBase backIssueLog;
	private Date forLogEntryTime;

	private String dealDescription;
	private Date logCompleteTime;
	/**
	 * Stored by reference as given; it may be null, and later changes the caller makes to the list
	 * show through getListAttachFiles.
	 */
	private List<IssueAttachFile> listAttachFiles;

	public String getDealDescription() {
		return dealDescription;
	}

	public void setDealDescription(String dealDescription) {
		this.dealDescription = dealDescription;
	}

	public void setLogCompleteTime(Date logCompleteTime) {
		this.logCompleteTime = logCompleteTime;
	}

	public Date getLogCompleteTime() {
		return logCompleteTime;
	}

	public Long getDealStepIndex() {
		return dealStepIndex;
	}

	public void setDealStepIndex(Long dealStepIndex) {
		this.dealStepIndex = dealStepIndex;
	}

	public Long getSupervisionState() {
		return supervisionState;
	}

	public void setSupervisionState(Long supervisionState) {
		this.supervisionState = supervisionState;
	}

	public String getStateClass() {
		return stateClass;
	}

	public void setStateClass(String stateClass) {
		this.stateClass = stateClass;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 内容处理修改
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public String getDealUserName() {
		return dealUserName;
	}

	public void setDealUserName(String dealUserName) {
		this.dealUserName = dealUserName;
	}

	public Date getDealTime() {
		return dealTime;
	}

	public void setDealTime(Date dealTime) {
		this.dealTime = dealTime;
	}

	public Organization getTargeOrg() {
		return targeOrg;
	}

	public void setTargeOrg(Organization targeOrg) {
		this.targeOrg = targeOrg;
	}

	public String getTargeOrgInternalCode() {
		return targeOrgInternalCode;
	}

	public void setTargeOrgInternalCode(String targeOrgInternalCode) {
		this.targeOrgInternalCode = targeOrgInternalCode;
	}

	public Organization getDealOrg() {
		return dealOrg;
	}

	public void setDealOrg(Organization dealOrg) {
		this.dealOrg = dealOrg;
	}

	public String getDealOrgInternalCode() {
		return dealOrgInternalCode;
	}

	public void setDealOrgInternalCode(String dealOrgInternalCode) {
		this.dealOrgInternalCode = dealOrgInternalCode;
	}

	public Long getDealType() {
		return dealType;
	}

	public void setDealType(Long dealType) {
		this.dealType = dealType;
	}

	public IssueLogBase getForIssueLog() {
		return forIssueLog;
	}

	/**
	 * Only assigns the reference; the linked record gets no pointer back, so callers that need
	 * both directions set each side.
	 */
	public void setForIssueLog(IssueLogBase forIssueLog) {
		this.forIssueLog = forIssueLog;
	}

	public IssueLogBase getBackIssueLog() {
		return backIssueLog;
	}

	public void setBackIssueLog(IssueLogBase backIssueLog) {
		this.backIssueLog = backIssueLog;
	}

	public Date getForLogEntryTime() {
		return forLogEntryTime;
	}

	public void setForLogEntryTime(Date forLogEntryTime) {
		this.forLogEntryTime = forLogEntryTime;
	}

	public Long getDealState() {
		return dealState;
	}

	public void setDealState(Long dealState) {
		this.dealState = dealState;
	}

	public List<IssueAttachFile> getListAttachFiles() {
		return listAttachFiles;
	}

	public void setListAttachFiles(List<IssueAttachFile> listAttachFiles) {
		this.listAttachFiles = listAttachFiles;
	}

	/**
	 * Static accessor for the serialization stamp; it returns the constant 1 and reads no instance
	 * state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
