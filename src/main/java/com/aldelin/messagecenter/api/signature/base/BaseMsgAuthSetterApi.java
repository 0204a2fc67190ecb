/*
 * Declares the storage contract for app configuration records: store one, look one up by app key,
 * remove one by key and secret, and find the app key that belongs to a secret.
 */
package com.aldelin.messagecenter.api.signature.base;

import com.aldelin.messagecenter.api.data.AppSecredVO;

public abstract class BaseMsgAuthSetterApi {
	/**
	 * 设置应用配置信息
	 */
	public abstract void setAppSecredVO(AppSecredVO appSecredVO);
	/**
	 * 根据应用ID获取应用配置信息
	 */
	public abstract AppSecredVO getAppSecredVO(String appKey);

	public abstract void rmAppSecredVO(String appKey,String secret);
	
	public abstract String getAppKey(String secret);
}
