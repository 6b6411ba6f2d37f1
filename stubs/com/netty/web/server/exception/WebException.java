// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.exception;

/** Error of the web layer. */
public class WebException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WebException(String message) {
		super(message);
	}
}
