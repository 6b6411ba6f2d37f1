/*
 * Named list of DataItem entries. The constructor keeps the caller's list, and addItems switches
 * to a private copy the first time it runs.
 */
package com.web.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源（枚举或对象的值列表）
 */
public class DataSource {
	private String dataSourceId;
	private List<DataItem> items;
	/** items是否已复制为自己的列表 */
	private boolean ownItems;

	/**
	 * 保留传入列表的引用（调用方之后仍可向其中添加项）
	 */
	public DataSource(String dataSourceId, List<DataItem> items) {
		this.dataSourceId = dataSourceId;
		this.items = items;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public List<DataItem> getItems() {
		return items;
	}

	/**
	 * 追加数据项；第一次追加时复制原列表，因为它可能不可修改
	 */
	public void addItems(List<DataItem> newItems) {
		if (!ownItems) {
			// From here on, additions made to the caller's list no longer show here. A null list
			// starts out empty.
			items = items == null ? new ArrayList<DataItem>() : new ArrayList<DataItem>(items);
			ownItems = true;
		}
		items.addAll(newItems);
	}
}
