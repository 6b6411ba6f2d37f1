package com.web.inter;

/**
 * 枚举类型的实现接口
 *
 */
public interface IEnumDataSource {
	//枚举值
	public String value();
	//枚举显示的名称
	public String displayName();
}
