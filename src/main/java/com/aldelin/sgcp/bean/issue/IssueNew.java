/*
 * Holds the data of one issue in the newer model: subject, serial number, status, kind and types,
 * content, time and place of occurrence, and the organizations it was created in, occurs in, sits
 * in now and sat in last. It also holds source details, the historic, important and emergency
 * flags, involved persons and places, handling logs and map position. Each accessor reads or
 * writes one field without checks. The fields historic, important, isEmergency, urgent,
 * relatePeopleCount and mediate start with defaults (false, 0L or 0), and the other object fields
 * start null. The handling history in issueDealLogs is a list of IssueLogNew, and each of those
 * can point back to an issue.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;

import java.util.Date;
import java.util.List;

public class IssueNew extends BaseDomain {

	/**
	 * Public final String keys offered to other code; because they are compile-time constants,
	 * their values are copied into the classes that use them, so changing them also requires
	 * recompiling those classes.
	 */
	public static final String INVOLVE_PERSONS = "r_persons";// 涉及人员表关联标识
	public static final String INVOLVE_PLACES = "r_places";// 涉及场所表关联标识
	/** 事件主题 */
	private String subject;

	private String serialNumber;// 事件流水号

	/** 事件状态 */
	private Integer status;

	/** 事件分类 */
	private PropertyDict issueKind;//事件类别
	/**
	 * Kept by reference and null until set; the setter does not copy the list.
	 */
	private List<IssueType> issueTypes;//事件类型

	/** 事件内容 */
	private String issueContent;

	/** 事件发生日期 */
	private String occurDate;

	/** 事件发生地址 */
	private String occurLocation;

	/** 登记组织 */
	private Organization createOrg;
	/** 登记组织内部码 */
	private String createOrgInternalCode;

	/** 所属辖区 */
	private Organization occurOrg;
	/** 所属辖区内部码 */
	private String occurOrgInternalCode;

	/** 事件来源-人员 */
	private String sourcePerson;

	/** 事件来源-手机 */
	private String sourceMobile;
	
	/** 事件来源种类 */
	private PropertyDict sourceKind;
	
	/**
	 * Dates such as endDate and occurDate are Strings, so no date parsing or validation happens in
	 * this class.
	 */
	private String endDate;
	
	/** 历史事件 */
	private boolean historic = false;

	/** 事件重要性，默认为false */
	private boolean important = false;
	
	/** 突发事件 */
	private boolean isEmergency = false;
	
	/**
	 * Defaults to 0L rather than null, but setUrgent accepts null, after which getUrgent returns
	 * null.
	 */
	private Long urgent = 0L;
	
	/**
	 * Starts at 0, but the boxed Integer can still be set to null through setRelatePeopleCount.
	 */
	private Integer relatePeopleCount = 0;
	
	/**
	 * Starts false; setMediate can still store null, so getMediate may return null.
	 */
	private Boolean mediate = false;
	
	private String keyPersonType;
	
	public String getKeyPersonType() {
		return keyPersonType;
	}

	public void setKeyPersonType(String keyPersonType) {
		this.keyPersonType = keyPersonType;
	}
	
	public Boolean getMediate() {
		return mediate;
	}

	public void setMediate(Boolean mediate) {
		this.mediate = mediate;
	}

	/** 事件涉及人员 */
	private List<IssueRelateObject> involvedPersons;

	/** 事件涉及场所 */
	private List<IssueRelateObject> involvedPlaces;
	
	/** 处理工时 */
	private String hours;
	
	private String remark;
	
	private Double relateAmount;
	
	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	/**
	 * Each IssueLogNew in this list can also point back to an issue through its own issue field;
	 * setIssueDealLogs neither sets nor checks that back-link, so the caller keeps both sides in
	 * step.
	 */
	private List<IssueLogNew> issueDealLogs;
	
	
	/**
	 * 当事人类型
	 */
	private String mainCharacters;
	
	/**
	 * 当前所在组织
	 */
	private Organization currentOrg;
	
	/**
	 * 所处流程办理步骤
	 */
	private IssueStep currentStep;
	
	/**
	 * 当前所在组织名称
	 */
	private String currentOrgDisplayName;
	
	/**
	 * Date is mutable and is stored by reference, so the caller's later changes to it show here.
	 */
	private Date handleTime;
	
	/**
	 * The Organization and its internal code are two independent fields; setting one leaves the
	 * other as it was, the same as with createOrg, occurOrg and their codes.
	 */
	private Organization lastOrg;
	
	private String lastOrgInternalCode;
	
	/**地图加点**/
	private Double lon;//经度
	/**
	 * Boxed Doubles, so null means no position; no range check is made on latitude or longitude.
	 */
	private Double lat;//纬度
	private GisInfo gisInfo;

	/**
	 * Primitive int, so it starts at 0 and can never be null, unlike the boxed GIS coordinates.
	 */
	private int giscountNum;

	private int gisSearchState;

	private String gisSearchType;
	
	private List<RegradedPoints> regradedPointsList;

	private Integer displayStyle;
	
	public List<RegradedPoints> getRegradedPointsList() {
		return regradedPointsList;
	}

	public void setRegradedPointsList(List<RegradedPoints> regradedPointsList) {
		this.regradedPointsList = regradedPointsList;
	}

	public String getLastOrgInternalCode() {
		return lastOrgInternalCode;
	}

	public void setLastOrgInternalCode(String lastOrgInternalCode) {
		this.lastOrgInternalCode = lastOrgInternalCode;
	}

	public Organization getLastOrg() {
		return lastOrg;
	}

	public void setLastOrg(Organization lastOrg) {
		this.lastOrg = lastOrg;
	}

	public List<IssueLogNew> getIssueDealLogs() {
		return issueDealLogs;
	}

	public void setIssueDealLogs(List<IssueLogNew> issueDealLogs) {
		this.issueDealLogs = issueDealLogs;
	}

    public String getLastUsername() {
        return lastUsername;
    }

    public void setLastUsername(String lastUsername) {
        this.lastUsername = lastUsername;
    }

    /**
     * Declared after its accessors; the order of fields within a Java class does not affect them.
     */
    private String lastUsername;
	
	private String domainname;
 
	public String getDomainname() {
		return domainname;
	}

	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}

	public GisInfo getGisInfo() {
		return gisInfo;
	}

	public void setGisInfo(GisInfo gisInfo) {
		this.gisInfo = gisInfo;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Date getHandleTime() {
		return handleTime;
	}

	public void setHandleTime(Date handleTime) {
		this.handleTime = handleTime;
	}

	public String getCurrentOrgDisplayName() {
		return currentOrgDisplayName;
	}

	public void setCurrentOrgDisplayName(String currentOrgDisplayName) {
		this.currentOrgDisplayName = currentOrgDisplayName;
	}

	public Organization getCurrentOrg() {
		return currentOrg;
	}

	public void setCurrentOrg(Organization currentOrg) {
		this.currentOrg = currentOrg;
	}

	public IssueStep getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(IssueStep currentStep) {
		this.currentStep = currentStep;
	}

	public Double getRelateAmount() {
		return relateAmount;
	}

	public void setRelateAmount(Double relateAmount) {
		this.relateAmount = relateAmount;
	}

	public Integer getDisplayStyle() {
		return displayStyle;
	}

	public void setDisplayStyle(Integer displayStyle) {
		this.displayStyle = displayStyle;
	}

	public Organization getCreateOrg() {
		return createOrg;
	}

	public void setCreateOrg(Organization createOrg) {
		this.createOrg = createOrg;
	}

	public String getCreateOrgInternalCode() {
		return createOrgInternalCode;
	}

	public void setCreateOrgInternalCode(String createOrgInternalCode) {
		this.createOrgInternalCode = createOrgInternalCode;
	}

	public Organization getOccurOrg() {
		return occurOrg;
	}

	public void setOccurOrg(Organization occurOrg) {
		this.occurOrg = occurOrg;
	}

	public String getOccurOrgInternalCode() {
		return occurOrgInternalCode;
	}

	public void setOccurOrgInternalCode(String occurOrgInternalCode) {
		this.occurOrgInternalCode = occurOrgInternalCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public PropertyDict getIssueKind() {
		return issueKind;
	}

	public void setIssueKind(PropertyDict issueKind) {
		this.issueKind = issueKind;
	}

	public List<IssueType> getIssueTypes() {
		return issueTypes;
	}

	public void setIssueTypes(List<IssueType> issueTypes) {
		this.issueTypes = issueTypes;
	}

	public String getIssueContent() {
		return issueContent;
	}

	public void setIssueContent(String issueContent) {
		this.issueContent = issueContent;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}
	
	public PropertyDict getSourceKind() {
		return sourceKind;
	}

	public void setSourceKind(PropertyDict sourceKind) {
		this.sourceKind = sourceKind;
	}

	public String getOccurLocation() {
		return occurLocation;
	}

	public void setOccurLocation(String occurLocation) {
		this.occurLocation = occurLocation;
	}

	public String getSourcePerson() {
		return sourcePerson;
	}

	public void setSourcePerson(String sourcePerson) {
		this.sourcePerson = sourcePerson;
	}

	public String getSourceMobile() {
		return sourceMobile;
	}

	public void setSourceMobile(String sourceMobile) {
		this.sourceMobile = sourceMobile;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Only the historic flag uses an is-prefixed getter; important and isEmergency use
	 * get-prefixed names.
	 */
	public boolean isHistoric() {
		return historic;
	}

	public void setHistoric(boolean historic) {
		this.historic = historic;
	}

	public boolean getImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	/**
	 * Overload for the boxed type: the value is unboxed on assignment, so passing null throws
	 * NullPointerException, while a boolean argument selects the primitive overload above.
	 */
	public void setImportant(Boolean important) {
		this.important = important;
	}

	public boolean getIsEmergency() {
		return isEmergency;
	}

	/**
	 * setEmergency and setIsEmergency both write isEmergency; getIsEmergency reads it back.
	 */
	public void setEmergency(boolean isEmergency) {
		this.isEmergency = isEmergency;
	}
	
	/**
	 * Unboxes like setImportant(Boolean), so a null argument throws NullPointerException.
	 */
	public void setIsEmergency(Boolean isEmergency) {
		this.isEmergency = isEmergency;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this issue.
	 */
	public List<IssueRelateObject> getInvolvedPersons() {
		return involvedPersons;
	}

	public void setInvolvedPersons(List<IssueRelateObject> involvedPersons) {
		this.involvedPersons = involvedPersons;
	}

	public List<IssueRelateObject> getInvolvedPlaces() {
		return involvedPlaces;
	}

	public void setInvolvedPlaces(List<IssueRelateObject> involvedPlaces) {
		this.involvedPlaces = involvedPlaces;
	}

	public Long getUrgent() {
		return urgent;
	}

	public void setUrgent(Long urgent) {
		this.urgent = urgent;
	}

	public int getGiscountNum() {
		return giscountNum;
	}

	public void setGiscountNum(int giscountNum) {
		this.giscountNum = giscountNum;
	}

	public int getGisSearchState() {
		return gisSearchState;
	}

	public void setGisSearchState(int gisSearchState) {
		this.gisSearchState = gisSearchState;
	}

	public String getGisSearchType() {
		return gisSearchType;
	}

	public void setGisSearchType(String gisSearchType) {
		this.gisSearchType = gisSearchType;
	}
	public Integer getRelatePeopleCount() {
		return relatePeopleCount;
	}

	/**
	 * Takes any Integer, including negatives or null; no bound is checked.
	 */
	public void setRelatePeopleCount(Integer relatePeopleCount) {
		this.relatePeopleCount = relatePeopleCount;
	}
	
	public String getMainCharacters() {
		return mainCharacters;
	}

	public void setMainCharacters(String mainCharacters) {
		this.mainCharacters = mainCharacters;
	}

}
