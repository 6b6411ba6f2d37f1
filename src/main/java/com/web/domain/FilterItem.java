/*
 * One query condition: the data key, an operator name and its values.
 */
package com.web.domain;

/**
 * 查询过滤条件
 */
public class FilterItem {
	private String dataKey;
	/** LogicalOptions的名称或IsEmptyString */
	private String op;
	/**
	 * The setter keeps the caller's array, not a copy.
	 */
	private String[] value;

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
