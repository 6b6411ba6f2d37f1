/*
 * Contract for loading a named data source's table with filter parameters.
 */
package com.web.report;

import com.tsc9526.monalisa.core.query.datatable.DataTable;

import java.util.List;

public interface IDataSourceLoader {
	public DataTable getDataSourceResult(String dsName, List<Object> filterParams);
	
}
