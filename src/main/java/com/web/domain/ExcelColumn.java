/*
 * Settings for one column of an Excel export: header text, the row key for its values, type and
 * format hints, width, template column, a value conversion table and a cell template. It has no
 * logic; ExcelInfo holds a list of these, and ExtendColumn adds placement and a fill callback.
 */
package com.web.domain;

import java.util.Map;

/**
 * Excel列定义
 */
public class ExcelColumn {
	/** 列标题 */
	private String text;
	/** 数据行的键 */
	private String name;
	private Class<?> dataType;
	/**
	 * Defaults to false when never set.
	 */
	private boolean decimal;
	/** Excel数据格式 */
	private String format;
	/**
	 * Boxed, so an unset width stays null, unlike columnIndex, which reads 0 when never set.
	 */
	private Integer width;
	/** 模板中的列号 */
	private int columnIndex;
	/** 值转换表 */
	private Map<Object, Object> convertMap;
	/** 单元格模板，String.format格式 */
	private String cellTemplate;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getDataType() {
		return dataType;
	}

	public void setDataType(Class<?> dataType) {
		this.dataType = dataType;
	}

	public boolean isDecimal() {
		return decimal;
	}

	public void setDecimal(boolean decimal) {
		this.decimal = decimal;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * Returns the stored map itself, so edits to it change this column.
	 */
	public Map<Object, Object> getConvertMap() {
		return convertMap;
	}

	public void setConvertMap(Map<Object, Object> convertMap) {
		this.convertMap = convertMap;
	}

	public String getCellTemplate() {
		return cellTemplate;
	}

	public void setCellTemplate(String cellTemplate) {
		this.cellTemplate = cellTemplate;
	}
}
