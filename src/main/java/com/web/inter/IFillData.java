package com.web.inter;

import com.web.domain.ExtendColumn;

import java.util.List;
import java.util.Map;

/**
 * 填充数据
 *
 */
public interface IFillData {
	/**
	 * lines 待填充的数据行
	 * 
	 * expandColumn 当前要展开的列
	 * 
	 */
	public void fill(List<Map<String, Object>> lines, ExtendColumn expandColumn);
}
