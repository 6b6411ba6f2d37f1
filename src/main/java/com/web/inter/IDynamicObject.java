/*
 * Describes an object through its names, primary field and display field, and loads its data as a
 * page filtered by a map from string keys to string lists.
 */
package com.web.inter;

import com.data.access.domain.DataPage;

import java.util.List;
import java.util.Map;

public interface IDynamicObject {

	/**
	 * 对象别名
	 */
	String objectAlias();

	/**
	 * 对象名称 例如 TProject
	 */
	String objectName();

	/**
	 * 类的全路径名
	 */
	String classFullName();

 

	/**
	 * 主键字段名
	 */
	String primaryFieldName();

	/**
	 * 显示字段名
	 */
	String displayFieldName();

	/**
	 * 数据源
	 */
	DataPage<?> loadDataSource(Map<String, List<String>> filters);

}
