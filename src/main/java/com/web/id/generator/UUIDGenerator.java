/*
 * Primary-key generator that returns a new random UUID in standard string form on each call and
 * ignores the object definition.
 */
package com.web.id.generator;

import com.web.domain.ObjectDefine;
import com.web.inter.IPrimaryKeyGenerator;

import java.util.UUID;

/**
 * UUID生成器，采用简单的字符串形式
 *
 */
public class UUIDGenerator implements IPrimaryKeyGenerator{
 
	@Override
	public Object newPrimaryKey(ObjectDefine objectDefine) {
		return UUID.randomUUID().toString();  
	}
 

}
