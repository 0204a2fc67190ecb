/*
 * Holds the fields shared by issue records: content and subject, where and when the issue
 * happened, which organizations created it, last handled it and currently hold it, the current
 * step, source details, status flags and attachments. Every method is a getter or setter that
 * stores or returns the value as given, with no checks, conversions or links between fields. Issue
 * and IssueCheck add their own data on top.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;

import java.util.List;

public class IssueBase extends BaseDomain {

	private static final long serialVersionUID = 1L;
	/**
	 * Exposed as getAttachFileURLs and setAttachFileURLs rather than under its field name. The
	 * array is kept by reference and is separate from issueAttachFiles, so updating one leaves the
	 * other unchanged.
	 */
	private String[] attachFiles;
	/**
	 * Each organization here has a matching internal code field that is set independently. Setting
	 * createOrg does not fill createOrgInternalCode, and the same holds for the last and occur
	 * pairs.
	 */
	private Organization createOrg;
	private String createOrgInternalCode;
	/**
	 * currentOrgDisplayName is a separate text field and is never derived from this object.
	 */
	private Organization currentOrg;
	private String currentOrgDisplayName;
	private IssueStep currentStep;
	private int displayStyle;
	/**
	 * Dates and times are kept as Strings with no parsing, so their format is whatever was
	 * supplied. hours and minute are separate strings too.
	 */
	private String endDate;
	private String hours;
	private List<AttachFile> issueAttachFiles;
	private String issueContent;
	/**
	 * issueId and issueStepId are primitives and read as 0 when never set, which callers cannot
	 * tell apart from a real 0.
	 */
	private long issueId;
	private PropertyDict issueKind;
	private long issueStepId;
	/**
	 * issueTypes and issueAttachFiles are stored as passed, so later changes to the caller's list
	 * show through here.
	 */
	private List<IssueTypeBase> issueTypes;
	private Organization lastOrg;
	private String lastOrgInternalCode;
	private String lastUsername;
	/** 主要人物 */
	private String mainCharacters;
	private String minute;
	/**
	 * Protected rather than private, so subclasses and classes in this package can read or assign
	 * it directly without the setter.
	 */
	protected String occurDate;
	/** 发生地 */
	private String occurLocation;
	private Organization occurOrg;
	private String occurOrgInternalCode;
	/**
	 * relateAmount and relatePeopleCount are separate counts, and neither setter updates the
	 * other.
	 */
	private int relateAmount;
	private String remark;
	private String serialNumber;
	/**
	 * sourceKind and issueKind are PropertyDict references, stored and returned unchanged.
	 */
	private PropertyDict sourceKind;
	private String sourceMobile;
	private String sourcePerson;
	/**
	 * status and displayStyle are bare ints with no named constants here, and both default to 0.
	 */
	private int status;
	private String subject;
	/** 督办状态 */
	private Long supervisionState;
	/** 是否为重点信息 */
	private boolean important = false;
	/**
	 * importantPlace starts as the String "0", not null. The fields below start at false or 0,
	 * while supervisionState, a boxed Long, starts null.
	 */
	private String importantPlace = "0";
	/** 关联人数 */
	private int relatePeopleCount = 0;
	/** 紧急程度 */
	private long urgent = 0;
	/** 是否为紧急处理的事件 */
	private boolean isEmergency = false;
	/** 是否为历史数据 */
	private boolean historic = false;

	public IssueBase() {
	}

	public String[] getAttachFileURLs() {
		return attachFiles;
	}

	public Organization getCreateOrg() {
		return createOrg;
	}

	public String getCreateOrgInternalCode() {
		return createOrgInternalCode;
	}

	public Organization getCurrentOrg() {
		return currentOrg;
	}

	public String getCurrentOrgDisplayName() {
		return currentOrgDisplayName;
	}

	public IssueStep getCurrentStep() {
		return currentStep;
	}

	public int getDisplayStyle() {
		return displayStyle;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getHours() {
		return hours;
	}

	public String getImportantPlace() {
		return importantPlace;
	}

	public List<AttachFile> getIssueAttachFiles() {
		return issueAttachFiles;
	}

	public String getIssueContent() {
		return issueContent;
	}

	public long getIssueId() {
		return issueId;
	}

	public PropertyDict getIssueKind() {
		return issueKind;
	}

	public long getIssueStepId() {
		return issueStepId;
	}

	public List<IssueTypeBase> getIssueTypes() {
		return issueTypes;
	}

	public Organization getLastOrg() {
		return lastOrg;
	}

	public String getLastOrgInternalCode() {
		return lastOrgInternalCode;
	}

	public String getLastUsername() {
		return lastUsername;
	}

	public String getMainCharacters() {
		return mainCharacters;
	}

	public String getMinute() {
		return minute;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public String getOccurLocation() {
		return occurLocation;
	}

	public Organization getOccurOrg() {
		return occurOrg;
	}

	public String getOccurOrgInternalCode() {
		return occurOrgInternalCode;
	}

	public int getRelateAmount() {
		return relateAmount;
	}

	public int getRelatePeopleCount() {
		return relatePeopleCount;
	}

	public String getRemark() {
		return remark;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public PropertyDict getSourceKind() {
		return sourceKind;
	}

	public String getSourceMobile() {
		return sourceMobile;
	}

	public String getSourcePerson() {
		return sourcePerson;
	}

	public int getStatus() {
		return status;
	}

	public String getSubject() {
		return subject;
	}

	public Long getSupervisionState() {
		return supervisionState;
	}

	public long getUrgent() {
		return urgent;
	}

	/**
	 * The field is named isEmergency, but its accessors are isEmergency() and
	 * setEmergency(boolean), so JavaBeans naming sees a property called emergency.
	 */
	public boolean isEmergency() {
		return isEmergency;
	}

	public boolean isHistoric() {
		return historic;
	}

	public boolean isImportant() {
		return important;
	}

	public void setAttachFileURLs(String[] attachFiles) {
		this.attachFiles = attachFiles;
	}

	public void setCreateOrg(Organization createOrg) {
		this.createOrg = createOrg;
	}

	public void setCreateOrgInternalCode(String createOrgInternalCode) {
		this.createOrgInternalCode = createOrgInternalCode;
	}

	public void setCurrentOrg(Organization currentOrg) {
		this.currentOrg = currentOrg;
	}

	public void setCurrentOrgDisplayName(String currentOrgDisplayName) {
		this.currentOrgDisplayName = currentOrgDisplayName;
	}

	public void setCurrentStep(IssueStep currentStep) {
		this.currentStep = currentStep;
	}

	public void setDisplayStyle(int displayStyle) {
		this.displayStyle = displayStyle;
	}

	public void setEmergency(boolean isEmergency) {
		this.isEmergency = isEmergency;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setHistoric(boolean historic) {
		this.historic = historic;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public void setImportantPlace(String importantPlace) {
		this.importantPlace = importantPlace;
	}

	public void setIssueAttachFiles(List<AttachFile> issueAttachFiles) {
		this.issueAttachFiles = issueAttachFiles;
	}

	public void setIssueContent(String issueContent) {
		this.issueContent = issueContent;
	}

	public void setIssueId(long issueId) {
		this.issueId = issueId;
	}

	public void setIssueKind(PropertyDict issueKind) {
		this.issueKind = issueKind;
	}

	public void setIssueStepId(long issueStepId) {
		this.issueStepId = issueStepId;
	}

	public void setIssueTypes(List<IssueTypeBase> issueTypes) {
		this.issueTypes = issueTypes;
	}

	public void setLastOrg(Organization lastOrg) {
		this.lastOrg = lastOrg;
	}

	public void setLastOrgInternalCode(String lastOrgInternalCode) {
		this.lastOrgInternalCode = lastOrgInternalCode;
	}

	public void setLastUsername(String lastUsername) {
		this.lastUsername = lastUsername;
	}

	public void setMainCharacters(String mainCharacters) {
		this.mainCharacters = mainCharacters;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}

	public void setOccurLocation(String occurLocation) {
		this.occurLocation = occurLocation;
	}

	public void setOccurOrg(Organization occurOrg) {
		this.occurOrg = occurOrg;
	}

	public void setOccurOrgInternalCode(String occurOrgInternalCode) {
		this.occurOrgInternalCode = occurOrgInternalCode;
	}

	public void setRelateAmount(int relateAmount) {
		this.relateAmount = relateAmount;
	}

	public void setRelatePeopleCount(int relatePeopleCount) {
		this.relatePeopleCount = relatePeopleCount;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSourceKind(PropertyDict sourceKind) {
		this.sourceKind = sourceKind;
	}

	public void setSourceMobile(String sourceMobile) {
		this.sourceMobile = sourceMobile;
	}

	public void setSourcePerson(String sourcePerson) {
		this.sourcePerson = sourcePerson;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSupervisionState(Long supervisionState) {
		this.supervisionState = supervisionState;
	}

	public void setUrgent(long urgent) {
		this.urgent = urgent;
	}

	/**
	 * Static, so calling it through a subclass that declares none, such as IssueCheck, returns
	 * this class's value.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
