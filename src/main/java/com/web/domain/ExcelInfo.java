/*
 * Export definition: a file name, the ordered ExcelColumn list and an optional template row.
 */
package com.web.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Excel导出定义
 */
public class ExcelInfo {
	private String fileName;
	/**
	 * Starts empty, so columns can be added through getColumns. setColumns stores the given list
	 * without copying it.
	 */
	private List<ExcelColumn> columns = new ArrayList<ExcelColumn>();
	/** 模板行号，-1表示没有模板行 */
	private int templateRowIndex = -1;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<ExcelColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<ExcelColumn> columns) {
		this.columns = columns;
	}

	public int getTemplateRowIndex() {
		return templateRowIndex;
	}

	public void setTemplateRowIndex(int templateRowIndex) {
		this.templateRowIndex = templateRowIndex;
	}
}
