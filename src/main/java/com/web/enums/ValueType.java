/*
 * Value type names as lowercase strings, read through getValue().
 */
package com.web.enums;

public enum ValueType {
	
	Int("int"),
	
	Bool("bool"),
	
	Any("any");
	
	private String value;
	
	ValueType(String value){
		this.value=value;
	}

	public String getValue() {
		return value;
	}
}
