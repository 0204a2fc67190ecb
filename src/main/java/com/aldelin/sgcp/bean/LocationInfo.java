package com.aldelin.sgcp.bean;

public class LocationInfo {
	private String address;
	private String centerLat;
	private String centerLon;
	private String locateDate;
	private String deviceNumber;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCenterLat() {
		return centerLat;
	}

	public void setCenterLat(String centerLat) {
		this.centerLat = centerLat;
	}

	public String getCenterLon() {
		return centerLon;
	}

	public void setCenterLon(String centerLon) {
		this.centerLon = centerLon;
	}

	public String getLocateDate() {
		return locateDate;
	}

	public void setLocateDate(String locateDate) {
		this.locateDate = locateDate;
	}

	public void setDeviceNumber(String deviceNumber) {
		this.deviceNumber = deviceNumber;
	}
}
