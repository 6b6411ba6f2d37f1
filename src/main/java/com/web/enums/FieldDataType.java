/*
 * Associates each field data type with a numeric code, a default display width and the ControlType
 * used to edit it.
 */
package com.web.enums;

public enum  FieldDataType {
	
	Date(5,135,ControlType.DateBox),
	
	Enum(4,80,ControlType.SelectBox),
	
	Long(3,80,ControlType.IntBox),
	
	Int(2,60,ControlType.IntBox),
	
	String(1,100,ControlType.TextBox),
	
	Bool(6,60,ControlType.SwitchBox),
	
	Decimal(7,100,ControlType.NumberBox),
	
	Object(8,80,ControlType.SelectWindowBox);
	
	private int value;
	
	private int displayWidth;
	
	private ControlType controlType;
	
	FieldDataType(int value,int displayWidth,ControlType controlType) {
		this.displayWidth=displayWidth;
		this.value=value;
		this.controlType=controlType;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getValue() {
		return value;
	}

	public ControlType getControlType() {
		return controlType;
	}
	
	/**
	 * Enum constants are single shared instances, so this changes the control type for every later
	 * user of that constant in the process.
	 */
	public void setControlType(ControlType controlType) {
		this.controlType=controlType;
	}
}
