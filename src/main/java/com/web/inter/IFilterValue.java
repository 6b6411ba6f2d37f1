/*
 * Decides for each request whether a filter applies and supplies its values.
 */
package com.web.inter;

import com.netty.web.server.inter.IRequest;

import java.util.List;

public interface IFilterValue {

	/**
	 * 判断是否是 过滤值
	 */
	public boolean isFilter(IRequest request);
	/**
	 * 注入用户值
	 */
	public List<Object> values(IRequest request);
}
