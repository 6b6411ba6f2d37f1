/*
 * One table of a report data source: its id, name and display name, a level, its fields and
 * filters, and the group, second group and order text. It holds no logic; DataSourceDescription
 * lists these objects alongside the relations that join them.
 */
package com.web.report;

import java.util.List;

/**
 * 数据对象（表），level为0时单独查询，否则只参与关联
 */
public class DataSourceObject {
	private String id;
	private String name;
	private String displayName;
	/**
	 * Starts at 1, so a new object only joins others until setLevel(0) makes it queried on its
	 * own.
	 */
	private int level = 1;
	private List<DataSourceField> fields;
	/**
	 * Each filter's dataType decides how its value is read, as DataSourceFilter describes.
	 */
	private List<DataSourceFilter> filters;
	private String group;
	private String group2;
	private String order;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<DataSourceField> getFields() {
		return fields;
	}

	public void setFields(List<DataSourceField> fields) {
		this.fields = fields;
	}

	public List<DataSourceFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<DataSourceFilter> filters) {
		this.filters = filters;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup2() {
		return group2;
	}

	public void setGroup2(String group2) {
		this.group2 = group2;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

}
