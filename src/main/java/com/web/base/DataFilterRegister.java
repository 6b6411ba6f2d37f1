/*
 * Keeps a static registry of filters by name, and each registration also offers that name as a
 * choice in the "dataFilterType" list held by EnumDataSource.
 */
package com.web.base;

import com.web.domain.DataItem;
import com.web.inter.IFilterValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFilterRegister {
	static Map<String,IFilterValue> filterMap=new HashMap<String,IFilterValue>();
	/**
	 * A repeated name replaces the stored filter but still hands one more item to the
	 * "dataFilterType" source.
	 */
	public static void addFilter(String filerName,String filterDisplayName, IFilterValue filter){
		filterMap.put(filerName, filter);
		DataItem enumItem=new DataItem();
		enumItem.setText(filterDisplayName);
		enumItem.setValue(filerName);
		List<DataItem> dataItems=new ArrayList<DataItem>();
		dataItems.add(enumItem);
		EnumDataSource.addDataSource("dataFilterType", dataItems);
	}
	
	/**
	 * Returns null for a name that was never registered.
	 */
	public static IFilterValue getFilter(String filerName){
		return filterMap.get(filerName);
	}
}
