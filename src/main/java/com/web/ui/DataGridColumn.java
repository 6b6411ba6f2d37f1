/*
 * One grid column: the row key it reads, header name, alignment, format, type code, width, its
 * editor, and optional names of a joined field, an enum source and a linked object. It is plain
 * data; nothing checks that these values fit together.
 */
package com.web.ui;

/**
 * 数据表格列定义
 */
public class DataGridColumn {
	private String dataKey;
	private String name;
	private String align;
	private String format;
	/** FieldDataType的值 */
	private int type;
	/**
	 * A double, so fractional widths are kept.
	 */
	private double width;
	/**
	 * Any BaseEditor subclass; its getEditorType output, such as "NumberBox", tells the front end
	 * which editor it is.
	 */
	private BaseEditor editor;
	private String joinFieldName;
	private String enumId;
	private String objectId;

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public BaseEditor getEditor() {
		return editor;
	}

	public void setEditor(BaseEditor editor) {
		this.editor = editor;
	}

	public String getJoinFieldName() {
		return joinFieldName;
	}

	public void setJoinFieldName(String joinFieldName) {
		this.joinFieldName = joinFieldName;
	}

	public String getEnumId() {
		return enumId;
	}

	public void setEnumId(String enumId) {
		this.enumId = enumId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
