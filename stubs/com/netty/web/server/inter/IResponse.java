// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.inter;

import java.io.IOException;
import java.io.OutputStream;

/** An HTTP response buffered until flushAndEnd(). */
public interface IResponse {
	void init();

	/** Sets the body to this (JSON) text. */
	void writeBody(String body);

	void setHeader(String name, String value);

	void setContentType(String contentType);

	/** Binary body sink (e.g. an Excel download). */
	OutputStream getOutputStream() throws IOException;

	/** Sends status 200, the headers and the body. */
	void flushAndEnd();

	void release();
}
