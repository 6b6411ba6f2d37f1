/*
 * DataGrid for tree data, adding the name of the parent-id field.
 */
package com.web.ui;

/**
 * 树形数据表格定义
 */
public class TreeGrid extends DataGrid {
	private String pidFieldName;

	public String getPidFieldName() {
		return pidFieldName;
	}

	public void setPidFieldName(String pidFieldName) {
		this.pidFieldName = pidFieldName;
	}
}
