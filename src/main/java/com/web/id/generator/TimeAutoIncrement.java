/*
 * Primary-key generator that calls IDGenerator.newId with the table name reached through the
 * object's DAO and its data object.
 */
package com.web.id.generator;

import com.base.id.generator.IDGenerator;
import com.web.domain.ObjectDefine;
import com.web.inter.IPrimaryKeyGenerator;

/**
 * 时间递增系统
 *
 */
public class TimeAutoIncrement implements IPrimaryKeyGenerator {

	@Override
	public Object newPrimaryKey(ObjectDefine objectDefine) { 
		return IDGenerator.newId(objectDefine.getObjectDao().getDataObject().tableName());
	}

}
