/*
 * Holds one handling step on an issue in the newer issue model: the handler, the time and
 * deadline, the handling organization, how mediation went, and the IssueNew and IssueStep it
 * belongs to. All accessors are plain field reads and writes with no checks or side effects. The
 * @Deprecated marks on private fields change no behaviour, and those fields' getters and setters
 * work like the rest. Unlike IssueLogBase, dealTime is a String, and the forIssueLog and
 * backIssueLog links point at IssueLogNew.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;

import java.util.Date;

public class IssueLogNew extends BaseDomain {

	/**
	 * Boxed Booleans here have three states: true, false, and null when unset, so readers must not
	 * unbox them without a null check.
	 */
	private Boolean isMediation;//是否调解
	
	private PropertyDict mediationMethods;//调解方式
	
	private String mediationOrganizationName;//负责调解的组织名称
	
	/**
	 * Recorded independently of isMediation; nothing here ties the two together, so it can be set
	 * while isMediation is false or null.
	 */
	private Boolean isMediationSuccess;//是否调解成功
	
	private PropertyDict mediationOrganizationType;//负责调解的组织类型
	
	/** 是否异常 */
	@Deprecated
	private Long supervisionState;
	@Deprecated
	private String stateClass;
	private String mobile;// 手机
	private String content;// 处理内容

	private String dealUserName;// 处理人
	@Deprecated
	private Date logCompleteTime;
	/**
	 * Deadline and dealTime are held as text, not Date, so no parsing or format check happens
	 * here; the format is whatever the caller stores.
	 */
	private String dealDeadline;
	private String dealTime;// 处理时间

	@Deprecated
	private Organization targeOrg;// 目标组织 展开
	@Deprecated
	private String targeOrgInternalCode;// 目标组织 展开

	/**
	 * Of the organization fields, only dealOrg is not deprecated; its internal code sits in a
	 * separate deprecated field and is not derived from it.
	 */
	private Organization dealOrg;// 处理部门
	@Deprecated
	private String dealOrgInternalCode;// 处理部门

	private Long dealType;// 处理类型

	/** 处理步骤索引号 */
	@Deprecated
	private Long dealStepIndex;
	/** 处理状态 **/
	@Deprecated
	private Long dealState;

	/** 关联事件处理 */
	@Deprecated
	private IssueLogNew forIssueLog;

	/** 退回事件处理 */
	@Deprecated
	private IssueLogNew backIssueLog;

	@Deprecated
	private Date forLogEntryTime;

	private String dealDescription;
	
	/** 上报等级 */
	@Deprecated
	private PropertyDict reportedGrade;
	
	private Long peopleOrSystem;

	/** 关联的事件 */
	private IssueNew issue;

	/** 办理步骤 */
	private IssueStep issueStep;

	/**
	 * Named getIsMediation rather than isMediation, and returns the boxed value, so a null passes
	 * straight through.
	 */
	public Boolean getIsMediation() {
		return isMediation;
	}

	public void setIsMediation(Boolean isMediation) {
		this.isMediation = isMediation;
	}

	public PropertyDict getMediationMethods() {
		return mediationMethods;
	}

	public void setMediationMethods(PropertyDict mediationMethods) {
		this.mediationMethods = mediationMethods;
	}

	public String getMediationOrganizationName() {
		return mediationOrganizationName;
	}

	public void setMediationOrganizationName(String mediationOrganizationName) {
		this.mediationOrganizationName = mediationOrganizationName;
	}

	public Boolean getIsMediationSuccess() {
		return isMediationSuccess;
	}

	public void setIsMediationSuccess(Boolean isMediationSuccess) {
		this.isMediationSuccess = isMediationSuccess;
	}

	public PropertyDict getMediationOrganizationType() {
		return mediationOrganizationType;
	}

	public void setMediationOrganizationType(PropertyDict mediationOrganizationType) {
		this.mediationOrganizationType = mediationOrganizationType;
	}

	public IssueStep getIssueStep() {
		return issueStep;
	}

	public void setIssueStep(IssueStep issueStep) {
		this.issueStep = issueStep;
	}

	public IssueNew getIssue() {
		return issue;
	}

	/**
	 * Assigns only this side; IssueNew keeps its own list of logs in issueDealLogs, which is not
	 * updated here, so linking both ways gives a cyclic object graph that the caller builds.
	 */
	public void setIssue(IssueNew issue) {
		this.issue = issue;
	}

	public String getDealDeadline() {
		return dealDeadline;
	}

	public void setDealDeadline(String dealDeadline) {
		this.dealDeadline = dealDeadline;
	}
	public PropertyDict getReportedGrade() {
		return reportedGrade;
	}

	public void setReportedGrade(PropertyDict reportedGrade) {
		this.reportedGrade = reportedGrade;
	}

	public Long getPeopleOrSystem() {
		return peopleOrSystem;
	}

	public void setPeopleOrSystem(Long peopleOrSystem) {
		this.peopleOrSystem = peopleOrSystem;
	}

	public String getDealDescription() {
		return dealDescription;
	}

	public void setDealDescription(String dealDescription) {
		this.dealDescription = dealDescription;
	}

	/**
	 * The Date is kept by reference, so later changes to the caller's Date object show up here.
	 */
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

	/**
	 * Returns the stored String as is; it does no conversion to or from the Date that IssueLogBase
	 * uses for the same field.
	 */
	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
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

	public IssueLogNew getForIssueLog() {
		return forIssueLog;
	}

	/**
	 * Links to another IssueLogNew by reference only; no back-link is set on the target.
	 */
	public void setForIssueLog(IssueLogNew forIssueLog) {
		this.forIssueLog = forIssueLog;
	}

	public IssueLogNew getBackIssueLog() {
		return backIssueLog;
	}

	public void setBackIssueLog(IssueLogNew backIssueLog) {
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
}
