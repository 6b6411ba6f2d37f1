/*
 * Grid definition: the object's id and name, the field names for the row id and the display text,
 * and the ordered columns. TreeGrid adds a parent-id field.
 */
package com.web.ui;

import java.util.List;

/**
 * 数据表格定义
 */
public class DataGrid {
	private String objectId;
	private String objectName;
	private String idFieldName;
	private String displayFieldName;
	/**
	 * Stored as given, with no copy or null check.
	 */
	private List<DataGridColumn> columns;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getIdFieldName() {
		return idFieldName;
	}

	public void setIdFieldName(String idFieldName) {
		this.idFieldName = idFieldName;
	}

	public String getDisplayFieldName() {
		return displayFieldName;
	}

	public void setDisplayFieldName(String displayFieldName) {
		this.displayFieldName = displayFieldName;
	}

	public List<DataGridColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<DataGridColumn> columns) {
		this.columns = columns;
	}
}
