/*
 * Describes one file attached to a service record and links it to that record through recordId,
 * with every field set and read only through plain accessors.
 */
package com.aldelin.sgcp.bean;

/**
 * 服务记录附件domain
 */
public class ServiceRecordAttachment extends BaseDomain {
  //附件所属服务记录的id
  private Long recordId;
  //文件原始名称
  private String fileName;
  //文件实际在相册中的url
  private String fileActualUrl;

  /**
   * Boxed Long, so it stays null until set and must be checked before unboxing.
   */
  private Long fileSize;

  public String getFileActualUrl() {
    return fileActualUrl;
  }

  public String getFileName() {
    return fileName;
  }

  public Long getFileSize() {
    return fileSize;
  }

  public Long getRecordId() {
    return recordId;
  }

  public void setFileActualUrl(String fileActualUrl) {
    this.fileActualUrl = fileActualUrl;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFileSize(Long fileSize) {
    this.fileSize = fileSize;
  }

  public void setRecordId(Long recordId) {
    this.recordId = recordId;
  }

}
