/*
 * Enumerates three object kinds, enumObject, dataListObject and treeListObject, with codes 0 to 2
 * and display labels; value() returns the code as a string.
 */
package com.web.enums;

import com.web.inter.IEnumDataSource;

public enum ObjectType implements IEnumDataSource{

	enumObject(0,"枚举"),

	dataListObject(1,"普通列表对象"),

	treeListObject(2,"树形列表对象");

	private int value;

	private String displayName;

	ObjectType(int value,String displayName){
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
