/*
 * One field of a DataSourceObject: its name or expression, display name, aggregate name and the
 * ext flag.
 */
package com.web.report;

/**
 * 数据对象字段，ext为1时name是原样输出的SQL表达式
 */
public class DataSourceField {
	private String name;
	private String displayName;
	private String aggName;
	/**
	 * Primitive, so a field never given ext reads 0, and its name is not taken as a raw
	 * expression.
	 */
	private int ext;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAggName() {
		return aggName;
	}

	public void setAggName(String aggName) {
		this.aggName = aggName;
	}

	public int getExt() {
		return ext;
	}

	public void setExt(int ext) {
		this.ext = ext;
	}

}
