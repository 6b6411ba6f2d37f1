// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.inter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** An uploaded file of a multipart request; kept until the request is released. */
public interface IFile {
	/** Client-side file name. */
	String getFileName();

	/** Form field name. */
	String getName();

	/** Moves or copies the uploaded content to dest. */
	boolean renameTo(File dest) throws IOException;

	InputStream getInputStream() throws IOException;
}
