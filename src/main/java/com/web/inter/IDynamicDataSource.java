package com.web.inter;

import com.web.domain.DataItem;

import java.util.List;

/**
 * 动态数据源
 *
 */
public interface IDynamicDataSource {

	/**
	 * 获取数据源
	 *
	 */
	public List<DataItem> getDataSource();
}
