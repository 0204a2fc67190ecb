package com.aldelin.sgcp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据：jqGrid 的返回格式 {page, total, records, rows}
 */
public class GridPage<T> {
	/** 当前页（从 1 开始） */
	private int page;
	/** 总页数 */
	private int total;
	/** 总记录数 */
	private int records;
	private List<T> rows = new ArrayList<T>();

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getRecords() {
		return records;
	}

	public void setRecords(int records) {
		this.records = records;
	}

	public List<T> getRows() {
		return rows;
	}
}
