/*
 * Contract for producing a new primary key value from an object definition.
 */
package com.web.inter;

import com.web.domain.ObjectDefine;

/**
 * 主键生成器接口
 *
 */
public interface IPrimaryKeyGenerator {

	public Object newPrimaryKey(ObjectDefine objectDefine);
}
