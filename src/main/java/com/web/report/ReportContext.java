/*
 * Holds two name-keyed maps, one of DataSourceObject values and one of DataSourceRelation values,
 * which callers read and replace through plain accessors.
 */
package com.web.report;

import java.util.HashMap;
import java.util.Map;

public class ReportContext {
	private Map<String, DataSourceObject> dataSourceObjectMap = new HashMap<String, DataSourceObject>();
	/**
	 * Getters return the live maps, so entries added through them stay in the context.
	 */
	private Map<String, DataSourceRelation> refationMap = new HashMap<String, DataSourceRelation>();

	public Map<String, DataSourceObject> getDataSourceObjectMap() {
		return dataSourceObjectMap;
	}

	public void setDataSourceObjectMap(
			Map<String, DataSourceObject> dataSourceObjectMap) {
		this.dataSourceObjectMap = dataSourceObjectMap;
	}

	public Map<String, DataSourceRelation> getRefationMap() {
		return refationMap;
	}

	public void setRefationMap(Map<String, DataSourceRelation> refationMap) {
		this.refationMap = refationMap;
	}

}
