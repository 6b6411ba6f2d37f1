/*
 * Names a data source and lists its tables as DataSourceObject entries and the joins between them
 * as DataSourceRelation entries.
 */
package com.web.report;

import java.util.List;

/**
 * 数据源定义：数据对象及其关联
 */
public class DataSourceDescription {
	private String name;
	private String displayName;
	private List<DataSourceObject> objectList;
	/**
	 * Each relation pairs a field of one object with a field of another. Both lists stay null
	 * until they are set.
	 */
	private List<DataSourceRelation> refationList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<DataSourceObject> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<DataSourceObject> objectList) {
		this.objectList = objectList;
	}

	public List<DataSourceRelation> getRefationList() {
		return refationList;
	}

	public void setRefationList(List<DataSourceRelation> refationList) {
		this.refationList = refationList;
	}

}
