/*
 * Primary-key generator that returns null for every object and produces no key value of its own.
 */
package com.web.id.generator;

import com.web.domain.ObjectDefine;
import com.web.inter.IPrimaryKeyGenerator;

/**
 * 数据库自增加ID，
 *
 */
public class DBAutoIncrement implements IPrimaryKeyGenerator{
 
	@Override
	public Object newPrimaryKey(ObjectDefine objectDefine) {
		return null;
	}
 

}
