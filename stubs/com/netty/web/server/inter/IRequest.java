// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.inter;

import java.util.List;
import java.util.Map;

/** An HTTP request: query string and form (url-encoded or multipart) parameters merged. */
public interface IRequest {
	/** Decodes parameters and uploads; later calls do nothing. */
	void init();

	/** First value of the parameter, or null. */
	String getParameter(String name);

	/** All parameters; empty values appear as "". */
	Map<String, List<String>> getParameterMap();

	/** Uploaded file of that form field, or null. */
	IFile getFile(String fieldName);

	/** Uploaded files in request order (empty when none). */
	List<IFile> getFiles();

	String getHeader(String name);

	/** Frees the decoded data and temporary upload files. */
	void release();
}
