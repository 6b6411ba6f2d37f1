/*
 * One filter of a DataSourceObject: field name, value, data type code, operator and a source name.
 */
package com.web.report;

/**
 * 过滤条件；dataType：-1 含#{参数}的SQL表达式，1 Integer，2 Long，其它 String
 */
public class DataSourceFilter {
	private String name;
	private String value;
	/**
	 * Defaults to 0, which falls under the other case, so an unset type reads its value as a
	 * String.
	 */
	private int dataType;
	private String op;
	private String sourceName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

}
