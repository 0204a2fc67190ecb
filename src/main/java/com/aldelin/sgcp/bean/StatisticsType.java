/*
 * Maps statistic keys, as returned by the SQL queries, to the Chinese labels shown to users. The
 * table is filled once in a static initializer when the class loads and is read through getType.
 */
package com.aldelin.sgcp.bean;

import java.util.HashMap;

public class StatisticsType {
	/**
	 * Public, static and mutable, so a put from any caller changes the label for every later
	 * lookup in the process.
	 */
	public static HashMap<String, String> hashMap = new HashMap<String, String>();
	static {
		//要展示给用户看的，跟sql中返回的对应起来
		hashMap.put("POPULATION", "实有人口");
		hashMap.put("all_attention_population", "重点人员");
		hashMap.put("all_civil_population", "关怀对象");
		hashMap.put("nurturesWomen", "育龄妇女");// --育龄妇女
		hashMap.put("unemployedPeople", "失业人员");
		hashMap.put("aidspopulations", "艾滋病人员");
		hashMap.put("idleYouth", "重点青少年");
		hashMap.put("householdStaff", "户籍人口");
		hashMap.put("floatingPopulation", "流动人口");
		hashMap.put("unsettledPopulation", "未落户人口");
		hashMap.put("overseaStaff", "境外人员");
		hashMap.put("positiveInfo", "刑释解教人员");
		hashMap.put("rectificativePerson", "社区矫正人员");
		hashMap.put("mentalPatient", "精神病人员");
		hashMap.put("druggy", "吸毒人员");
		hashMap.put("dangerousGoodsPractitioner", "危险品从业人员");
		hashMap.put("optimalObject", "优抚对象");
		hashMap.put("elderlyPeople", "老年人");
		hashMap.put("handicapped", "残疾人");
		hashMap.put("aidNeedPopulation", "需救助人员");// --需救助人员
		hashMap.put("contractTodo", "矛盾纠纷");
		hashMap.put("securityTodo", "治安隐患");
		hashMap.put("peopleliveTodo", "民生服务");
		hashMap.put("contractDone", "(矛盾纠纷)协助处理");
		hashMap.put("securityDone", "(治安隐患)协助处理 ");
		hashMap.put("peopleliveDone", "(民生服务)协助处理 ");
		hashMap.put("issueadd", "新增");
		hashMap.put("completed", "结案");
		hashMap.put("assisthandle", "协助处理");
		hashMap.put("assistclose", "协助结案 ");
		hashMap.put("monthlegacy", "月末遗留");
		hashMap.put("supervise", "被督办次数");
		hashMap.put("score", "被扣分");
	}
	/**
	 * Plain HashMap lookup, so keys are case-sensitive and unknown keys give null: "POPULATION"
	 * returns 实有人口 but "population" returns null, so callers must handle a missing label.
	 */
	public static String getType(String object) {
		return hashMap.get(object) ;
	}
}
