/*
 * One value and display text of a data source, with joinData optionally holding the values of
 * joined fields. DataSource keeps a list of these.
 */
package com.web.domain;

import java.util.Map;

/**
 * 数据源的一项（值、显示文本）
 */
public class DataItem {
	private String value;
	private String text;
	/** 关联字段的值 */
	private Map<String, Object> joinData;

	/**
	 * Leaves value, text and joinData null, to be set later.
	 */
	public DataItem() {
	}

	public DataItem(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map<String, Object> getJoinData() {
		return joinData;
	}

	public void setJoinData(Map<String, Object> joinData) {
		this.joinData = joinData;
	}
}
