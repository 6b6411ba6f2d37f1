// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.exception;

/** Business error whose code goes into the error envelope. */
public class BizException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final int code;

	public BizException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static void throwException(int code, String message) {
		throw new BizException(code, message);
	}
}
