// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.List;
import java.util.Map;

import com.netty.web.server.common.Utils;
import com.netty.web.server.exception.WebException;
import com.netty.web.server.inter.IAction;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IRequestFilter;
import com.netty.web.server.inter.IResponse;

/** Action of a @RequestMapping method: binds the parameters, invokes, writes the JSON envelope. */
class MethodAction implements IAction {
	private final Object controller;
	private final Method method;

	MethodAction(Object controller, Method method) {
		this.controller = controller;
		this.method = method;
	}

	@Override
	public void registerFilter(IRequestFilter filter) {
	}

	@Override
	public void executeAction(IRequest request, IResponse response) {
		request.init();
		response.init();
		try {
			Object result = method.invoke(controller, bind(request, response));
			if (method.getReturnType() != void.class) {
				response.writeBody(WebContext.responseResult.actionResult(Utils.toJson(result)));
			}
		} catch (Exception ex) {
			Throwable t = ex instanceof InvocationTargetException ? ex.getCause() : ex;
			Exception e = t instanceof Exception ? (Exception) t : new WebException(t.toString());
			response.writeBody(WebContext.responseResult.exceptionResult(e));
		}
		response.flushAndEnd();
		request.release();
		response.release();
	}

	/** IRequest/IResponse by type, simple values and String[] by parameter name, other classes as beans. */
	private Object[] bind(IRequest request, IResponse response) {
		Parameter[] parameters = method.getParameters();
		Object[] args = new Object[parameters.length];
		Map<String, List<String>> params = request.getParameterMap();
		for (int i = 0; i < parameters.length; i++) {
			Class<?> type = parameters[i].getType();
			List<String> values = params.get(parameters[i].getName());
			if (type == IRequest.class) {
				args[i] = request;
			} else if (type == IResponse.class) {
				args[i] = response;
			} else if (type == String[].class) {
				args[i] = values == null ? null : split(values);
			} else if (ObjectType.isSimple(type)) {
				args[i] = ObjectType.convert(values == null || values.isEmpty() ? null : values.get(0), type);
			} else {
				args[i] = ObjectTypes.getObjectType(type).values(params, null);
			}
		}
		return args;
	}

	/** All values; a single value with commas is split on ",". */
	private static String[] split(List<String> values) {
		if (values.size() == 1 && values.get(0).contains(",")) {
			return values.get(0).split(",");
		}
		return values.toArray(new String[0]);
	}
}
