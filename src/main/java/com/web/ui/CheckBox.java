/*
 * Check-box editor; its one addition to BaseEditor is the valueType text.
 */
package com.web.ui;

public class CheckBox extends BaseEditor {
	/** 值类型：bool 或 int（ValueType） */
	private String valueType;

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
}
