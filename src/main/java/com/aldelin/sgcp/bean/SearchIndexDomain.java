/*
 * Carries one search result whose filled fields depend on the business type in docBizType, while
 * fields that belong to other types stay null. It is a plain bean of getters and setters plus a
 * natural ordering by docBizType, so sorting a list of results groups them by business type. No
 * field is checked or derived from another, so whoever fills an instance decides which fields
 * match its type.
 */
package com.aldelin.sgcp.bean;

/**
 * 索引检索的返回结果，包含事件、人员、事件处理、服务团队、服务记录、服务计划、服务对象七个文档的索引信息，
 * 通过docBizType字段判断索引属于哪个类型。
 */
public class SearchIndexDomain implements Comparable<SearchIndexDomain>{
  /**
   * Codes are compared as strings in compareTo, so the one-character codes 1 to 8 sort in numeric
   * order, but a two-digit code such as "10" would sort before "2". It must be non-null on every
   * instance that is sorted.
   */
  private String docBizType;//业务类型:事件1:人员2:事件处理3、服务团队4、服务记录5、服务计划6、服务对象7、人员问题8
  private String id;
  /************  事件包含的字段  ************/
  private String type;//事件类型
  private String title;//事件标题
  private String occurPlace;
  private String address;//事件地址
  private String contents;//事件内容
  private String occurLocation;//服务团队所在位置
  private String gender;
  /************ 事件处理 服务计划、服务对象包含的字段  ************/
  private String subject;//事件处理主题
  /************  人员包含的字段  ************/
  private String name;
  private String idCardNo;
  private String properTypersonTel;
  private String properTypersonMobile;
  private String currentAddress;//人员现居住地址
  /**
   * Boxed Long, so null is possible besides the 0/1/2 codes, and unboxing a null into a long
   * throws NullPointerException.
   */
  private Long isHaveHouse;//是否有房   0:默认  1：有  2：无
  /**
   * Same 0/1/2 coding and null caveat as isHaveHouse.
   */
  private Long isRentalHouse;//是否出租屋   0:默认  1：有  2：无
  private String lessee;//租赁人
  /************  事件处理 服务记录 服务计划包含的字段  ************/
  private String dealType;//处理方式
  /************  事件处理 服务记录 服务团队包含的字段  ************/
  private String dataId;//对应文档的id，例如在人员类型中的id等于人员的id
  private String dataName;//对应文档的查询内容，例如在人员类型中的Name等于人员的name
  /************  上面字段是为了获取搜索结果内容用的     *************/

  /************  服务团队包含的字段  ************/
  private String mainCharacters;//服务团队主要特点
  private String serviceObjects;//服务团队主要业务
  /**
   * Members are packed into one string joined by the 、 separator rather than a list, so readers
   * must split it themselves.
   */
  private String serviceMembers;//服务团队主要成员 格式：张三、李四、王五

  public String getDocBizType() {
    return docBizType;
  }

  public void setDocBizType(String docBizType) {
    this.docBizType = docBizType;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDataId() {
    return dataId;
  }

  public void setDataId(String dataId) {
    this.dataId = dataId;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getOccurPlace() {
    return occurPlace;
  }

  public void setOccurPlace(String occurPlace) {
    this.occurPlace = occurPlace;
  }

  public String getContents() {
    return contents;
  }

  public void setContents(String contents) {
    this.contents = contents;
  }

  public String getIdCardNo() {
    return idCardNo;
  }

  public void setIdCardNo(String idCardNo) {
    this.idCardNo = idCardNo;
  }

  public String getProperTypersonTel() {
    return properTypersonTel;
  }

  public void setProperTypersonTel(String properTypersonTel) {
    this.properTypersonTel = properTypersonTel;
  }

  public String getProperTypersonMobile() {
    return properTypersonMobile;
  }

  public void setProperTypersonMobile(String properTypersonMobile) {
    this.properTypersonMobile = properTypersonMobile;
  }

  public String getOccurLocation() {
    return occurLocation;
  }

  public void setOccurLocation(String occurLocation) {
    this.occurLocation = occurLocation;
  }

  public String getMainCharacters() {
    return mainCharacters;
  }

  public void setMainCharacters(String mainCharacters) {
    this.mainCharacters = mainCharacters;
  }

  public String getServiceObjects() {
    return serviceObjects;
  }

  public void setServiceObjects(String serviceObjects) {
    this.serviceObjects = serviceObjects;
  }

  public String getServiceMembers() {
    return serviceMembers;
  }

  public void setServiceMembers(String serviceMembers) {
    this.serviceMembers = serviceMembers;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getDealType() {
    return dealType;
  }

  public void setDealType(String dealType) {
    this.dealType = dealType;
  }

  public String getDataName() {
    return dataName;
  }

  public void setDataName(String dataName) {
    this.dataName = dataName;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getCurrentAddress() {
    return currentAddress;
  }

  public void setCurrentAddress(String currentAddress) {
    this.currentAddress = currentAddress;
  }

  public Long getIsHaveHouse() {
    return isHaveHouse;
  }

  public void setIsHaveHouse(Long isHaveHouse) {
    this.isHaveHouse = isHaveHouse;
  }

  public Long getIsRentalHouse() {
    return isRentalHouse;
  }

  public void setIsRentalHouse(Long isRentalHouse) {
    this.isRentalHouse = isRentalHouse;
  }

  public String getLessee() {
    return lessee;
  }

  public void setLessee(String lessee) {
    this.lessee = lessee;
  }

  @Override
  public int compareTo(SearchIndexDomain searchIndexDomain) {
      // Uses String.compareTo, which is lexicographic: comparing "2" with "5" gives a negative
      // result, so type 2 comes first. A null docBizType on either object throws
      // NullPointerException. Two different results of the same type compare as 0, so a sorted set
      // built on this ordering keeps only one of them per type.
      return docBizType.compareTo(searchIndexDomain.docBizType);
  }
}
