/*
 * Enumerates cascade modes, each pairing a numeric code with a display label; value() returns the
 * code as a string for IEnumDataSource, and getIntValue() returns the raw int.
 */
package com.web.enums;

import com.web.inter.IEnumDataSource;

public enum CascadeMode implements IEnumDataSource{

	p(1,"级联父级"),

	s(2,"级联子级"),

	ps(3,"级联父子级");

	private int value;

	private String displayName;

	CascadeMode(int value,String displayName){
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
