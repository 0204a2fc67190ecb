package com.aldelin.sgcp.bean;

/**
 * Constant names are lowercase, so name() and valueOf() use these exact spellings, e.g.
 * "this_month".
 */
public enum StatisticsViewState {
    today,//本日
    this_month,//本月
    timestamp,//自定义
    composite_this_month, //综合数据
    classify_this_month//分类数据
}
