// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.core;

import com.alibaba.fastjson.JSONObject;
import com.netty.web.server.exception.BizException;

/** JSON envelopes: {"code":0,"data":...} and {"code":..,"message":".."}. */
public class ResponseResult {
	/** Wraps already serialised JSON. */
	public String actionResult(String json) {
		return "{\"code\":0,\"data\":" + json + "}";
	}

	/** code is the BizException's code, else -1. */
	public String exceptionResult(Exception ex) {
		JSONObject result = new JSONObject(true);
		result.put("code", ex instanceof BizException ? ((BizException) ex).getCode() : -1);
		result.put("message", ex.getMessage() != null ? ex.getMessage() : ex.toString());
		return result.toJSONString();
	}
}
