/*
 * Holds a contact name with its full and abbreviated pinyin spellings. Both pinyin setters cap the
 * length before storing, while the name is stored unchanged.
 */
package com.aldelin.sgcp.bean.platformmsg;

import com.aldelin.sgcp.bean.BaseDomain;

public class Contacter extends BaseDomain {

	private static final long serialVersionUID = -72964438448078669L;
	private String name;// 联系人名称
	/**
	 * 全拼
	 */
	private String fullPinyin;
	/**
	 * 简拼
	 */
	private String simplePinyin;

	public String getFullPinyin() {
		return fullPinyin;
	}

	public String getName() {
		return name;
	}

	public String getSimplePinyin() {
		return simplePinyin;
	}

	public void setFullPinyin(String pinyin) {
		// Full pinyin longer than 30 characters keeps only its first 30, so a 42-character value
		// becomes substring(0, 30). Null and shorter values are stored as given.
		if (pinyin != null && pinyin.length() > 30) {
			pinyin = pinyin.substring(0, 30);
		}
		this.fullPinyin = pinyin;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSimplePinyin(String pinyin) {
		// The abbreviated form is capped at 10 characters in the same way.
		if (pinyin != null && pinyin.length() > 10) {
			pinyin = pinyin.substring(0, 10);
		}
		this.simplePinyin = pinyin;
	}

}
