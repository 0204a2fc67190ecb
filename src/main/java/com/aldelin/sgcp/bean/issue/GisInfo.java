/*
 * Holds an issue location as two center coordinates plus a building id. All three are boxed, so
 * the no-argument constructor leaves each one null, while the three-argument constructor fills
 * them in the order x, y, building.
 */
package com.aldelin.sgcp.bean.issue;

/**
 * 事件的地址配置信息
 */
public class GisInfo {
	private Double centerX;
	private Double centerY;
	private Long buildingId;
	public GisInfo(){
		
	}
	public Long getBuildingId() {
		return buildingId;
	}

	public Double getCenterX() {
		return centerX;
	}

	public Double getCenterY() {
		return centerY;
	}

	public void setBuildingId(Long buildingId) {
		this.buildingId = buildingId;
	}

	public void setCenterX(Double centerX) {
		this.centerX = centerX;
	}

	public void setCenterY(Double centerY) {
		this.centerY = centerY;
	}
	
	public GisInfo(Double centerX,Double centerY,Long buildingId){
		this.centerX=centerX;
		this.centerY=centerY;
		this.buildingId=buildingId;
	}
}
