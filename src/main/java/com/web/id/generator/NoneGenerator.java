/*
 * Primary-key generator that returns null for every object and supplies no key value itself.
 */
package com.web.id.generator;

import com.web.domain.ObjectDefine;
import com.web.inter.IPrimaryKeyGenerator;

/**
 * 手动设置自己的ID硬生成器
 *
 */
public class NoneGenerator implements IPrimaryKeyGenerator{
 
	@Override
	public Object newPrimaryKey(ObjectDefine objectDefine) {
		return null;
	}
}
