package com.web.domain;

import com.web.inter.IFillData;

/**
 * Excel导出的扩展列
 */
public class ExtendColumn {
	/** 单元格模板，String.format格式 */
	private String cellTemplate;
	private Class<?> dataType;
	private boolean decimal;
	/** Excel数据格式 */
	private String format;
	/** 数据行的键 */
	private String name;
	/** 列标题 */
	private String text;
	private Integer width;
	/** 插在此列（dataKey）之后 */
	private String previousColumn;
	/** 填充本列数据 */
	private IFillData fillData;

	public String getCellTemplate() {
		return cellTemplate;
	}

	public void setCellTemplate(String cellTemplate) {
		this.cellTemplate = cellTemplate;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public String getPreviousColumn() {
		return previousColumn;
	}

	public void setPreviousColumn(String previousColumn) {
		this.previousColumn = previousColumn;
	}

	public IFillData getFillData() {
		return fillData;
	}

	public void setFillData(IFillData fillData) {
		this.fillData = fillData;
	}
}
