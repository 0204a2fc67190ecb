package com.aldelin.sgcp.bean;

/**
 * 界面的操作类型（随 Intent/Bundle 传递）
 */
public enum Action {
	Add, Edit, View, Select, Reply, Forward
}
