/*
 * Hook that is called during CRUD work to fill a data object, check values and build a filter
 * expression from the request.
 */
package com.web.inter;

import com.data.access.inter.IExpression;
import com.netty.web.server.inter.IRequest;
import com.web.domain.ObjectDefine;

/**
 * 宏对象，在每次CRUD操作时候需要使用的
 *
 */
public interface IMacroObject {

	/**
	 * 填充数据
	 */
	public void fill(IRequest request, ObjectDefine objectDefine,Object dataObject,int type);
	
	
	public void check(IRequest request, ObjectDefine objectDefine,Object... checkValues);
	
	public IExpression filter(IRequest request, ObjectDefine objectDefine);
	
 
}
