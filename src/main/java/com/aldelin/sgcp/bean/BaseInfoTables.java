package com.aldelin.sgcp.bean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务对象的分类表：大类键（IMPORTANTPERSONNEL、ACTUALHOUSE…）到其子类型键和名称，按显示顺序。
 * 子类型键是服务器上服务对象的 objectType。
 */
public class BaseInfoTables {

	public static final Map<String, Map<String, String>> keyTablesMaps = new HashMap<String, Map<String, String>>();

	private static final Map<String, String> displayNames = new HashMap<String, String>();

	static {
		table("IMPORTANTPERSONNEL", "重点人员", "positiveInfo", "刑释人员", "rectificativePerson", "社区矫正人员",
				"mentalPatient", "严重精神障碍患者", "druggy", "吸毒人员");
		table("CIVIL", "民政对象", "elderlyPeople", "老年人", "handicapped", "残疾人", "optimalObject", "优抚对象");
		table("BIRTH", "计生对象", "nurturesWomen", "育龄妇女");
		table("UNEMPLOY", "失业人员", "unemployedPeople", "失业人员");
		table("idleYouth", "闲散青少年", "idleYouths", "闲散青少年");
		table("actualCompany", "实有单位", "actualCompanies", "实有单位");
		table("doubleNew", "两新组织", "newEconomicOrganizations", "新经济组织", "newSocietyOrganizations", "新社会组织");
		table("IMPORTANTPLACE", "重点场所", "internetBar", "网吧", "school", "学校", "hospital", "医院");
		table("ACTUALHOUSE", "实有房屋", "actualHouse", "实有房屋", "rentalHouse", "出租房");
	}

	/** 一个大类和它的子类型（键、名称成对） */
	private static void table(String key, String name, String... subTypes) {
		displayNames.put(key, name);
		Map<String, String> types = new LinkedHashMap<String, String>();
		for (int i = 0; i < subTypes.length; i += 2) {
			types.put(subTypes[i], subTypes[i + 1]);
			displayNames.put(subTypes[i], subTypes[i + 1]);
		}
		keyTablesMaps.put(key, types);
	}

	/** 大类或子类型的名称；未知的键原样返回 */
	public static String getTypeDisplayNames(String key) {
		String name = displayNames.get(key);
		return name == null ? key : name;
	}
}
