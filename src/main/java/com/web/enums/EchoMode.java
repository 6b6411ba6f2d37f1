/*
 * Lists two echo modes for input, text and password, each with a numeric code that value() returns
 * as a string and a display label.
 */
package com.web.enums;

import com.web.inter.IEnumDataSource;

public enum EchoMode implements IEnumDataSource{

	text(1,"文本"),

	password(2,"密码");

	private int value;

	private String displayName;

	EchoMode(int value,String displayName){
		this.value=value;
		this.displayName = displayName;
	}

	@Override
	public String value(){
		return value+"";
	}

	@Override
	public String displayName() {		
		return displayName;
	}

	public int getIntValue(){
		return value;
	}
}
