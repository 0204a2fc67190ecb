/*
 * Adds to the fields inherited from ServiceObjectVo a gender, held as a PropertyDict object rather
 * than text, and a mobile number, and both stay null until set.
 */
package com.aldelin.sgcp.bean;

public class ServiceObjectPopulationVo extends ServiceObjectVo {
  private PropertyDict gender;//性别
  private String mobileNumber;//电话

  public PropertyDict getGender() {
    return gender;
  }

  public String getMobileNumber() {

    return mobileNumber;
  }

  public void setGender(PropertyDict gender) {
    this.gender = gender;
  }

  public void setMobileNumber(String mobileNumber) {
    this.mobileNumber = mobileNumber;
  }

}
