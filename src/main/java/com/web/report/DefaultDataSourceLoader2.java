/*
 * Same loader, reading its connection settings under the logistics prefix.
 */
package com.web.report;

/**
 * 物流数据源加载器：配置键 logistics.url/user/password
 */
public class DefaultDataSourceLoader2 extends DefaultDataSourceLoader {

	public DefaultDataSourceLoader2() {
		super("logistics");
	}

}
